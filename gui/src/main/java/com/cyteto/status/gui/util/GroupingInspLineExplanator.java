package com.cyteto.status.gui.util;

import com.cyteto.status.common.FortranFormat;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.FieldGroupExplanation;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.proc.InspLineExplanator;
import com.cyteto.status.project.util.IsybauFortranFormatMap;
import com.cyteto.status.project.util.IsybauFortranFormatMapImpl;

import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates a string concatenation of result values diveded by semicola.
 * This grouping explanator separates field groups by semicola.
 */
public class GroupingInspLineExplanator
implements InspLineExplanator
{
   /**
    * Static logger instance.
    */
   private static final Log log = LogFactory.getLog( GroupingInspLineExplanator.class );

   /**
    * ISYBAU singleton.
    */
   private static final IsybauFormatDescription isybau = LogFormatImplementation.getInstance().getIsybauDescription();

   /**
    * Field to use for result label lookup.
    */
   private static final LogField labelField = isybau.getH4Kuerzel4();

   /**
    * Bundle for nice-to-have constants.
    */
   private static ResourceBundle resources = ResourceBundle.getBundle( GroupingInspLineExplanator.class.getName() );

   /**
    * Constant label to indicaute missing value.
    * To be loaded from resource bundle.
    */
   private static String nullLabel = resources.getString( "nullLabel" );

   /**
    * Predefined standard fields.
    */
   private static final List isybauStandardFields;

   static
   {
      isybauStandardFields = Collections.unmodifiableList(
         Arrays.asList(
            new LogField[]
            {
               isybau.getH4Kuerzel7(),
               isybau.getH4Kuerzel4(),
               isybau.getH4Hauptkode(),
               isybau.getH4Undichtigkeit(),
               isybau.getH4LageAmUmfang()
            }
         )
      );
   }

   private LogFormat format;

   /**
    * Field list for field-attribute separated part.
    * Lookup in result may return null for fields not defined for given observation.
    */
   private List standardFields;

   /**
    * Format map from field to its format definition.
    */
   private Map fieldToFormat;

   /**
    * Format for raw values without textual explanation.
    */
   private Format valueFormat = new AlphaIntFixedFormat();

   private StringBuffer lineBuffer = new StringBuffer();
   private InspLine line;
   private FormalLineValidationResult formalResult;
   /**
    * True when the buffer is empty or ends with a group header, so the next value needs no ", " in
    * front.
    */
   private boolean separated = true;


   /**
    * Constructor.
    * @param format Log file format.
    * @param standardFields Mandatory fields in output.
    * @param fieldToFormat Format definitions per field.
    */
   public GroupingInspLineExplanator( LogFormat format,
                                      List standardFields,
                                      Map fieldToFormat )
   {
      if ( format == null
           || standardFields == null
           || fieldToFormat == null
          )
      {
         log.fatal( "<init>: null arguments" );
         throw new IllegalArgumentException( "null arguments" );
      }

      this.format = format;
      this.fieldToFormat = fieldToFormat;
      this.standardFields = standardFields;

      // Every standard field needs a format entry, while extra entries in the map are allowed; the
      // set also removes duplicate fields before the check.
      Set unformatted = new HashSet( standardFields );
      unformatted.removeAll( this.fieldToFormat.keySet() );
      if ( !unformatted.isEmpty() )
      {
         //- error
         log.fatal( "<init>: field(s) with unspecified format: " + unformatted );
         throw new IllegalArgumentException( "field(s) with unspecified format" );
      }
   }


   /**
    * Creates instance prepared for isybau.
    * @return Instance for isybau.
    */
   public static InspLineExplanator createIsybauInstance()
   {
      IsybauFortranFormatMap m = IsybauFortranFormatMapImpl.getInstance();
      return new GroupingInspLineExplanator(
         isybau.getIsybauFormat(),
         isybauStandardFields,
         m.getIsybauFieldFormats()
      );
   }


   /**
    * {@inheritDoc}
    */
   public LogField getLabelField()
   {
      return labelField;
   }


   /**
    * {@inheritDoc}
    */
   public String getNullLabel()
   {
      return nullLabel;
   }


   /**
    * {@inheritDoc}
    */
   public String toLongtext( InspLine line, FormalLineValidationResult fmtResult )
   {
      if ( line == null
           || fmtResult == null
          )
      {
         log.fatal( "toLongtext: null line or result" );
         throw new IllegalArgumentException( "null line or result" );
      }

      // The per-call state is kept in fields and reset here; the result is copied out of the
      // shared buffer at the end.
      this.line = line;
      this.formalResult = fmtResult;
      lineBuffer.setLength( 0 ); //- clear buffer
      separated = true;

      formatStandardFields();   

      // Groups are explained only for a valid result; otherwise the text holds just the standard
      // fields.
      if ( formalResult.isValid() )
      {
         Iterator i = formalResult.getFieldGroups().iterator();
         while ( i.hasNext() )
         {
            FieldGroupExplanation g = (FieldGroupExplanation)i.next();
            startFieldGroup( g );
            Iterator j = g.getFieldSuffixes().keySet().iterator();
            while ( j.hasNext() )
            {
               LogField f = (LogField)j.next();
               // Suffixes are appended straight after the value, e.g. value "12.50" with suffix
               // "m" gives "12.50m".
               String sfx = (String)g.getFieldSuffixes().get( f );
               formatGroupMember( f, sfx );
            }
         }
      }
      return lineBuffer.toString();
   }


   /**
    * {@inheritDoc}
    */
   public String toLabel( LineConflict conflict )
   {
      StringBuffer b = new StringBuffer();
      // This always iterates the static ISYBAU field list, not the standard fields passed to the
      // constructor, and appends parts without separators.
      Iterator i = isybauStandardFields.iterator();
      while( i.hasNext() )
      {
         LogField f = (LogField)i.next();
         Object ctx = conflict.getLineContext().get( f );
         Object err = conflict.getLineErrors().get( f );
         boolean obm = conflict.getLineObmissions().contains( f );
         // Precedence per field: context value, then error value, then placeholders for an omitted
         // field; a field with none of these adds nothing.
         if ( ctx != null )
         {
            b.append( ctx );
         }
         else
         if ( err != null )
         {
            b.append( err );
         }
         else
         if ( obm )
         {
            //- fill the field length with placeholder characters
            FortranFormat fieldFormat = (FortranFormat)fieldToFormat.get( f );
            String tmpl = "????????????????????????????????";
            int remaining = fieldFormat.getLength();
            // The template is repeated until the field length is reached, e.g. length 40 appends
            // 32 plus 8 '?'; a length of zero or less appends nothing.
            while ( 0 < remaining )
            {
               int k = Math.min( remaining, tmpl.length() );
               b.append( tmpl.substring( 0, k ) );
               remaining -= k;
            }
         }
      }
      return b.toString();
   }


   /**
    * Appends field values to line buffer.
    * Only non-null and non-blank items are appended.
    */
   private void formatStandardFields()
   {
      Iterator i = standardFields.iterator();
      while ( i.hasNext() )
      {
         LogField f = (LogField)i.next();
         String longtext = formalResult.getLongtext( f, null );
         // Null or blank long texts are skipped entirely, so they leave no empty ", " entries.
         if ( longtext != null
              && 0 < longtext.trim().length()
             )
         {
            if ( !separated )
            {
               lineBuffer.append( ", " );
            }
            lineBuffer.append( longtext );
            separated = false;
         }
      }
   }


   /**
    * Starts a field group.
    * @param g Group description object.
    */
   private void startFieldGroup( FieldGroupExplanation g )
   {
      String h = g.getHeader();
      // A blank header adds nothing and leaves separated as it is, so the members continue the
      // previous list with ", ".
      if ( h != null
           && 0 < h.trim().length()
          )
      {
         if ( !separated )
         {
            // Groups are set apart by "; ", e.g. "A, B; Header: x, y".
            lineBuffer.append( "; " );
         }
         lineBuffer.append( h );
         lineBuffer.append( ": " );
         separated = true;
      }
   }


   /**
    * Append value and suffix as part of field group.
    * First isybau textual value is preferred for field.
    * If no such value exists, the raw value is formatted
    * with the value format, if present.
    * @param field Group member.
    * @param suffix Suffix to explain unit.
    */
   private void formatGroupMember( LogField field, String suffix )
   {
      String dispVal = formalResult.getLongtext( field, null );
      Object rawVal = line.getValue( field );
      // The raw value is used only when no long text exists; raw types other than String or
      // BigDecimal format to an empty string, so only the suffix shows.
      if ( dispVal == null
           && rawVal != null
          )
      {
         dispVal = valueFormat.format( rawVal );
      }

      if ( dispVal != null )
      {
         if ( !separated )
         {
            lineBuffer.append( ", " );
         }
         lineBuffer.append( dispVal );
         lineBuffer.append( suffix );
         separated = false;
      }
   }
}
