package com.cyteto.status.maths.spline;

/**
 *
 * Factory for alternative implementations of spline processors.
 *
 */
public abstract class SplineImplementation {

    public static SplineImplementation getInstance() {
        return instance;
    }

    /**
     *
     * A default spline processor
     *
     */
    public abstract SplineProcessor createProcessor();

    /**
     * One shared factory built at class initialization; getInstance always returns this object.
     */
    private static final SplineImplementation instance = new SplineProcImpl.Implementation(); 
}
