/*
 * Lets any Number be formatted through a NumberFormat: the value is converted to double and passed
 * to the delegate together with the caller's buffer and field position. The delegate is fixed at
 * construction and must not be null. FormatHelperImpl builds its integer and fixed-fraction
 * formats from this class. Null values append nothing, other types are rejected, and parsing is
 * not offered.
 */
package com.cyteto.status.gui.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Formats any Number by its double value through an arbitrary NumberFormat delegate.
 */
public class BigDecimalFormatAdapter
extends Format
{

   /**
    * Static logger.
    */
   private static final Log log = LogFactory.getLog( BigDecimalFormatAdapter.class );

   /**
    * Kept for the adapter's lifetime, and its digit settings alone decide the output.
    */
   private NumberFormat delegate;


   /**
    * Constructor.
    * @param delegate Formatter delegate.
    * @throws IllegalArgumentException Delegate is null.
    */
   public BigDecimalFormatAdapter( NumberFormat delegate )
   {
      if ( null == delegate )
      {
         log.fatal( "<init>: null delegate" );
         throw new IllegalArgumentException( "null delegate" );
      }
      this.delegate = delegate;
   }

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
           && !( obj instanceof Number )
          )
      {
         log.fatal( "format: formating Number only: " + obj.getClass().getName() );
         throw new IllegalArgumentException( "formating Number only" );
      }

      if ( obj != null )
      {
         Number n = (Number)obj;
         // With the two-digit length delegate, for example, 7 prints as 7.00 and 3.14159 as 3.14,
         // with separators from the default locale.
         delegate.format( n.doubleValue(), toAppendTo, pos );
      }
      return toAppendTo;
   }

   /**
    * {@inheritDoc}
    */
   public Object parseObject( String s, ParsePosition parsePosition )
   {
      throw new UnsupportedOperationException();
   }
}
