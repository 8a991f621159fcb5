/*
 * Replacement of the maker's library com.cyteto.techinfo.store, which cannot be had: written
 * from this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.techinfo.store;

import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.IncludedPredicate;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.InfoGroupMember;
import com.cyteto.techinfo.data.InfoGroupProperty;
import com.cyteto.techinfo.data.MatchPredicate;
import com.cyteto.techinfo.data.Symbol;
import com.cyteto.techinfo.data.TechNumber;
import com.cyteto.techinfo.data.TechValue;
import com.cyteto.techinfo.data.TechValueRange;
import com.cyteto.techinfo.data.Unit;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads technical information from XML. The document element is a group; every child element of
 * a group is one property under its "key" attribute, with an optional description in "text":
 * <pre>
 * group     a subgroup; "id" lets refs name it
 * ref       the group whose id is in "to", as the same object (before or after it)
 * tag       no value
 * symbol    value="name"
 * number    value="2.5 mm", optional deviations minus="0.1 mm" plus="0.2 mm"
 * range     min="0" max="100 %"
 * interval  value="[0 mm, 100 mm)": [ ] closed, ( ) open, an empty side unbounded
 * match     value="regular expression"
 * formula   value="1 - abs(a - b) / 2" args="a b" (or a[unit]), optional result unit="1"
 * </pre>
 * A number is a decimal, then optionally a unit symbol (default 1).
 */
public class TechInfoManager {

    private Map ids;
    private List refs;

    TechInfoManager() {
    }

    /**
     * Leaves the stream open.
     */
    public TechInfoBag read( InputStream in ) throws TechInfoStorageException {
        ids = new HashMap();
        refs = new ArrayList();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new FilterInputStream( in ) {
                    public void close() {
                    }
                } ).getDocumentElement();
            if ( !root.getTagName().equals( "group" ) )
                throw new TechInfoStorageException( "root not a group: " + root.getTagName() );
            InfoGroup g = group( root );
            for ( Iterator i = refs.iterator(); i.hasNext(); ) {
                Object[] r = (Object[]) i.next();
                InfoGroup t = (InfoGroup) ids.get( r[2] );
                if ( t == null )
                    throw new TechInfoStorageException( "unknown group id: " + r[2] );
                ( (InfoGroup) r[0] ).getMembers().put( r[1], new InfoGroupProperty( t, (String) r[3] ) );
            }
            return new TechInfoBag( g );
        } catch ( ParserConfigurationException e ) {
            throw new TechInfoStorageException( "no XML parser", e );
        } catch ( SAXException e ) {
            throw new TechInfoStorageException( "malformed XML", e );
        } catch ( IOException e ) {
            throw new TechInfoStorageException( "cannot read", e );
        } catch ( IllegalArgumentException e ) {
            throw new TechInfoStorageException( e.getMessage(), e );
        }
    }

    private InfoGroup group( Element e ) throws TechInfoStorageException {
        InfoGroup g = new InfoGroup();
        if ( e.hasAttribute( "id" ) && ids.put( e.getAttribute( "id" ), g ) != null )
            throw new TechInfoStorageException( "repeated group id: " + e.getAttribute( "id" ) );
        for ( Node n = e.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if ( !( n instanceof Element ) )
                continue;
            Element c = (Element) n;
            String key = c.getAttribute( "key" );
            if ( key.length() == 0 || g.getMembers().containsKey( key ) )
                throw new TechInfoStorageException( "missing or repeated key '" + key + "' in " + c.getTagName() );
            String text = c.hasAttribute( "text" ) ? c.getAttribute( "text" ) : null;
            // a reference keeps its place now and gets its group once all ids are known
            if ( c.getTagName().equals( "ref" ) )
                refs.add( new Object[] { g, key, c.getAttribute( "to" ), text } );
            g.getMembers().put( key, new InfoGroupProperty( member( c ), text ) );
        }
        return g;
    }

    private InfoGroupMember member( Element e ) throws TechInfoStorageException {
        String k = e.getTagName();
        String v = e.getAttribute( "value" );
        if ( k.equals( "group" ) )
            return group( e );
        if ( k.equals( "ref" ) || k.equals( "tag" ) )
            return null;
        if ( k.equals( "symbol" ) )
            return new Symbol( v );
        if ( k.equals( "number" ) )
            return new TechValue( number( v ), optNumber( e, "minus" ), optNumber( e, "plus" ) );
        if ( k.equals( "range" ) ) {
            TechNumber min = number( e.getAttribute( "min" ) );
            TechNumber max = number( e.getAttribute( "max" ) );
            if ( min.compareTo( max ) > 0 )
                throw new TechInfoStorageException( "empty range: " + min + " .. " + max );
            return new TechValueRange( min, max );
        }
        if ( k.equals( "interval" ) )
            return interval( v.trim() );
        if ( k.equals( "match" ) )
            return new MatchPredicate( Pattern.compile( v ) );
        if ( k.equals( "formula" ) ) {
            String[] a = e.getAttribute( "args" ).trim().split( "\\s+" );
            if ( a[0].length() == 0 )
                a = new String[0];
            Unit[] u = new Unit[a.length];
            for ( int i = 0; i < a.length; i++ ) {
                int j = a[i].indexOf( '[' );
                u[i] = unit( j < 0 ? "1" : a[i].substring( j + 1, a[i].length() - 1 ) );
                a[i] = j < 0 ? a[i] : a[i].substring( 0, j );
            }
            return new Formula( v, a, u, unit( e.hasAttribute( "unit" ) ? e.getAttribute( "unit" ) : "1" ) );
        }
        throw new TechInfoStorageException( "unknown element: " + k );
    }

    private IncludedPredicate interval( String s ) throws TechInfoStorageException {
        int c = s.indexOf( ',' );
        if ( s.length() < 3 || c < 0 || "[(".indexOf( s.charAt( 0 ) ) < 0
             || "])".indexOf( s.charAt( s.length() - 1 ) ) < 0 )
            throw new TechInfoStorageException( "illegal interval: " + s );
        String lo = s.substring( 1, c ).trim();
        String hi = s.substring( c + 1, s.length() - 1 ).trim();
        return new IncludedPredicate( lo.length() == 0 ? null : number( lo ), s.charAt( 0 ) == '[',
                                      hi.length() == 0 ? null : number( hi ), s.endsWith( "]" ) );
    }

    private TechNumber optNumber( Element e, String attr ) throws TechInfoStorageException {
        return e.hasAttribute( attr ) ? number( e.getAttribute( attr ) ) : null;
    }

    private TechNumber number( String s ) throws TechInfoStorageException {
        String[] p = s.trim().split( "\\s+" );
        if ( p.length > 2 )
            throw new TechInfoStorageException( "illegal number: " + s );
        return new TechNumber( new BigDecimal( p[0] ), unit( p.length == 2 ? p[1] : "1" ) );
    }

    private Unit unit( String symbol ) throws TechInfoStorageException {
        Unit u = Unit.getUnit( symbol );
        if ( u == null )
            throw new TechInfoStorageException( "unknown unit: " + symbol );
        return u;
    }

}
