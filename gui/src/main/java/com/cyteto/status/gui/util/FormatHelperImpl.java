/*
 * Supplies the GUI's display formats and two list-joining helpers. Each getter creates its format
 * on first call and caches it in a field, so later calls return the same instance. The numeric
 * getters wrap locale-default NumberFormat delegates in BigDecimalFormatAdapter. formatList and
 * formatConflictFields join item texts with ", " into a new string.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.gui.bean.LabelsBean;
import com.cyteto.status.project.util.FixtureValueResolver;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory to generate display formats.
 * @see com.cyteto.status.gui.util.FormatHelper
 */
public class FormatHelperImpl
implements FormatHelper
{

   private static final Log log = LogFactory.getLog( FormatHelperImpl.class );

   /**
    * A field identity that none of these formats tracks; its FieldPosition only satisfies the
    * Format.format signature, and formatList ignores what it records.
    */
   private static Format.Field nullField = new Format.Field( "noop" ){};

   private FixtureValueResolver resolver;

   private Format alphaFormat;
   private Format integerFormat;
   private Format lengthFormat;
   private Format fractionFormat;
   private Format precisionFormat;
   private DateFormat dateFormat;
   private ProcessingStateFormat processingStateFormat;
   private ProcChangeStateFormat changeStateFormat;
   private ImportPhaseFormat importPhaseFormat;
   private CorrelationPhaseFormat correlationPhaseFormat;
   /**
    * Created by the first formatList call and reused for every later list and item.
    */
   private FieldPosition nullFieldPos;

   
   /**
    * Constructor.
    * @param r Fixture value resolver.
    */
   public FormatHelperImpl( FixtureValueResolver r )
   {
      resolver = r;
   }

   /**
    * Getter.
    * @return Format.
    * @see com.cyteto.status.gui.util.AlphaFormat
    */
   public Format getAlphaFormat()
   {
      if ( alphaFormat == null )
      {
         alphaFormat = new AlphaFormat();
      }
      return alphaFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getIntegerFormat()
   {
      if ( integerFormat == null )
      {
         // The integer instance drops all fraction digits with half-even rounding, so 2.5 becomes
         // 2 and 3.5 becomes 4.
         integerFormat = new BigDecimalFormatAdapter( NumberFormat.getIntegerInstance() );
      }
      return integerFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getLengthFormat()
   {
      if ( lengthFormat == null )
      {
         // Fixed at two fraction digits, so 12 prints as 12.00.
         NumberFormat f = NumberFormat.getNumberInstance();
         f.setMinimumFractionDigits( 2 );
         f.setMaximumFractionDigits( 2 );
         lengthFormat = new BigDecimalFormatAdapter( f );
      }
      return lengthFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getFractionFormat()
   {
      if ( fractionFormat == null )
      {
         NumberFormat f = NumberFormat.getNumberInstance();
         // Fixed at one fraction digit, so 3.14159 prints as 3.1.
         f.setMinimumFractionDigits( 1 );
         f.setMaximumFractionDigits( 1 );
         fractionFormat = new BigDecimalFormatAdapter( f );
      }
      return fractionFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getPrecisionFormat()
   {
      if ( precisionFormat == null )
      {
         NumberFormat f = NumberFormat.getNumberInstance();
         // Fixed at three fraction digits, so 2 prints as 2.000.
         f.setMinimumFractionDigits( 3 );
         f.setMaximumFractionDigits( 3 );
         precisionFormat = new BigDecimalFormatAdapter( f );
      }
      return precisionFormat;
   }

   /**
    * {@inheritDoc}
    */
   public DateFormat getDateFormat()
   {
      if ( dateFormat == null )
      {
         // Two-digit day, two-digit month and four-digit year separated by dots, whatever the
         // locale.
         dateFormat = new SimpleDateFormat( "dd.MM.yyyy" );
      }
      return dateFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getProcessingStateFormat()
   {
      if ( processingStateFormat == null )
      {
         processingStateFormat = new ProcessingStateFormat();
      }
      return processingStateFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getChangeStateFormat()
   {
      if ( changeStateFormat == null )
      {
         changeStateFormat = new ProcChangeStateFormat();
      }
      return changeStateFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getImportPhaseFormat()
   {
      if ( importPhaseFormat == null )
      {
         importPhaseFormat = new ImportPhaseFormat();
      }
      return importPhaseFormat;
   }

   /**
    * {@inheritDoc}
    */
   public Format getCorrelationPhaseFormat()
   {
      if ( correlationPhaseFormat == null )
      {
         correlationPhaseFormat = new CorrelationPhaseFormat();
      }
      return correlationPhaseFormat;
   }

   /**
    * {@inheritDoc}
    */
   public String formatList( Collection list,
                             Format f
                           )
   {
      if ( f == null )
      {
         log.fatal( "formatList: null format" );
         throw new IllegalArgumentException( "null format" );
      }

      if ( list == null )
      {
         log.fatal( "formatList: null argument" );
         throw new IllegalArgumentException( "null argument" );
      }

      StringBuffer b = new StringBuffer();
      if ( nullFieldPos == null )
      {
         nullFieldPos = new FieldPosition( nullField );
      }
      Iterator i = list.iterator();
      while( i.hasNext() )
      {
         // A separator goes in only once the buffer holds text, so a first element that adds
         // nothing gives no leading ", ". For example, [null, " a ", "b"] with the alpha format
         // gives "a, b".
         if ( 0 < b.length() )
         {
            b.append( ", " );
         }
         // Elements must suit f: AlphaFormat, BigDecimalFormatAdapter and CorrelationPhaseFormat
         // throw IllegalArgumentException for an element of the wrong type, which stops the whole
         // list.
         f.format( i.next(), b, nullFieldPos );
      }
      return b.toString();
   }

   /**
    * {@inheritDoc}
    */
   public String formatConflictFields( LineConflict conflict )
   {
      if ( conflict == null )
      {
         log.fatal( "formatConflictFields: null conflict" );
         throw new IllegalArgumentException( "null conflict" );
      }

      StringBuffer b = new StringBuffer();
      // A TreeSet merges the fields with errors and the omitted fields, so a field in both appears
      // once and output follows the fields' natural ordering. Elements that are not Comparable
      // make addAll throw ClassCastException.
      SortedSet s = new TreeSet();
      // For example, errors on A and B plus omissions of B and C give the three labels for A, B
      // and C.
      s.addAll( conflict.getLineErrors().keySet() );
      s.addAll( conflict.getLineObmissions() );
      Iterator i = s.iterator(); 
      while ( i.hasNext() )
      {
         LogField f = (LogField)i.next();
         if ( 0 < b.length() )
         {
            b.append( ", " );
         }
         // A field with no entry in the field-name bundle makes the lookup throw
         // MissingResourceException.
         b.append( LabelsBean.fieldToLabel( f ) );
      }
      return b.toString();
   }
}
