/*
 * Holds one shared factory instance, which creates a new scalar evaluator on each call.
 */
package com.cyteto.status.maths.scalar;

public abstract class ScalarImplementation {

    private static final ScalarImplementation instance = new ScalarEvaluatorImpl.ScalarImpl();

    public static ScalarImplementation getInstance() {
        return instance;
    }

    public abstract ScalarEvaluator createEvaluator();
}
