/*
 * Evaluates scalar expressions against registered contexts.
 */
package com.cyteto.status.maths.scalar;

public interface ScalarEvaluator {

	void addContext( ScalarEvalContext c );

	void clearContext();

	double eval( ScalarExpr expr );
}
