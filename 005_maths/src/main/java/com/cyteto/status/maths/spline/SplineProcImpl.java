package com.cyteto.status.maths.spline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SplineProcImpl implements SplineProcessor {

    private static final Log log = LogFactory.getLog( SplineProcImpl.class);

    /*
     * Interpolate linearly between the kinks enclosing x.
     * Yields NaN outside the domain of the spline.
     *
     */
    public double eval( Spline spline, double x) {
        if (spline == null) {
            log.fatal( "eval: null spline");
            throw new IllegalArgumentException( "null spline");
        }
        if (Double.isNaN( x)) {
            log.warn( "eval: argument not a number");
        }

        double y = Double.NaN;
        Spline.Point left = null;
        Spline.Point right = null;
        {
            List l = spline.getKinks();
            Iterator i = l.iterator();
            // left ends as the last kink with abscissa <= x, and right as the next kink with
            // abscissa >= x; the loop stops once right is set. At a kink, right is that kink and
            // lambda is 1. Below the first kink, above the last, or for NaN, one of them stays
            // null and y stays NaN.
            while (right==null && i.hasNext()) {
                Spline.Point p = (Spline.Point)i.next();
                if (x <= p.getX() && left != null) {
                    right = p;
                }
                if (p.getX() <= x && right == null) {
                    left = p;
                }
            }
        }
        if (left != null && right != null) {
            // Kinks (0,0) and (2,4) at x = 0.5 give lambda 0.25 and y 1.
            double lambda = (x - left.getX()) / (right.getX() - left.getX());
            y = (1 - lambda) * left.getY() + lambda * right.getY();
        }

        if (Double.isNaN( y)) {
            log.warn( "eval: result not a number: x: "+x);
        }
        return y;
    }

    /**
     *
     * Integral over the whole domain
     *
     */
    public double zeroMoment( Spline spline) {
        if (spline == null) {
            log.fatal( "zeroMoment: null argument");
            throw new IllegalArgumentException( "null argument");
        }

        Spline.Point last = null;
        double y = 0;
        Iterator i = spline.getKinks().iterator();
        while (i.hasNext()) {
            Spline.Point p = (Spline.Point)i.next();
            if (last != null) {
                // The trapezoid rule is exact for linear pieces: (0,0),(2,4) gives .5*4*2 = 4.
                y += .5 * (last.getY() + p.getY()) *
                       (p.getX() - last.getX());
            }
            last = p;
        }
        
        return y;
    }

    public Spline max( Spline spline1, Spline spline2) {
        if (spline1 == null || spline2 == null) {
            log.fatal( "max: null argument");
            throw new IllegalArgumentException( "null argument");
        }
        if (!equalRange( spline1, spline2)) {
            log.fatal( "max: incompatible domains");
            throw new IllegalArgumentException( "incompatible domains");
        }

        SplineMaximum m = new SplineMaximum();
        Spline max
            = m.max( spline1, spline2, new Comparator() {
                public int compare( Object left, Object right) {
                    Double l = (Double)left;
                    Double r = (Double)right;
                    return l.compareTo( r);
                }
            });

        return max;
    }

    /**
     *
     * Find minimum of two splines by finding the max with a reversed comparator.
     *
     */
    public Spline min( Spline spline1, Spline spline2) {
        if (spline1 == null || spline2 == null) {
            log.fatal( "max: null argument");
            throw new IllegalArgumentException( "null argument");
        }
        if (!equalRange( spline1, spline2)) {
            log.fatal( "max: incompatible domains");
            throw new IllegalArgumentException( "incompatible domains");
        }

        SplineMaximum m = new SplineMaximum();
        Spline max
            = m.max( spline1, spline2, new Comparator() {
                public int compare( Object left, Object right) {
                    Double l = (Double)left;
                    Double r = (Double)right;
                    // The reversed order makes SplineMaximum keep the smaller value, so the result
                    // is the pointwise minimum.
                    return -l.compareTo( r);
                }
            });

        return max;
    }

    /**
     *
     * Get the first moment of a spline.
     *
     */
    public double firstMoment( Spline spline) {
        if (spline == null) {
            log.fatal( "firstMoment: null argument");
            throw new IllegalArgumentException( "null argument");
        }

        Spline.Point last = null;
        double moment = 0;
        Iterator i = spline.getKinks().iterator();
        while (i.hasNext()) {
            Spline.Point p = (Spline.Point)i.next();
            if (last != null) {
                double dx = p.getX() - last.getX();
                double dy = p.getY() - last.getY();
                double x2 = last.getX() + p.getX();
                double y2 = last.getY() + p.getY();
                // This is the exact integral of x*f(x) over one linear piece. For example
                // (0,0),(2,4) gives 2*(2*4/12 + 2*4/4) = 16/3, the integral of 2x*x from 0 to 2.
                moment += dx * (dx*dy/12.0 + x2*y2/4.0);
            }
            last = p;
        }

        return moment;
    }

    private boolean equalRange( Spline s, Spline t) {
        List k = s.getKinks();
        Spline.Point p1 = (Spline.Point)k.get(0);
        Spline.Point p2 = (Spline.Point)k.get(k.size() - 1);
        List l = t.getKinks();
        Spline.Point q1 = (Spline.Point)l.get(0);
        Spline.Point q2 = (Spline.Point)l.get(l.size() - 1);
        // Abscissae are compared exactly; calcMax stops only because both splines end at the same
        // x.
        return p1.getX() == q1.getX() && p2.getX() == q2.getX();
    }

    private double interpolate( Spline s, int i, double x) {
        Spline.Point p = (Spline.Point)s.getKinks().get( i);
        Spline.Point q = (Spline.Point)s.getKinks().get( i+1);
        // Segment i runs from kink i to kink i+1, so i must be below the last index.
        double lambda = (x - p.getX()) / (q.getX() - p.getX());
        return (1.0 - lambda) * p.getY() + lambda * q.getY();
    }

    private double findCrossing( Spline s, int i, Spline t, int j) {
        Spline.Point p1 = (Spline.Point)s.getKinks().get( i);
        Spline.Point p2 = (Spline.Point)s.getKinks().get( i+1);
        Spline.Point q1 = (Spline.Point)t.getKinks().get( j);
        Spline.Point q2 = (Spline.Point)t.getKinks().get( j+1);
        double xp = p1.getX();
        double yp = p1.getY();
        double xq = q1.getX();
        double yq = q1.getY();
        double dxp = p2.getX() - p1.getX();
        double dyp = p2.getY() - p1.getY();
        double dxq = q2.getX() - q1.getX();
        double dyq = q2.getY() - q1.getY();
        double alp = dyp / dxp;
        double alq = dyq / dxq;
        // This is where the lines through the two segments meet, from solving yp + alp*(x-xp) = yq
        // + alq*(x-xq). Segments (0,0)-(2,2) and (0,2)-(2,0) give xc = 1. Parallel segments give
        // an infinite or NaN xc, which calcMax never treats as inside a piece.
        double xc = (alp*xp - alq*xq - (yp-yq)) / (alp-alq);
        return xc;
    }

    private class SplineMaximum {

        /**
         * Builds the pointwise maximum under comp. p is the pending kink not yet in maxPoints, u
         * the spline it came from and k its segment index there.
         */
        Spline max( Spline s, Spline t, Comparator c) {
            this.s = s;
            this.t = t;
            this.comp = c;
            this.k = 0;
            this.j = 0;
            this.i = 0;
            maxPoints = new ArrayList();
            Spline.Point p = (Spline.Point)s.getKinks().get( i);
            Spline.Point q = (Spline.Point)t.getKinks().get( j);
            double pv = p.getY();
            double qv = q.getY();
            // Starts with the left end of the spline that is greater there under comp; on a tie,
            // s.
            if (comp.compare( new Double( pv), new Double( qv)) < 0) {
                u = t;
                Spline.Point r = q;
                {
                    maxPoints.add( r);
                    this.p = r;
                }
            } else {
                u = s;
                Spline.Point r = p;
                {
                    maxPoints.add( r);
                    this.p = r;
                }
            }
            x1 = p.getX();
            xc = findCrossing( s, 0, t, 0);
            Spline.Point p2 = (Spline.Point)s.getKinks().get( s.getKinks().size()-1);
            xMax = p2.getX();
            calcMax();

            {
                // Commit the last pending point, the right end at xMax.
                maxPoints.add( this.p);
            }
            return new Spline( maxPoints);
        }

        private void addSegment( double x2) {
            if (log.isTraceEnabled()) {
                log.trace( "addSegment: enter: x2: "+x2);
            }
            // No crossing lies strictly inside (x1, x2), so the value at the midpoint decides the
            // winner for the whole piece.
            double ys = interpolate( s, i, .5*(x1 + x2));
            double yt = interpolate( t, j, .5*(x1 + x2));
            Spline v;
            int l;
            if (comp.compare( new Double( ys), new Double( yt)) < 0) {
                v = t;
                l = j;
            } else {
                v = s;
                l = i;
            }
            double y2 = interpolate( v, l, x2);
            Spline.Point p2 = new Spline.Point( x2, y2);
            {
                lab: {
                // While the same segment of the same spline keeps winning, the pending point lies
                // on a straight stretch and is dropped. It is committed only when the winning
                // spline or its segment changes.
                if (u == v) {
                    if (l == k) {
                        break lab;
                    }
                }
                {
                    maxPoints.add( p);
                }                    
                } // lab
            }
            p = p2;
            u = v;
            k = l;
            log.trace( "addSegment: exit");
        }

        private void calcMax() {
            log.trace( "calcMax: enter");
		
            while (x1 < xMax) {
                Spline.Point p1 = (Spline.Point)s.getKinks().get( i+1);
                Spline.Point p2 = (Spline.Point)t.getKinks().get( j+1);
                double x2;
                Spline v;
                // Advance to the nearer next kink of either spline. When both have a kink at the
                // same x, only j moves here; the next pass handles a zero-length piece at that x
                // and then moves i.
                if (p1.getX() < p2.getX()) {
                    x2 = p1.getX();
                    v = s;
                } else {
                    x2 = p2.getX();
                    v = t;
                }

                if (log.isDebugEnabled()) {
                    log.debug( "calcMax: i: "+i
                               +", j: "+j
                               +", x1: "+x1
                               +", x2: "+x2
                               +", xc: "+xc);
                }

                // Split at a crossing strictly inside the piece without advancing the indices. x1
                // then equals xc, so the next pass moves on to x2.
                if (x1 < xc && xc < x2) {
                    addSegment( xc);
                    x1 = xc;
                } else {
                    addSegment( x2);
                    x1 = x2;
                    if (v == s) {
                        ++i;
                    } else {
                        ++j;
                    }
                    // At xMax, i and j point at the last kinks, and findCrossing would read past
                    // the lists.
                    if (x1 < xMax) {
                        xc = findCrossing( s, i, t, j);
                    }
                }
            }
            log.trace( "calcMax: exit");
        }

        private Spline s;
        private Spline t;
        private Spline u;
        private List maxPoints;
        private Spline.Point p;
        private Comparator comp;
        private int i, j, k;
        private double x1;
        private double xc;
        private double xMax;
    }

    static class Implementation extends SplineImplementation {
        public SplineProcessor createProcessor() {
            return new SplineProcImpl();
        }
    }
}
