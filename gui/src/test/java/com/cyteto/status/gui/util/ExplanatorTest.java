/*
 * Tests the ISYBAU header and line explanators against formal validation results from a processor
 * that is built once for all tests. Rec stands in as header, line and inspection at the same time,
 * backed by one map of values keyed by id. Each test builds records from id/value pairs, validates
 * them, and checks the explanator's text. It then changes the map and validates again to reach the
 * fallback and conflict cases.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.FormalHeaderValidationResult;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.InspFormatProcessor;
import com.cyteto.status.format.InspectionProcessorFactory;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.proc.HeaderExplanator;
import com.cyteto.status.project.proc.InspLineExplanator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The explanators on validation results of the processor for format "isybau" of pool
 * "status".
 */
public class ExplanatorTest
{
   /**
    * Shared by every test and set once by createProcessor before any test runs.
    */
   private static InspFormatProcessor p;

   @BeforeClass
   public static void createProcessor() throws Exception
   {
      p = new InspectionProcessorFactory( "status" ).createProcessor( "isybau" );
   }

   /** Header or line values by id; as inspection, its own header. */
   static class Rec implements InspHeader, InspLine, Inspection
   {
      /**
       * Keys are id strings, because both getValue overloads look up the attribute's or field's
       * getId().
       */
      Map values = new HashMap();

      /**
       * kv alternates key and value: { "a", x, "b", y } gives two entries. An odd length throws at
       * kv[i + 1].
       */
      Rec( Object[] kv )
      {
         for ( int i = 0; i < kv.length; i += 2 )
         {
            values.put( kv[i], kv[i + 1] );
         }
      }
      public Object getValue( LogAttr a ) { return values.get( a.getId() ); }
      public Object getValue( LogField f ) { return values.get( f.getId() ); }
      public boolean isReverseToFlow() { return false; }
      public boolean isIgnorable() { return false; }
      /**
       * The location comes from the "h-4-stationierung" entry. It is null when that entry is
       * absent, and the cast fails if the value is not a BigDecimal.
       */
      public BigDecimal getLocation() { return (BigDecimal)values.get( "h-4-stationierung" ); }
      public LengthMark getLengthMark() { return null; }
      /**
       * Returning itself makes the record its own header when it is used as an inspection.
       */
      public InspHeader getHeader() { return this; }
      public List getLines() { return null; }
      public BigDecimal getStartOfSewer() { return null; }
      public BigDecimal getEndOfSewer() { return null; }
      public BigDecimal getStartOfPipe() { return null; }
      public BigDecimal getEndOfPipe() { return null; }
   }

   /** A header value is explained by its long text, else by its raw value, else not at all. */
   @Test
   public void headerExplanations()
   {
      Rec h = new Rec( new Object[]{ "h-1-datum", "01.02.2004", "h-3-bezeichnung", "H1",
         "h-3-untersuchungsrichtung", "G", "h-3-untersuchungsart", new BigDecimal( "2" ) } );
      // Rec implements both interfaces, so the cast picks the header overload of validateFormally.
      FormalHeaderValidationResult r = p.validateFormally( (InspHeader)h );
      HeaderExplanator e = new IsybauHeaderExplanator();
      assertEquals( "against the flow", e.explainUntersuchungsrichtung( r, h ) );
      assertEquals( "2", e.explainUntersuchungsart( r, h ) );
      h.values.remove( "h-3-untersuchungsart" );
      // r is still the earlier result; the null comes from the value now missing in h, without
      // validating again.
      assertNull( e.explainUntersuchungsart( r, h ) );
   }

   /** Long text of standard fields and field groups; labels of conflicts; the null label. */
   @Test
   public void lineExplanations()
   {
      InspLineExplanator x = GroupingInspLineExplanator.createIsybauInstance();
      Rec l = new Rec( new Object[]{ "h-4-stationierung", new BigDecimal( "4.5" ), "h-4-kuerzel-7", "RI",
         "h-4-lage-am-umfang", "R", "h-4-streckenschaden", "A", "h-4-streckenschaden-nummer", "1",
         "h-4-num-1", new BigDecimal( "2" ) } );
      // The cast picks the line overload. The expected text joins code, position, the width from
      // "h-4-num-1" and the extent.
      assertEquals( "crack, right; width: 2mm; extent: 1, start of damage", x.toLongtext( l, p.validateFormally( (InspLine)l ) ) );
      Rec a = new Rec( new Object[]{ "h-4-stationierung", new BigDecimal( "3" ), "h-4-kuerzel-7", "AN", "h-4-lage-am-umfang", "U" } );
      assertEquals( "lateral, invert; position: invert", x.toLongtext( a, p.validateFormally( (InspLine)a ) ) );
      // An unknown position is expected to raise a line conflict, after which the long text keeps
      // only the code.
      l.values.put( "h-4-lage-am-umfang", "X" );
      FormalLineValidationResult r = p.validateFormally( (InspLine)l );
      assertEquals( "crack", x.toLongtext( l, r ) );
      // The conflict label joins the code "RI" with the offending value "X".
      assertEquals( "RIX", x.toLabel( (LineConflict)r.getLineConflicts().get( 0 ) ) );
      l.values.remove( "h-4-kuerzel-7" );
      r = p.validateFormally( (InspLine)l );
      // With the code removed, question marks fill its place before "X".
      assertEquals( "???????X", x.toLabel( (LineConflict)r.getLineConflicts().get( 0 ) ) );
      assertEquals( "(no value)", ( (GroupingInspLineExplanator)x ).getNullLabel() );
   }
}
