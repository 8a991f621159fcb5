package com.cyteto.status.maths.fuzzy;

import com.cyteto.status.maths.scalar.ScalarEvaluator;

/**
 * Entry point of the fuzzy package. {@link FuzzyImplementation} creates {@link FuzzyEvaluator}
 * instances for use in applications.</p>
 *
 */
public abstract class FuzzyImplementation
{

    /**
     * Created eagerly when the class loads. Every caller of getInstance shares this one factory.
     */
    private static final FuzzyImplementation instance = new FuzzyEvaluatorImpl.FuzzyImpl();


    public static FuzzyImplementation getInstance()
    {
        return instance;
    }


    public abstract FuzzyEvaluator createEvaluator( ScalarEvaluator scalarEvaluator );


}
