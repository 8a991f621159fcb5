/*
 * Turns a CorrelationPhase into display text by looking up the phase's name as a key in a resource
 * bundle named after this class. A null object appends nothing, any other type is rejected with
 * IllegalArgumentException, and parsing is not offered. The class is package-private, and
 * FormatHelperImpl creates it.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.project.proc.CorrelationPhase;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Formatter translating the internal name to a readable string.
 */
class CorrelationPhaseFormat
extends Format
{

      private static final Log log = LogFactory.getLog( CorrelationPhaseFormat.class );

      /**
       * Loaded once, when the class is initialized; if the bundle is missing, that initialization
       * fails and no instance can be created.
       */
      private static final ResourceBundle values = ResourceBundle.getBundle( CorrelationPhaseFormat.class.getName() );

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
              && !( obj instanceof CorrelationPhase )
             )
         {
            log.fatal( "format: formating Strings only" );
            throw new IllegalArgumentException( "formating Strings only" );
         }

         if ( obj != null )
         {
            CorrelationPhase phase = (CorrelationPhase)obj;
            // A phase name with no entry in the bundle makes getString throw
            // MissingResourceException, and nothing is appended.
            toAppendTo.append( values.getString( phase.getName() ) );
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
