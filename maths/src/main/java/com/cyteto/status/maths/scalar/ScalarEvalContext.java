/*
 * Supplies the numeric value for a tag.
 */
package com.cyteto.status.maths.scalar;

public interface ScalarEvalContext {

    double eval( String tag );
}
