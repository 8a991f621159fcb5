/*
 * Runs IsybauParser's K parser over a few lines built in memory and checks which lines it reports.
 * Project and ProjectManager are replaced by dynamic proxies that answer every call: empty sets,
 * "", false, 0, further proxies for interface results, and null for find or query lookups and
 * other types. The parser therefore runs without a database and finds nothing stored.
 */
package com.cyteto.status.project.parser.isybau;

import static org.junit.Assert.*;

import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.parser.ParseMessage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Misplaced and unknown records through IsybauParser, with managers that take every call (the
 * import of the records with the database is tested with the import).
 */
public class IsybauParserTest {

    /** Managers that take every call; nothing is found. */
    private final InvocationHandler anyCall = new InvocationHandler() {
        // The answer depends only on the return type and the method name, never on the arguments.
        public Object invoke( Object proxy, Method m, Object[] args ) {
            Class t = m.getReturnType();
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
            // Methods named find* or query* return null even when their type is an interface, so
            // every lookup means not found rather than a fake object.
            boolean lookup = m.getName().startsWith( "find" ) || m.getName().startsWith( "query" );
            return t.isInterface() && !lookup ? fake( t ) : null;
        }
    };

    private Object fake( Class c ) {
        // Each proxy uses the same handler, so objects reached through a proxy answer in the same
        // way.
        return Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { c }, anyCall );
    }

    private IsybauParser parse( IsybauParser p, String[] lines ) throws Exception {
        StringBuffer b = new StringBuffer();
        for ( int i = 0; i < lines.length; i++ ) {
            // Records end in CRLF and are encoded as ISO-8859-1 before they are parsed under the
            // name "f".
            b.append( lines[i] ).append( "\r\n" );
        }
        p.parse( "f", new ByteArrayInputStream( b.toString().getBytes( "ISO-8859-1" ) ),
            (Project) fake( Project.class ), (ProjectManager) fake( ProjectManager.class ) );
        return p;
    }

    @Test
    public void reportsMisplacedAndUnknownRecords() throws Exception {
        IsybauParser p = parse( IsybauParser.createKParser(), new String[] {
            "A", "B", "", "KS2S1", "XY unknown record" } );
        assertTrue( p.hasError() );
        List l = p.getMessages();
        assertEquals( 2, l.size() );
        assertEquals( 4, ( (ParseMessage) l.get( 0 ) ).getLine() );
        assertEquals( "Record KS 2 is not allowed here", ( (ParseMessage) l.get( 0 ) ).getMessage() );
        assertEquals( 5, ( (ParseMessage) l.get( 1 ) ).getLine() );
        assertEquals( "Unrecognised record: XY unknown...", ( (ParseMessage) l.get( 1 ) ).getMessage() );
    }
}
