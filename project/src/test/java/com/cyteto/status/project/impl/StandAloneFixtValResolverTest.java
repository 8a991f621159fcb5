package com.cyteto.status.project.impl;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.project.util.FixtureValueResolver;
import com.cyteto.status.project.util.StandAloneFixtValResolver;

import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** In package impl to read a sewer's values as its converters give them. */
public class StandAloneFixtValResolverTest
{
   private static final FixtureValueResolver r = new StandAloneFixtValResolver();

   private static final BigDecimal ONE = new BigDecimal( "1" );

   /** Brief and verbose names of numeric and alpha values of sewers and manholes. */
   @Test
   public void resolvesBriefAndVerboseNames()
   {
      assertEquals( "out of service", r.resolveBrief( SewerProperty.KH_2_STATUS, ONE ) );
      assertEquals( "existing, out of service", r.resolveVerbose( SewerProperty.KH_2_STATUS, ONE ) );
      assertEquals( "out of service", r.resolveBrief( ManholeProperty.KS_1_STATUS, ONE ) );
      assertEquals( "sewer", r.resolveBrief( SewerProperty.KH_2_KANALART_1, "K" ) );
      assertEquals( "public sewer", r.resolveVerbose( SewerProperty.KH_2_KANALART_1, "K" ) );
      // without a brief name the verbose one serves; alpha keys are padded like converted values
      assertEquals( "concrete", r.resolveBrief( SewerProperty.KH_2_MATERIAL, "B   " ) );
      assertEquals( "concrete", r.resolveVerbose( SewerProperty.KH_2_MATERIAL, "B   " ) );
      assertNull( r.resolveBrief( SewerProperty.KH_2_MATERIAL, "B" ) );
      assertNull( r.resolveVerbose( SewerProperty.KH_2_STATUS, new BigDecimal( "9" ) ) );
      assertNull( r.resolveVerbose( ManholeProperty.KS_2_BAUJAHR, ONE ) );
   }

   /** The resolver formats give the names and hand other values to the delegate, for every property. */
   @Test
   public void formatsFallBackToDelegate()
   {
      Format d = NumberFormat.getIntegerInstance();
      Format b = r.getBriefResolver( SewerProperty.KH_2_MEDIUM, d );
      assertEquals( "SW", b.format( new BigDecimal( "2" ) ) );
      assertEquals( "other", b.format( new BigDecimal( "4" ) ) );
      assertEquals( "9", b.format( new BigDecimal( "9" ) ) );
      assertEquals( "", b.format( null ) );
      assertEquals( "storm water", r.getVerboseResolver( SewerProperty.KH_2_MEDIUM, d ).format( new BigDecimal( "2" ) ) );
      assertEquals( "in service", r.getBriefResolver( ManholeProperty.KS_1_STATUS, d ).format( new BigDecimal( "0" ) ) );
      // every property has a block, so no format lacks its table
      for ( Iterator i = SewerProperty.getEnumList().iterator(); i.hasNext(); )
      {
         SewerProperty p = (SewerProperty)i.next();
         assertEquals( "99", r.getBriefResolver( p, d ).format( new BigDecimal( "99" ) ) );
         assertEquals( "99", r.getVerboseResolver( p, d ).format( new BigDecimal( "99" ) ) );
      }
      for ( Iterator i = ManholeProperty.getEnumList().iterator(); i.hasNext(); )
      {
         ManholeProperty p = (ManholeProperty)i.next();
         assertEquals( "99", r.getBriefResolver( p, d ).format( new BigDecimal( "99" ) ) );
         assertEquals( "99", r.getVerboseResolver( p, d ).format( new BigDecimal( "99" ) ) );
      }
   }

   /** The names are keyed by the values as a sewer gives them from the raw fields of its record. */
   @Test
   public void namesMatchConvertedValues()
   {
      SewerData s = new SewerData();
      Map m = new HashMap();
      m.put( "kh-2-material", "B" );
      m.put( "kh-2-status", "1" );
      m.put( "kh-2-kanalart-1", "K" );
      s.setParametersImpl( m );
      assertEquals( "concrete", r.resolveVerbose( SewerProperty.KH_2_MATERIAL, s.getValue( SewerProperty.KH_2_MATERIAL ) ) );
      assertEquals( "out of service", r.resolveBrief( SewerProperty.KH_2_STATUS, s.getValue( SewerProperty.KH_2_STATUS ) ) );
      assertEquals( "sewer", r.resolveBrief( SewerProperty.KH_2_KANALART_1, s.getValue( SewerProperty.KH_2_KANALART_1 ) ) );
   }
}
