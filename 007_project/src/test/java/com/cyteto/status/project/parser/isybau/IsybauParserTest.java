package com.cyteto.status.project.parser.isybau;

import static org.junit.Assert.*;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.parser.ParseMessage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The record layouts through IsybauParser, with managers that only record what they are given
 * (the import with the database is tested with the import).
 */
public class IsybauParserTest {

    /** Calls to the managers: "Interface.method" followed by the arguments. Nothing is found. */
    private final List calls = new ArrayList();

    private final InvocationHandler recorder = new InvocationHandler() {
        public Object invoke( Object proxy, Method m, Object[] args ) {
            Class t = m.getReturnType();
            calls.add( m.getDeclaringClass().getSimpleName() + "." + m.getName() );
            calls.add( args );
            if ( t == Set.class ) {
                return new HashSet();
            }
            if ( t == String.class ) {
                return "";
            }
            if ( t == boolean.class ) {
                return Boolean.FALSE;
            }
            if ( t == int.class ) {
                return Integer.valueOf( 0 );
            }
            boolean lookup = m.getName().startsWith( "find" ) || m.getName().startsWith( "query" );
            return t.isInterface() && !lookup ? fake( t ) : null;
        }
    };

    private Object fake( Class c ) {
        return Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { c }, recorder );
    }

    /** A line of the given record key with values placed at 1-based columns, in column order. */
    private static String line( String key, Object... colValue ) {
        StringBuffer b = new StringBuffer( key );
        for ( int i = 0; i < colValue.length; i += 2 ) {
            while ( b.length() < ( (Integer) colValue[i] ).intValue() - 1 ) {
                b.append( ' ' );
            }
            b.append( colValue[i + 1] );
        }
        return b.toString();
    }

    private IsybauParser parse( IsybauParser p, String[] lines ) throws Exception {
        StringBuffer b = new StringBuffer();
        for ( int i = 0; i < lines.length; i++ ) {
            b.append( lines[i] ).append( "\r\n" );
        }
        p.parse( "f", new ByteArrayInputStream( b.toString().getBytes( "ISO-8859-1" ) ),
            (Project) fake( Project.class ), (ProjectManager) fake( ProjectManager.class ) );
        return p;
    }

    /** The arguments of the n-th call (0-based) of the named method. */
    private Object[] args( String method, int n ) {
        for ( int i = 0; i < calls.size(); i += 2 ) {
            if ( calls.get( i ).equals( method ) && n-- == 0 ) {
                return (Object[]) calls.get( i + 1 );
            }
        }
        fail( "no call " + method );
        return null;
    }

    @Test
    public void readsBaseData() throws Exception {
        IsybauParser p = parse( IsybauParser.createKParser(), new String[] {
            "A  Ordner", "B  Kanalnetz",
            line( "KS1", 4, "S1", 14, "102.500", 21, "1" ),
            line( "KS2", 4, "S1", 49, "99.750", 59, "1975" ),
            line( "KS3", 4, "S1", 14, "B" ),
            line( "KH1", 4, "H1", 14, "S1", 24, "S2", 48, " 1", 58, " 42.50" ),
            line( "KH2", 4, "H1", 18, "B" ),
            line( "KH3", 4, "H1" ) } );
        assertFalse( p.hasError() );
        assertTrue( p.getMessages().isEmpty() );

        Map m = (Map) args( "FixtureManager.setParameters", 0 )[1];
        assertEquals( "S1", args( "FixtureManager.createManhole", 0 )[1].toString().trim() );
        assertEquals( ManholeProperty.getEnumList().size() + 1, m.size() );
        assertEquals( "102.500", m.get( "ks-1-deckelhoehe" ) );
        assertEquals( "99.750 ", m.get( "ks-2-schachtsohle" ) );
        assertEquals( "1975", m.get( "ks-2-baujahr" ) );
        assertEquals( "B   ", m.get( "ks-3-baustoff-schachthals" ) );
        assertEquals( "S1        ", m.get( "designator" ) );

        m = (Map) args( "FixtureManager.setParameters", 1 )[1];
        assertEquals( "H1        ", args( "FixtureManager.createSewer", 0 )[1] );
        assertEquals( SewerProperty.getEnumList().size(), m.size() );
        assertEquals( "S2        ", m.get( "kh-1-nach-schacht-nr" ) );
        assertEquals( " 1", m.get( "kh-1-profilart" ) );
        assertEquals( " 42.50", m.get( "kh-1-haltungslaenge" ) );
        assertEquals( "B   ", m.get( "kh-2-material" ) );
    }

    @Test
    public void readsInspections() throws Exception {
        parse( IsybauParser.createHParser(), new String[] {
            "A", "B",
            line( "H1", 4, "17.03.2005", 14, "Firma" ),
            line( "H2", 4, "H1", 14, " Nord " ),
            line( "H3", 4, "H1", 14, "S1", 24, "S2", 34, " 1", 57, " 42.50", 63, "V1" ),
            line( "H4", 4, "  0.00", 10, "BCD", 17, "BCD", 51, "   1.50" ),
            line( "H4", 4, " 42.50", 10, "BCE", 17, "BCE", 58, "  12.5" ) } );

        Object[] a = args( "InspectionManager.createInspection", 0 );
        assertEquals( new SimpleDateFormat( "dd.MM.yyyy" ).parse( "17.03.2005" ), a[2] );
        assertEquals( "Nord", args( "InspAreaManager.createInspArea", 0 )[1] );
        Map m = (Map) args( "InspectionManager.setParameters", 0 )[1];
        assertEquals( "Firma", m.get( "h-1-firma-besatzung" ).toString().trim() );
        assertEquals( "S2        ", m.get( "h-3-nach-schacht" ) );
        assertEquals( " 42.50", m.get( "h-3-untersuchungslaenge" ) );
        assertEquals( "V1 ", m.get( "h-3-video" ) );
        assertEquals( "H1        ", m.get( "designator" ) );

        m = (Map) args( "DamageManager.setParameters", 1 )[1];
        assertEquals( 11, m.size() );
        assertEquals( " 42.50", m.get( "h-4-stationierung" ) );
        assertEquals( "BCE    ", m.get( "h-4-kuerzel-7" ) );
        assertEquals( "BCE ", m.get( "h-4-kuerzel-4" ) );
        assertEquals( "  12.5", m.get( "h-4-num-2" ) );
        assertEquals( "   1.50", ( (Map) args( "DamageManager.setParameters", 0 )[1] ).get( "h-4-num-1" ) );
    }

    @Test
    public void reportsMisplacedAndUnknownRecords() throws Exception {
        IsybauParser p = parse( IsybauParser.createKParser(), new String[] {
            "A", "B", "", line( "KS2", 4, "S1" ), "XY unknown record" } );
        assertTrue( p.hasError() );
        List l = p.getMessages();
        assertEquals( 2, l.size() );
        assertEquals( 4, ( (ParseMessage) l.get( 0 ) ).getLine() );
        assertEquals( "Record KS 2 is not allowed here", ( (ParseMessage) l.get( 0 ) ).getMessage() );
        assertEquals( 5, ( (ParseMessage) l.get( 1 ) ).getLine() );
        assertEquals( "Unrecognised record: XY unknown...", ( (ParseMessage) l.get( 1 ) ).getMessage() );
    }
}
