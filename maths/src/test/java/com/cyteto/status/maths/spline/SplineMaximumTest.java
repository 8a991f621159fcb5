package com.cyteto.status.maths.spline;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Maximum and minimum of two crossing splines on a range that does not start at 0.
 */
public class SplineMaximumTest {

    private static Spline line( double y1, double y2 ) {
        return Spline.createSplineFromPoints( Arrays.asList( new Spline.Point[] {
            new Spline.Point( 1, y1 ), new Spline.Point( 11, y2 ) } ) );
    }

    @Test
    public void maxAndMinSplitAtTheCrossing() {
        SplineProcessor p = SplineImplementation.getInstance().createProcessor();
        Spline up = line( 0, 10 ), down = line( 10, 0 );

        Spline max = p.max( up, down );
        assertEquals( 8, p.eval( max, 3 ), 1e-9 );
        assertEquals( 5, p.eval( max, 6 ), 1e-9 );
        assertEquals( 8, p.eval( max, 9 ), 1e-9 );
        assertEquals( 75, p.zeroMoment( max ), 1e-9 );

        Spline min = p.min( up, down );
        assertEquals( 2, p.eval( min, 3 ), 1e-9 );
        assertEquals( 2, p.eval( min, 9 ), 1e-9 );
        assertEquals( 25, p.zeroMoment( min ), 1e-9 );
    }

    /**
     * Two shoulders clipped at a degree each, then joined by max, as a fuzzy inference does.
     */
    @Test( timeout = 10000 )
    public void maxOfClippedShoulders() {
        SplineProcessor p = SplineImplementation.getInstance().createProcessor();
        Spline left = Spline.createSplineFromPoints( Arrays.asList( new Spline.Point[] {
            new Spline.Point( 0, 1 ), new Spline.Point( 1, 1 ), new Spline.Point( 2, 0 ), new Spline.Point( 10, 0 ) } ) );
        Spline right = Spline.createSplineFromPoints( Arrays.asList( new Spline.Point[] {
            new Spline.Point( 0, 0 ), new Spline.Point( 1, 0 ), new Spline.Point( 2, 1 ), new Spline.Point( 10, 1 ) } ) );

        // equal degrees: the result stays at 0.1 where the left plateau ends
        Spline even = p.max( p.min( left, Spline.createConstantSpline( 0, 10, 0.1 ) ),
                             p.min( right, Spline.createConstantSpline( 0, 10, 0.1 ) ) );
        assertEquals( 0.1, p.eval( even, 1.95 ), 1e-9 );

        // 0.4 and 0.6: the rising edge passes the left plateau at 1.4
        Spline uneven = p.max( p.min( left, Spline.createConstantSpline( 0, 10, 0.4 ) ),
                               p.min( right, Spline.createConstantSpline( 0, 10, 0.6 ) ) );
        assertEquals( 0.5, p.eval( uneven, 1.5 ), 1e-9 );
    }
}
