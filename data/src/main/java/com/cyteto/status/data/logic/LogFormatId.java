/*
 * Value object naming a log format. Equality and hash code both come from the name string alone,
 * so two separately built ids with the same name are interchangeable as map keys.
 */
package com.cyteto.status.data.logic;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Identifies a log format by name. Does not carry a complete format description.
 */
public class LogFormatId {

    private static final Log log = LogFactory.getLog( LogFormatId.class );

    public LogFormatId( String name ) {
        // Rejected here because hashCode, equals and toString all dereference the name without
        // checks.
        if ( name == null ) {
            log.fatal( "<init>: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }
        this.name = name;
    }

    public String toString() {
        return name;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public boolean equals( Object obj ) {

        boolean eq = obj instanceof LogFormatId;

        if ( eq ) {
            LogFormatId other = (LogFormatId)obj;
            eq = other.name.equals( name );
        }

        return eq;

    }

    private String name;

}
