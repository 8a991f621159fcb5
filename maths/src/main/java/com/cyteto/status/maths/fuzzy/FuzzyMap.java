/*
 * Describes how crisp values in [min, max] map onto the n sets of a fuzzy set system: 2(n-1)
 * non-decreasing kink positions shape the membership curves, and one boolean flag is kept per
 * kink. The constructor checks both lists and copies them into unmodifiable ones, then precomputes
 * weighted min and max as the centroids of the two outer shoulder shapes. FuzzyEvaluatorImpl
 * builds its membership splines from these kinks and flags.
 */
package com.cyteto.status.maths.fuzzy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FuzzyMap {

    private static final Log log = LogFactory.getLog(FuzzyMap.class);
    private FuzzySetSystem system;

    private double min, max;

    /* Parametrizes the kinks, which builds the function, aka spline, aka curve. */
    private List kinks;
    /* Marks if spline bounds are hermitian or not. */
    private List bounds;

    private double weightedMin, weightedMax;

    /**
     * Constructor.
     *
     * @param    bounds               if equal to null, all bounds are considered
     *                                hermitian (true)
     */
    public FuzzyMap( FuzzySetSystem system,
                     double min,
                     double max,
                     List kinks,
                     List bounds ) {

        if ( system == null || kinks == null ) {
            log.fatal( "<init>: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        if ( max <= min ) {
            log.fatal( "<init>: null definition set" );
            throw new IllegalArgumentException( "null definition set" );
        }

        // Each boundary between neighbouring sets needs two kinks, so three sets need (3 - 1) * 2
        // = 4 kinks, and a single set needs none.
        if ( kinks.size() != ( system.getSets().size() - 1 ) * 2 ) {
            log.fatal( "<init>: illegal number of kink locations" + kinks.size() + " " + ( ( system.getSets().size() - 1 ) * 2 ) );
            throw new IllegalArgumentException( "illegal number of kink locations" );
        }

        if ( bounds != null && bounds.size() != kinks.size() ) {
            log.fatal( "<init>: illegal number of bounds locations (should be equal to number of kinks)" );
            throw new IllegalArgumentException( "illegal number of bound locations" );
        }

		// check if kinks are monotonous
		double last = min;
		// Kinks must be non-decreasing and start at or above min, and equal neighbours are
		// allowed; an element that is not a Double fails at the cast, and a null fails when
		// unboxed.
		for ( Iterator i=kinks.iterator(); i.hasNext(); ) {
			Double x=(Double)i.next();
			if ( x < last ) {
                log.fatal( "<init>: kink locations not monotonous" );
                throw new IllegalArgumentException( "kink locations not monotonous" );
			}
			last = x;
		}

        // The last kink must lie strictly below max; with no kinks, last is still min, which the
        // earlier check already keeps below max.
        if ( max <= last ) {
            log.fatal( "<init>: kink locations beyond range" );
            throw new IllegalArgumentException( "kink locations beyond range" );
        }

        this.system = system;
        this.min = min;
        this.max = max;

        /* copy kinks */
        List trustedKinks = new ArrayList( kinks.size() );
        trustedKinks.addAll( kinks );

        this.kinks = Collections.unmodifiableList( trustedKinks );

        // Without a bounds list every kink gets the flag true, and 2n - 2 entries matches the kink
        // count.
        List trustedBounds = new ArrayList( kinks.size()/2 );
        if ( bounds == null ) // all bounds hermitian
            for ( int j=0; j < 2 * system.getSets().size() - 2; j++ )
                trustedBounds.add( new Boolean( true ) );
        else // add all bounds
            trustedBounds.addAll( bounds );
        this.bounds = Collections.unmodifiableList( trustedBounds );

        setUp();
    }

    public FuzzySetSystem getSystem() {
        return system;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public List getKinks() {
        return kinks;
    }

    public List getBounds() {
        return bounds;
    }

    public boolean getBound( int i ) {
        if ( i<0 || i >= bounds.size() ) {
            String msg = "map: getBound: index out of range";
            log.fatal( msg );
            throw new IndexOutOfBoundsException( msg );
        }
        return ((Boolean)bounds.get( i )).booleanValue();
    }

    /**
     * Gets weightedMin
     *
     * @return   weightedMin
     */
    public double getWeightedMin() {
        return weightedMin;
    }

    public double getWeightedMax() {
        return weightedMax;
    }

    private void setUp() {

        if ( kinks.size() == 0 ) {

            // A single set has no kinks, so both weighted ends are the midpoint, for example 5 for
            // [0, 10].
            weightedMin = weightedMax = 0.5 * ( min + max );

        } else {

        // compute weighted min/max using the center of gravity of the sets
        // between the left margin and its neighbour

        // right shoulder is symetric
        Double kink0 = ( Double )kinks.get( 0 );
        Double kink1 = ( Double )kinks.get( 1 );

        weightedMin = leftShoulderCenter( min, kink0.doubleValue(), kink1.doubleValue() );

        int s = kinks.size();
        Double kink2 = ( Double )kinks.get( s-1 );
        Double kink3 = ( Double )kinks.get( s-2 );

        // The right shoulder reuses the left formula starting from max, the last kink and the
        // second-last; the mirrored widths come out negative, but their signs cancel in the ratio.
        weightedMax = leftShoulderCenter( max, kink2.doubleValue(), kink3.doubleValue() );

        }
    }

    /* Handy method to calculate weighted shoulder centers. */
    private double leftShoulderCenter( double x0, double x1, double x2 ) {

        // Takes the centroid of a unit-height rectangle from x0 to x1 (area h1, centre c1) joined
        // to a triangle from x1 to x2 (area h2, centre one third along). For 0, 2, 4 this gives
        // (2*1 + 1*8/3) / 3 = 14/9, about 1.56, and for 10, 8, 6 it gives the mirror value 76/9.
        double h1 = x1 - x0;
        double h2 = 0.5 * (x2 - x1);

        double c1 = 0.5 * (x0+x1);
        double c2 = ( 2 * x1 + x2 ) / 3.0;

        return ( h1 * c1 + h2 * c2 ) / (h1 + h2);
    }

}
