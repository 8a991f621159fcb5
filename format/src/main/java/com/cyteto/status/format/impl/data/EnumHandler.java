/*
 * Reads an enumeration definition out of an InfoGroup tree into an EnumerationImpl. It also keeps
 * a map from each element key to the enumerator built for it, so later lookups by key work.
 * extract chooses the kind by which tag member is present: alpha elements with match predicates,
 * numeric elements with decimal values, or a constrained enumeration. A constrained one
 * recursively extracts a "base" enumeration and keeps only the listed base elements. ReaderContext
 * supplies group extraction, tag checks, error reporting and a key path, and every pushKey is
 * paired with a popKey. Callers read the result through isValid, getEnumeration and resolve after
 * extract.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.InfoGroupProperty;
import com.cyteto.techinfo.data.MatchPredicate;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EnumHandler {
  private static final Log log = LogFactory.getLog( EnumHandler.class );

  private ReaderContext context;
  private EnumerationImpl enumeration;
  /**
   * Maps each element key of the latest extract to its EnumeratorScript; completeConstraint
   * replaces the contents with the constrained elements only.
   */
  private Map keyToEnumerator = new HashMap();

  EnumHandler( ReaderContext context ) {
    this.context = context;
  }

  boolean isValid() {
    if( enumeration != null ) {
      return true;
    } else {
      return false;
    }
  }

  EnumerationScript getEnumeration() {
    return enumeration;
  }

  /**
   * State is reset first, so an extract that reports errors leaves isValid false. pushKey runs
   * even when the group is missing, and the popKey at the end balances it.
   */
  void extract( InfoGroup group, String key ) {
    enumeration = null;
    keyToEnumerator.clear();
    InfoGroup g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ) {
      if( context.checkTag( g, "enum-tag") ) {
        Map m = g.getMembers();
        if( m.containsKey( "alpha-enum-tag" ) ) {
          completeAlphaEnum( g );
        } else if( m.containsKey( "numeric-enum-tag" ) ) {
          completeNumericEnum( g );
        } else if( m.containsKey( "constrained-enum-tag" ) ) {
          completeConstraint( g );
        } else {
          context.error( "unsupported enumeration kind (missing alpha-enum-tag, numeric-enum-tag or constrained-enum-tag?)" );
        }
      }
    }
    context.popKey();
  }

  /**
   * Throws IllegalStateException when no enumeration is set, for example before a successful
   * extract. An unknown key is reported through context.error and yields null, which
   * completeConstraint checks for.
   */
  EnumeratorScript resolve( String key ) {
    if( enumeration == null ) {
      log.fatal( "resolve: no enumeration defined" );
      throw new IllegalStateException(
                            "no enumeration defined" );
    }
    EnumeratorScript e = (EnumeratorScript)keyToEnumerator.get( key );
    if( e == null ) {
      context.error( new StringBuffer( "key does not denote an enumerator: " ).append( key ).toString() );
    }
    return e;
  }

  /**
   * Publishes the enumeration only if every element yields a predicate; otherwise enumeration
   * stays null, although keyToEnumerator may already hold the good elements. A missing "elements"
   * group leaves ok true and gives an empty enumeration.
   */
  private void completeAlphaEnum( InfoGroup g ) {
    boolean ok = true;
    EnumerationImpl e = new EnumerationImpl( Datatype.ALPHA );
    InfoGroup h = context.extractGroup( g, "elements" );
    context.pushKey( "elements" );
    if( h != null ) {
      Map m = h.getMembers();
      Iterator i = m.keySet().iterator();
      while( i.hasNext() ) {
        String k = (String)i.next();
        MatchPredicate p = context.extractMatch( h, k );
        // Once false, ok stays false: with keys a, b, c where only b fails, ok is true, then
        // false, then still false.
        ok = ok && (p != null);
        if( p != null ) {
          EnumeratorScript n = e.addElement( (InfoGroupProperty)m.get( k ), p );
          keyToEnumerator.put( k, n );
        }
      }
    }
    context.popKey();
    if( ok ) {
      enumeration = e;
    }
  }

  /**
   * Same scheme as completeAlphaEnum, but each element value is read as a BigDecimal instead of a
   * match predicate.
   */
  private void completeNumericEnum( InfoGroup g ) {
    boolean ok = true;
    EnumerationImpl e = new EnumerationImpl( Datatype.NUMERIC );
    InfoGroup h = context.extractGroup( g, "elements" );
    context.pushKey( "elements" );
    if( h != null ) {
      Map m = h.getMembers();
      Iterator i = m.keySet().iterator();
      while( i.hasNext() ) {
        String k = (String)i.next();
        BigDecimal d = context.extractBigDecimal( h, k );
        ok = ok && (d != null);
        if( d != null ) {
          EnumeratorScript n = e.addElement( (InfoGroupProperty)m.get( k ), d );
          keyToEnumerator.put( k, n );
        }
      }
    }
    context.popKey();
    if( ok ) {
      enumeration = e;
    }
  }

  /**
   * The recursive extract overwrites enumeration and keyToEnumerator with the base's, so resolve
   * below looks up element keys in the base map. Afterwards the map holds only the constrained
   * elements.
   */
  private void completeConstraint( InfoGroup g ) {
    EnumerationImpl impl = null;
    extract( g, "base" );
    if( enumeration != null ) {
      impl = enumeration.constrain();
    }
    InfoGroup h = context.extractGroup( g, "elements" );
    context.pushKey( "elements" );
    Map els = new HashMap();
    if( h != null && enumeration != null ) {
      Map m = h.getMembers();
      Iterator i = m.keySet().iterator();
      while( i.hasNext() ) {
        String k = (String)i.next();
        // Resolving against the base map also reports unknown keys through context.error. Once
        // impl is null, the remaining keys are still resolved but nothing more is added.
        EnumeratorScript b = resolve( k );
        if( b == null ) {
          //unresolvable element --> enumeration completely fucked up
          impl = null;
        } else {
          if( impl != null ) {
            EnumeratorScript e = impl.addElement( b );
            els.put( k, e );
          }
        }
      }
    }
    context.popKey();
    // Replaces the base enumeration; it stays null if the base failed or any element was
    // unresolvable.
    enumeration = impl;
    keyToEnumerator.clear();
    keyToEnumerator.putAll( els );
  }

}
