package com.cyteto.status.maths.fuzzy;

/**
 *  Provides key/value pairs for fuzzy expressions.
 *  
 */
public interface FuzzyEvalContext
{

    /**
     * The key is the tag of a FuzzyValueSource whose space names this context's class.
     */
    public double eval( String key );

}
