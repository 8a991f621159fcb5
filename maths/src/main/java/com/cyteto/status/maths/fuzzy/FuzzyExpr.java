package com.cyteto.status.maths.fuzzy;

/**
 * Provides information of an expression that evaluates
 * a fuzzy value. The fuzzification map is part of
 * each expression implemenentation.<p>
 *
 */
public interface FuzzyExpr
{

    /**
     * Gets the fuzzification map to use for the result.
     *
     * @return map
     */
    public FuzzyMap getMap();

    /**
     * Applies an operation to this expression.
     */
    public void apply( FuzzyExprOperation op );
}
