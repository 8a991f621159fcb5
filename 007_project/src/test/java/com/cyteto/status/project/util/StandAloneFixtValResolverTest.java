package com.cyteto.status.project.util;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;

import java.math.BigDecimal;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StandAloneFixtValResolverTest
{
   private static final FixtureValueResolver r = new StandAloneFixtValResolver();

   private static final BigDecimal ONE = new BigDecimal( "1" );

   /** J18: brief and verbose names of numeric and alpha values of sewers and manholes. */
   @Test
   public void resolvesBriefAndVerboseNames()
   {
      assertEquals( "außer Betrieb", r.resolveBrief( SewerProperty.KH_2_STATUS, ONE ) );
      assertEquals( "vorhanden, außer Betrieb", r.resolveVerbose( SewerProperty.KH_2_STATUS, ONE ) );
      assertEquals( "außer Betrieb", r.resolveBrief( ManholeProperty.KS_1_STATUS, ONE ) );
      assertEquals( "Kanal", r.resolveBrief( SewerProperty.KH_2_KANALART_1, "K" ) );
      assertEquals( "Kanal (öffentlich)", r.resolveVerbose( SewerProperty.KH_2_KANALART_1, "K" ) );
      // without a brief name the verbose one serves; alpha keys are padded like converted values
      assertEquals( "Beton", r.resolveBrief( SewerProperty.KH_2_MATERIAL, "B   " ) );
      assertEquals( "Beton", r.resolveVerbose( SewerProperty.KH_2_MATERIAL, "B   " ) );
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
      assertEquals( "RW", b.format( new BigDecimal( "2" ) ) );
      assertEquals( "Sonstiges", b.format( new BigDecimal( "4" ) ) );
      assertEquals( "9", b.format( new BigDecimal( "9" ) ) );
      assertEquals( "", b.format( null ) );
      assertEquals( "Regenwasser", r.getVerboseResolver( SewerProperty.KH_2_MEDIUM, d ).format( new BigDecimal( "2" ) ) );
      assertEquals( "in Betrieb", r.getBriefResolver( ManholeProperty.KS_1_STATUS, d ).format( new BigDecimal( "0" ) ) );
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
}
