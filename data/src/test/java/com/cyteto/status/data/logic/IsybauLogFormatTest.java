/*
 * Checks that the log format manager resolves the id "isybau" to the very format object held by
 * the implementation singleton's ISYBAU description, and that lookups on that format behave as the
 * description expects. It covers attribute and field counts, lookup by exact name, a field's
 * datatype, a derived attribute and which entries apply to sewers or manholes. Unknown ids and
 * misspelt names must throw.
 */
package com.cyteto.status.data.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.logic.impl.LogFormatManagerImpl;

import org.junit.Test;

/**
 * The logical ISYBAU format, resolved by id and through the implementation.
 * LogFormatImpl logs at fatal here (simplelog.properties), so unknown names throw without error logging.
 */
public class IsybauLogFormatTest {

    @Test
    public void managerResolvesTheIsybauFormat() throws Exception {
        LogFormatManager m = new LogFormatManagerImpl();
        IsybauFormatDescription d = LogFormatImplementation.getInstance().getIsybauDescription();
        assertTrue( m.exists( new LogFormatId( "isybau" ) ) );
        assertFalse( m.exists( new LogFormatId( "other" ) ) );
        LogFormat f = m.resolve( new LogFormatId( "isybau" ) );
        // assertSame, not assertEquals: the manager must hand out the description's own instance,
        // so both sides here are one object.
        assertSame( d.getIsybauFormat(), f );
        assertEquals( 15, f.getAttrs().size() );
        assertEquals( 11, f.getFields().size() );
        assertSame( d.getH1Datum(), f.attrFromName( "h-1-datum" ) );
        assertSame( d.getH4Kuerzel7(), f.fieldFromName( "h-4-kuerzel-7" ) );
        assertEquals( Datatype.NUMERIC, d.getH4Stationierung().getType() );
        assertTrue( d.getHHProfildurchmesser().isDerived() );
        assertTrue( f.applies( d.getH3Material(), FixtureKind.SEWER ) );
        assertFalse( f.applies( d.getH4Num1(), FixtureKind.MANHOLE ) );
        try {
            // exists answered false for this id above; resolve goes further and throws
            // IllegalArgumentException.
            m.resolve( new LogFormatId( "other" ) );
            fail();
        } catch( IllegalArgumentException e ) {
        }
        try {
            // Names match exactly: dropping the hyphen before the 7 here, or capitalising one
            // letter below, makes the lookup throw LogFormatSchemaException.
            f.fieldFromName( "h-4-kuerzel7" );
            fail();
        } catch( LogFormatSchemaException e ) {
        }
        try {
            f.attrFromName( "h-3-Material" );
            fail();
        } catch( LogFormatSchemaException e ) {
        }
    }
}
