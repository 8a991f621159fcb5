/*
 * In-memory description of one log format, filled by package code through addAttr and addField and
 * then queried through the LogFormat interface. Each element is an inner LogElementImpl that
 * serves as both LogAttr and LogField. Each element is registered in a name-keyed TreeMap and in
 * one set per FixtureKind. applies checks membership in those sets after confirming that the
 * element belongs to this format. Separate attribute and field counters give each element its
 * insertion index, and that index drives compareTo.
 */
package com.cyteto.status.data.logic.impl;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.logic.FixtureKind;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatId;
import com.cyteto.status.data.logic.LogFormatSchemaException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class LogFormatImpl implements LogFormat {

    private static final Log log = LogFactory.getLog( LogFormatImpl.class );

    LogFormatImpl( LogFormatId id ) {
        this.id = id;
    }

    public LogFormatId getId() {
        return id;
    }

    /**
     * Values come in TreeMap order, that is sorted by name rather than insertion order. The view
     * is read-only but still reflects later additions.
     */
    public Collection getAttrs() {
        return Collections.unmodifiableCollection( nameToAttr.values() );
    }

    public Collection getFields() {
        return Collections.unmodifiableCollection( nameToField.values() );
    }

    public boolean applies( LogAttr a, FixtureKind k ) {

        // Both checks run before any lookup, so a bad argument never yields a plain false.
        if ( a == null || k == null ) {
            log.fatal( "applies(LogAttr, ...): null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        // For elements created here, getFormat is the owning LogFormatImpl, whose equals compares
        // ids; an element from another LogFormatImpl with an equal id therefore passes.
        if ( !a.getFormat().equals( this ) ) {
            log.fatal( "applies(LogAttr, ...): unrelated attribute: " +
                a.getId() );
            throw new IllegalArgumentException( "unrelated attribute: " +
                a.getId() );
        }

        // A kind with no registered attributes has no set, which counts as not applicable.
        Set s = (Set)kindToAttrs.get( k );
        return s != null && s.contains( a );

    }

    public boolean applies( LogField f, FixtureKind k ) {

        if ( f == null || k == null ) {
            log.fatal( "applies(LogField, ...): null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        if ( !f.getFormat().equals( this ) ) {
            log.fatal( "applies(LogField, ...): unrelated fieldibute: " +
                f.getId() );
            throw new IllegalArgumentException( "unrelated fieldibute: " +
                f.getId() );
        }

        // Same rule as for attributes, but using the separate field sets.
        Set s = (Set)kindToFields.get( k );
        return s != null && s.contains( f );

    }

    public LogAttr attrFromName( String attrName )
            throws LogFormatSchemaException {
        // Exact, case-sensitive match on the id given to addAttr; a null name makes the TreeMap
        // throw NullPointerException instead of the schema exception.
        LogAttr a = (LogAttr)nameToAttr.get( attrName );
        if ( a == null ) {
            if ( log.isErrorEnabled() ) {
                log.error( "attrFromName: unknown attr name: " + attrName );
            }
            throw new LogFormatSchemaException( "unknown attr name" );
        }
        return a;
    }

    public LogField fieldFromName( String fieldName )
            throws LogFormatSchemaException {
        LogField f = (LogField)nameToField.get( fieldName );
        if ( f == null ) {
            if ( log.isErrorEnabled() ) {
                log.error( "fieldFromName: unknown field name: " + fieldName );
            }
            throw new LogFormatSchemaException( "unknown field name" );
        }
        return f;
    }

    /**
     * Identity is the format id alone, so this stays consistent with equals, which accepts any
     * LogFormat whose id is equal.
     */
    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals( Object obj ) {

        boolean eq = obj instanceof LogFormat;

        if ( eq ) {
            LogFormat f = (LogFormat)obj;
            eq = id.equals( f.getId() );
        }

        return eq;

    }

    LogAttr addAttr( String id, Datatype type, Set kinds, boolean derived ) {
        // Duplicates are rejected before anything is stored, so attrOrder advances only on
        // success. The post-increment passes the current count, so the first attribute gets index
        // 0 and the second gets 1.
        if ( nameToAttr.containsKey( id ) ) {
            log.fatal( "addAttr: attr already defined: " + id );
            throw new IllegalArgumentException(
                "attr already defined: " + id );
        }
        return addElement(
            attrOrder++, nameToAttr, kindToAttrs, id, type, kinds, derived
        );
    }

    LogField addField( String id, Datatype type, Set kinds ) {
        // Fields use their own counter, so the first field also gets index 0, even if attributes
        // already exist.
        if ( nameToField.containsKey( id ) ) {
            log.fatal( "addField: field already defined: " + id );
            throw new IllegalArgumentException(
                "field already defined: " + id );
        }
        return addElement(
            fieldOrder++, nameToField, kindToFields, id, type, kinds, false
        );
    }

    /**
     * Stores the element under its id and adds it to the set for each kind, creating sets on first
     * use. An empty kinds set leaves the element findable by name but applicable to no kind.
     */
    private LogElementImpl addElement(
            int index, Map nameToElement, Map kindToElements,
            String id, Datatype type, Set kinds, boolean derived ) {
        LogElementImpl e =
            new LogElementImpl(index, id, type, derived);
        nameToElement.put( id, e );
        for ( Iterator i = kinds.iterator(); i.hasNext(); ) {
            FixtureKind k = (FixtureKind)i.next();
            Set s = (Set)kindToElements.get( k );
            if ( s == null ) {
                s = new HashSet();
                kindToElements.put( k, s );
            }
            s.add( e );
        }
        return e;
    }

    private class LogElementImpl implements LogAttr, LogField {

        LogElementImpl( int index, String id, Datatype type, boolean derived ) {
            this.index = index;
            this.id = id;
            this.type = type;
            this.derived = derived;
        }

        public String getId() {
            return id;
        }

        public Datatype getType() {
            return type;
        }

        /**
         * Returns the enclosing instance, which ties the element to the format that created it;
         * applies relies on this.
         */
        public LogFormat getFormat() {
            return LogFormatImpl.this;
        }

        public boolean isDerived() {
            return derived;
        }

        /**
         * Returns other.index - index, so a larger index sorts first. For example, index 0
         * compared with index 2 gives 2, which puts the later-added element ahead. An attribute
         * and a field with the same index compare as 0, and so do elements of different formats
         * with the same index.
         */
        public int compareTo( Object obj ) {

            if ( !(obj instanceof LogElementImpl) ) {
                log.fatal( "LogElementImpl.compareTo: " +
                    "stale element or illegal type" );
                throw new ClassCastException(
                    "stale element or illegal type" );
            }

            LogElementImpl other = (LogElementImpl)obj;

            return other.index - index;

        }

        private String id;
        private Datatype type;
        private int index;
        private boolean derived;

    }

    private LogFormatId id;
    /**
     * Next insertion index for fields and for attributes, both starting at 0.
     */
    private int fieldOrder;
    private int attrOrder;

    /**
     * The TreeMap keeps names sorted, which fixes the iteration order of getAttrs and getFields.
     */
    private Map nameToAttr = new TreeMap(); // name -> LogElementImpl
    private Map kindToAttrs = new HashMap(); // FixtureKind -> Set of LogElementImpl

    private Map nameToField = new TreeMap(); // name -> LogElementImpl
    private Map kindToFields = new HashMap(); // FixtureKind -> Set of LogElementImpl

}
