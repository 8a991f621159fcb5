/*
 * Appends Strings unchanged and BigDecimal values as numbers that show exactly as many fraction
 * digits as the value's scale. One lazily created DecimalFormat is reconfigured on every call to
 * do this. Objects of any other type, and null, append nothing.
 */
package com.cyteto.status.gui.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Makes sure the text type is left unchanged and BigDecimal numbers are
 * formatted with as many fraction digits as their scale.
 * 
 */
public class AlphaIntFixedFormat
extends Format
{

   private static final Log log = LogFactory.getLog( AlphaIntFixedFormat.class );

   private NumberFormat delegate;

   
   /**
    * {@inheritDoc}
    */
   public StringBuffer format( Object obj, StringBuffer toAppendTo,
			 FieldPosition pos )
   {
      if ( toAppendTo == null
           || pos == null
          )
      {
         log.fatal( "format: null args" );
         throw new NullPointerException( "null args" );
      }

      if ( obj instanceof String )
      {
         toAppendTo.append( obj );
      }
      else
      if ( obj instanceof BigDecimal )
      {
         BigDecimal d = (BigDecimal)obj;
         // The delegate is built on first BigDecimal use and then kept, so it holds the last
         // value's fraction settings until they are set again here.
         if ( delegate == null )
         {
            delegate = new DecimalFormat();
         }
         // Minimum and maximum both equal the scale, so 12.50 (scale 2) prints with two fraction
         // digits rather than as 12.5.
         delegate.setMinimumFractionDigits( d.scale() );
         delegate.setMaximumFractionDigits( d.scale() );
         delegate.format( d.doubleValue(), toAppendTo, pos );
      }
      return toAppendTo;
   }

   
   /**
    * {@inheritDoc}
    */
   public Object parseObject( String source, ParsePosition pos )
   {
      throw new UnsupportedOperationException();
   }
}
