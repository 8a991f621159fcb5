package com.cyteto.status.maths.spline;

/**
 *
 * Operations on splines
 *
 */
public interface SplineProcessor {

    /**
     *
     * Evaluation of a spline function at x
     *
     */
    double eval( Spline s, double x);

    /**
     *
     * Integral
     *
     */
    double zeroMoment( Spline s);

    /**
     *
     * First moment, i.e. the integral of x times the spline
     *
     */
    double firstMoment( Spline s);

    /**
     *
     * Two splines to one spline of maximum values
     *
     */
    Spline max( Spline s1, Spline s2);

    /**
     *
     * Two splines to one spline of minimum values
     *
     */
    Spline min( Spline s1, Spline s2);
}
