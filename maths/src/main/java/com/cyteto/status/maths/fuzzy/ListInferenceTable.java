/*
 * An inference table stored as a two-dimensional array. Rows are indexed by left-set index and
 * columns by right-set index.
 */
package com.cyteto.status.maths.fuzzy;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListInferenceTable extends AbstractInferenceTable {

    private static final Log log = LogFactory.getLog( ListInferenceTable.class );
	private FuzzySet[][] entry;
	
    public ListInferenceTable(
        FuzzySetSystem left,
        FuzzySetSystem right,
        FuzzySetSystem result,
        List entries ) {
		super( left, right, result );

		if( entries == null ) {
			log.fatal( "<init>: null entries" );
			throw new IllegalArgumentException( "null entries" );
		}

		// The array is sized from the two systems, so entries needs at least that many rows and
		// columns. Any extra rows or columns are ignored.
		entry = new FuzzySet[ left.getSets().size() ][ right.getSets().size() ];

		for( int i = 0; i < left.getSets().size(); i++ ) {
			List row = (List)entries.get( i );
			for( int j = 0; j < right.getSets().size(); j++ ) {
				FuzzySet f = (FuzzySet)row.get( j );
				// Every cell must be a set of the result system, so combine only ever returns
				// result sets.
				if( ! f.getSystem().equals( result ) ) {
					log.fatal( "<init>: illegal result fuzzy set" );
					throw new IllegalArgumentException( "illegal result fuzzy set" );
				}
				entry[ i ][ j ] = f;
			}
		}
	}

	public FuzzySet combine( FuzzySet a, FuzzySet b ) {
		if( a == null || b == null ) {
			log.fatal( "combine: null argument" );
			throw new IllegalArgumentException( "null argument" );
		}

		if( ! a.getSystem().equals( getLeftSystem()) || ! b.getSystem().equals( getRightSystem() ) ) {
			log.fatal( "combine: foreign fuzzy sets" );
			throw new IllegalArgumentException( "foreign fuzzy sets" );
		}

		// With 3 left sets and 2 right sets, combining left set 2 with right set 1 returns the set
		// given at entries[2][1].
		return entry[ a.getIndex() ][ b.getIndex() ];
	}
}
