/*
 * Builds a fixed, read-only list of fuzzy sets numbered from zero. Each set holds a back-reference
 * to the system that created it.
 */
package com.cyteto.status.maths.fuzzy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FuzzySetSystem {

    private static final Log log = LogFactory.getLog( FuzzySetSystem.class );

    private List sets;

    public FuzzySetSystem( int elCount ) {
        if( elCount < 0 ) {
            log.fatal( "<init>: invalid element count: " + elCount );
            throw new IllegalArgumentException( "invalid element count: " + elCount );
        }

        // For elCount 3 this creates sets with indices 0, 1 and 2, each pointing at this system;
        // elCount 0 gives an empty list.
        List l = new ArrayList( elCount );
        for( int i = 0; i < elCount; i++ ) {
            l.add( new FuzzySet( this, i ) );
        }
        // Wrapping the list stops callers from adding or removing sets through getSets.
        sets = Collections.unmodifiableList( l );
    }

    public List getSets() {
        return sets;
    }
}
