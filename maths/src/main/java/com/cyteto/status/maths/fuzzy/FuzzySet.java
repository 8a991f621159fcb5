/*
 * Identifies one fuzzy set by the system that owns it and its index in that system. Two sets are
 * equal only when both the system and the index match. FuzzySetSystem defines no equals, so
 * systems compare by identity.
 */
package com.cyteto.status.maths.fuzzy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FuzzySet {

    private static final Log log = LogFactory.getLog( FuzzySet.class );

    private int index;

    private FuzzySetSystem system;

    public FuzzySet( FuzzySetSystem system, int index ) {
        if( system == null ) {
            log.fatal( "<init>: null system" );
            throw new IllegalArgumentException( "null system" );
        }

        this.system = system;
        this.index = index;
    }

    public FuzzySetSystem getSystem() {
        return system;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Combines the same two fields that equals compares, so equal sets always get equal hash
     * codes.
     */
    public int hashCode() {
        return system.hashCode() ^ index;
    }

    public boolean equals( Object obj ) {
        boolean eq = obj instanceof FuzzySet;
        if( eq ) {
            FuzzySet f = (FuzzySet)obj;
            eq = f.system.equals( system ) && f.index == index;
        }
        return eq;
    }
}
