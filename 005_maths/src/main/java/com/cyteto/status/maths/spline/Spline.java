package com.cyteto.status.maths.spline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Class for splines, i.e. piecewise linear continuous functions.
 * Splines are values and thus immutable.
 *
 */
public class Spline {

    private static final Log log = LogFactory.getLog( Spline.class);

    private List points;

    /**
     * Takes the list as given, so callers must pass kinks sorted by strictly increasing x. The
     * unmodifiable wrapper is a view, not a copy, so callers must not change the list afterwards.
     */
    Spline( List points) {
        this.points = Collections.unmodifiableList( points);
    }

    /**
     *
     * Create a constant spline with a given positive range [a, b] and a range value.
     *
     */
    public static Spline createConstantSpline( double a, double b, double y) {
        // Written as a negation so that NaN bounds are rejected as well as a >= b.
        if (!(a < b)) {
            log.fatal( "createConstantSpline: null range");
            throw new IllegalArgumentException( "null range");
        }
        List p = new ArrayList();
        p.add( new Point( a, y));
        p.add( new Point( b, y));
        return new Spline( p);
    }

    /**
     *
     * This is the general factory method for splines
     *
     */
    public static Spline createSpline( Collection points) {
        if (points == null) {
            log.fatal( "createSpline: null arguments");
            throw new IllegalArgumentException( "null arguments");
        }
        if (points.size() < 2) {
            log.fatal( "createSpline: too few points");
            throw new IllegalArgumentException( "too few points");
        }

        // Keying by x sorts the kinks and collapses any two with the same abscissa, even identical
        // points; the size check below detects this. For example (2,1),(0,0),(2,5) leaves two
        // entries for three points and is rejected.
        SortedMap m = new TreeMap();
        {
            Iterator i = points.iterator();
            while (i.hasNext()) {
                Point p = (Point)i.next();
                m.put( new Double( p.getX()), p);
            }
        }		
        if (m.size() != points.size()) {
            log.fatal( "createSpline: kinks not unique");
            throw new IllegalArgumentException( "kinks not unique");
        }
        List l = new ArrayList();
        l.addAll( m.values());
        return new Spline( l);
    }

    /**
     *
     * A sorted list of points.
     * Abscissa values fill a closed range and are unique.
     * The abscissa range of any two splines used in binary spline operations
     * (@c min, @c max) has to be equal.
     *
     */
    public List getKinks() {
        return points;
    }

    /**
     *
     * A point in a plane, nothing more.
     *
     */
    public static class Point {

        private double x;
        private double y;

        public Point( double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public int hashCode() {
            return (new Double( x)).hashCode() ^ (new Double( y)).hashCode();
        }

        public boolean equals( Object o) {
            boolean eq = (o instanceof Point);
            if (eq) {
                Point p = (Point)o;
                eq = p.x == x && p.y == y;
            }
            return eq;
        }
    }
}
