/*
 * Formats a String by appending its trimmed text to the caller's buffer, so it fits wherever a
 * java.text.Format is expected. A null object appends nothing, any other type is rejected, and
 * parsing is not offered.
 */
package com.cyteto.status.gui.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thin wrapper formatter to fit into a Format interface.
 * Appends the given string with leading and trailing whitespace trimmed.
 * 
 */
public class AlphaFormat
extends Format
{

   /**
    * Static logger instance.
    */
   private static final Log log = LogFactory.getLog( AlphaFormat.class );


   /**
    * {@inheritDoc}
    */
   public StringBuffer format( Object obj,
                               StringBuffer toAppendTo,
                               FieldPosition pos )
   {
      if ( toAppendTo == null
           || pos == null
          )
      {
         log.fatal( "format: null parameters" );
         throw new NullPointerException( "null parameters" );
      }

      if ( obj != null
           && !( obj instanceof String )
          )
      {
         log.fatal( "format: formating Strings only" );
         throw new IllegalArgumentException( "formating Strings only" );
      }

      // A null object leaves the buffer as it was and still returns it, so a null list element
      // adds no text.
      if ( obj != null )
      {
         String s = (String)obj;
         toAppendTo.append( s.trim() );
      }
      return toAppendTo;
   }

   /**
    * {@inheritDoc}
    */
   public Object parseObject( String s, ParsePosition parsePosition )
   {
      // Only the display direction exists here, and any parse attempt throws.
      throw new UnsupportedOperationException();
   }
}
