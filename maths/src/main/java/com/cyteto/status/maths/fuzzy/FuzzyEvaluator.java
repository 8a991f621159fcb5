package com.cyteto.status.maths.fuzzy;

/**
 * {@link FuzzyEvaluator} implementations compute the final result of
 * some fuzzy expression to the scope of {@link FuzzyEvalContext}s.</p>
 *
 * <p>The fuzzy events hold their native parameter scope.
 * The evaluation context applies the translation of the
 * native scope of the variables for evaluation.</p>
 *
 */
public interface FuzzyEvaluator
{

    /**
     * Adds a context to the evaluator. A context is a map
     * that provides variable scheme for evaluation. Only one
     * context of each class is allowed.
     *
     * <p>There is no determined order of contexts given by application
     * or invocation order.</p>
     *
     * @param ctx Context.
     */
    public void addContext( FuzzyEvalContext ctx );


    /**
     * Clears all added contexts.
     */
    public void clearContext();


    /**
     * Evaluates a fuzzy expression to the present set
     * of contexts.
     *
     * @param expr Expression to evaluate.
     * @return Value for that expression.
     */
    public FuzzyValue eval( FuzzyExpr expr );
}
