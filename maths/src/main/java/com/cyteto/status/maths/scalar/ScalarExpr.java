/*
 * Marker type for scalar expressions.
 */
package com.cyteto.status.maths.scalar;

public interface ScalarExpr {
}
