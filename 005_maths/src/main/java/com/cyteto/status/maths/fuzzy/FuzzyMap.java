package com.cyteto.status.maths.fuzzy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
    This class provides a various fuzzification maps for
    numeric values. Fyuzzify maps are provided
    for each fuzzy set system.
 */
public class FuzzyMap
{

    private static final Log log = LogFactory.getLog( FuzzyMap.class );
    
    private FuzzySetSystem system;
    private double min;
    private double max;
    private List kinks;                         // with double's
    private double weightedMin;
    private double weightedMax;

    
    /**
        @param system Fuzzy system.
        @param min Lower bound.
        @param max Upper bound.
        @param kinks Vector with locations of kinks, all
            having to lie within the open definition interval (min,max)
            in ascending order.
        @exception IllegalArgumentException Illegal map arguments.
     */
    public FuzzyMap( FuzzySetSystem system, double min,
            double max, List kinks )
    {
        if ( ( system == null ) || ( kinks == null ) )
        {
            log.fatal( "<init>: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        if ( max <= min )
        {
            log.fatal( "<init>: null definition set" );
            throw new IllegalArgumentException( "null definition set" );
        }

        // One kink per set: kink i is where set i reaches full membership.
        if ( kinks.size() != system.getSets().size() )
        {
            log.fatal( "<init>: illegal number of kink locations" );
            throw new IllegalArgumentException( "illegal number of "
                + "kink locations" );
        }

        // Starting at min makes the first kink lie strictly above min.
        double x = min;
        Iterator i = kinks.iterator();

        while ( i.hasNext() )
        {
            Double d = ( Double )i.next();
            
            // Strict comparison: equal neighbouring kinks are rejected as well as descending ones.
            if ( d <= x )
            {
                log.fatal( "<init>: kink locations not monotonous" );
                throw new IllegalArgumentException( "kink locations not monotonous" );
            }
                        
            x = d;
        }

        // The last kink must lie strictly below max, so every kink is inside the open interval
        // (min, max).
        if ( max <= x )
        {
            log.fatal( "<init>: kink locations beyond range" );
            throw new IllegalArgumentException( "kink locations beyond range" );
        }

        this.system = system;
        this.min  = min;
        this.max  = max;

        // Copied and wrapped, so later changes to the caller's list do not affect this map.
        List l = new ArrayList( kinks.size() );
        l.addAll( kinks );
        this.kinks = Collections.unmodifiableList( l );
        setUp();
    }


    /**
        @return System.
     */
    public FuzzySetSystem getSystem()
    {
        return system;
    }
    
    
    /**
        @return Lower bound of the definition (array of x-axis).
     */
    public double getMin()
    {
        return min;
    }

    
    /**
        @return Upper bound of the defininition (array of x-axis).
     */
    public double getMax()
    {
        return max;
    }
    

    /**
        Gets the kink vector.
         
        @return Kink locations vector.
    */
    public List getKinks()
    {
        return kinks;
    }


    /**
        Gets the weighted minimum.

        @return Weighted minimum.
    */
    public double getWeightedMin()
    {
        return weightedMin;
    }


    /**
        Gets the weighted maximum.

        @return Weighted maximum.
    */
    public double getWeightedMax()
    {
        return weightedMax;
    }
    
    
    /**
     * The weighted bounds are the centroids of the two shoulder sets at the ends of the range.
     */
    private void setUp()
    {
        if ( kinks.size() == 0 )
        {
            weightedMin = weightedMax = 0.5 * ( min + max );
        }
        else
        {
            Double x1 = ( Double )kinks.get( 0 );
            Double x2 = ( Double )kinks.get( 1 );
            weightedMin = leftShoulderCenter( min, x1.doubleValue(), x2.doubleValue() );

            int n = kinks.size();
            x1 = ( Double )kinks.get( n - 1 );
            x2 = ( Double )kinks.get( n - 2 );
            // The right shoulder reuses the left formula mirrored. Passing max and the last two
            // kinks gives negative widths, which cancel. For max 10 with kinks 8 and 6 this gives
            // 8.444, the mirror of 1.556.
            weightedMax = leftShoulderCenter( max, x1.doubleValue(), x2.doubleValue() );
        }
    }


    // rectangular/triangular

    private double leftShoulderCenter( double x0, double x1, double x2 )
    {
        // Centroid of a rectangle from x0 to x1 (height 1) plus a triangle from x1 to x2 (area
        // half its width). For example, x0=0, x1=2, x2=4 gives wr=2, wt=1, cr=1, ct=8/3, so the
        // result is (2 + 8/3) / 3 = 1.556.
        double wr = x1 - x0;
        double wt = 0.5 * ( x2 - x1 );
        double cr = 0.5 * ( x0 + x1 );
        double ct = ( 2.0 * x1 + x2 ) / 3.0;
        return ( wr * cr + wt * ct ) / ( wr + wt );
    }
}
