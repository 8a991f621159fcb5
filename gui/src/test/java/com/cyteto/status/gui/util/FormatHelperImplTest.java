/*
 * Tests FormatHelperImpl with the default locale switched to Germany for each test and restored
 * afterwards, so the expected numbers use "." for grouping and "," for decimals. The tests cover
 * the plain formats, the formats for processing states and phases, list formatting with its null
 * and empty items, and the labels of conflict fields. They also check through LabelsBean that
 * every field and attribute of the ISYBAU format has a label.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.gui.bean.LabelsBean;
import com.cyteto.status.project.data.ProcessingChangeState;
import com.cyteto.status.project.data.ProjectProcessingState;
import com.cyteto.status.project.proc.CorrelationPhase;
import com.cyteto.status.project.proc.ImportPhase;
import com.cyteto.status.project.util.StandAloneFixtValResolver;

import java.math.BigDecimal;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang.enums.EnumUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FormatHelperImplTest
{
   /**
    * One format description shared by all tests, taken from the LogFormatImplementation singleton.
    */
   private static final IsybauFormatDescription isybau = LogFormatImplementation.getInstance().getIsybauDescription();

   /**
    * Keeps the default locale from before the test, so tearDown can put it back and later tests
    * don't inherit Germany.
    */
   private Locale locale;
   private FormatHelper h;

   @Before
   public void setUp()
   {
      locale = Locale.getDefault();
      // The expected strings below, such as "1.234" and "3,50", depend on German number symbols.
      Locale.setDefault( Locale.GERMANY );
      h = new FormatHelperImpl( new StandAloneFixtValResolver() );
   }

   @After
   public void tearDown()
   {
      Locale.setDefault( locale );
   }

   /** Each format of the helper formats a sample value. */
   @Test
   public void formatsSampleValues()
   {
      // Surrounding blanks are trimmed.
      assertEquals( "ab", h.getAlphaFormat().format( " ab " ) );
      assertEquals( "1.234", h.getIntegerFormat().format( new BigDecimal( "1234" ) ) );
      assertEquals( "3,50", h.getLengthFormat().format( new BigDecimal( "3.5" ) ) );
      // The fraction format takes an Integer as well and shows one decimal.
      assertEquals( "2,0", h.getFractionFormat().format( Integer.valueOf( 2 ) ) );
      assertEquals( "1,500", h.getPrecisionFormat().format( new BigDecimal( "1.5" ) ) );
      // GregorianCalendar months count from 0, so month 2 is March and the result is "05.03.2004".
      assertEquals( "05.03.2004", h.getDateFormat().format( new GregorianCalendar( 2004, 2, 5 ).getTime() ) );
   }

   /** The state and phase formats give their bundle's text for every constant. */
   @Test
   public void stateAndPhaseFormatsGiveBundleTexts()
   {
      assertEquals( "imported", h.getProcessingStateFormat().format( ProjectProcessingState.LOADED ) );
      assertEquals( "aborted", h.getChangeStateFormat().format( ProcessingChangeState.ABORTED ) );
      assertEquals( "Validating", h.getImportPhaseFormat().format( ImportPhase.VALIDATING ) );
      assertEquals( "Correlating inspections", h.getCorrelationPhaseFormat().format( CorrelationPhase.PROCESSING ) );
      assertAllNamed( h.getProcessingStateFormat(), ProjectProcessingState.class );
      assertAllNamed( h.getChangeStateFormat(), ProcessingChangeState.class );
      assertAllNamed( h.getImportPhaseFormat(), ImportPhase.class );
      assertAllNamed( h.getCorrelationPhaseFormat(), CorrelationPhase.class );
      // A null phase formats to an empty string, not "null".
      assertEquals( "", h.getImportPhaseFormat().format( null ) );
      try
      {
         // A plain string in place of the state constant must throw IllegalArgumentException.
         // fail() is reached only if nothing is thrown.
         h.getProcessingStateFormat().format( "loaded" );
         fail();
      }
      catch ( IllegalArgumentException e ) {}
   }

   /**
    * EnumUtils.getEnumList gives every constant of the commons-lang Enum class c, and each one
    * must format to non-empty text.
    */
   private static void assertAllNamed( Format f, Class c )
   {
      for ( Iterator i = EnumUtils.getEnumList( c ).iterator(); i.hasNext(); )
      {
         assertTrue( 0 < f.format( i.next() ).length() );
      }
   }

   /** Items are comma separated; items formatting to nothing before the first text leave no comma. */
   @Test
   public void formatListSeparatesItems()
   {
      // For { null, " a", "", "b " }, the null comes before any text and leaves no comma. The
      // blanks around "a" and "b" are trimmed. The "" after the first text still keeps its place
      // between two commas.
      assertEquals( "a, , b", h.formatList( Arrays.asList( new Object[]{ null, " a", "", "b " } ), h.getAlphaFormat() ) );
      try
      {
         // A null list is rejected.
         h.formatList( null, h.getAlphaFormat() );
         fail();
      }
      catch ( IllegalArgumentException e ) {}
      try
      {
         // A null format is rejected, even for an empty list.
         h.formatList( Collections.EMPTY_LIST, null );
         fail();
      }
      catch ( IllegalArgumentException e ) {}
   }

   /** Error and omitted fields are merged and shown by their labels; context fields are not shown. */
   @Test
   public void formatConflictFieldsGivesFieldLabels()
   {
      LineConflict c = new LineConflict();
      c.setLineErrors( Collections.singletonMap( isybau.getH4Kuerzel4(), "BAB" ) );
      // Kuerzel4 is both an error and an omission. After merging it shows only once.
      c.setLineObmissions( Arrays.asList( new Object[]{ isybau.getH4Stationierung(), isybau.getH4Kuerzel4() } ) );
      // Context fields are left out, so Hauptkode does not show in the result.
      c.setLineContext( Collections.singletonMap( isybau.getH4Hauptkode(), "B" ) );
      assertEquals( "Code (4 characters), Location", h.formatConflictFields( c ) );
      // A conflict with no fields formats to an empty string.
      assertEquals( "", h.formatConflictFields( new LineConflict() ) );
   }

   /** LabelsBean has a label for every field and attribute of the ISYBAU format. */
   @Test
   public void labelsBeanLabelsEveryFieldAndAttr()
   {
      assertEquals( "Location", LabelsBean.fieldToLabel( isybau.getH4Stationierung() ) );
      assertEquals( "Profile height", LabelsBean.attrToLabel( isybau.getH3Profilhoehe() ) );
      LogFormat f = isybau.getIsybauFormat();
      for ( Iterator i = f.getFields().iterator(); i.hasNext(); )
      {
         assertTrue( 0 < LabelsBean.fieldToLabel( (LogField)i.next() ).length() );
      }
      for ( Iterator i = f.getAttrs().iterator(); i.hasNext(); )
      {
         assertTrue( 0 < LabelsBean.attrToLabel( (LogAttr)i.next() ).length() );
      }
   }
}
