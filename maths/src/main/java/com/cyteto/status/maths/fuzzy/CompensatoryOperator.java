package com.cyteto.status.maths.fuzzy;

/**
    Joins two fuzzy degrees into one.
 */
public interface CompensatoryOperator
{
    /**
     * Combines two degrees into one. The evaluator uses it per pair of sets and to merge degrees
     * landing on the same result set.
     */
    public double join( double x, double y );
}
