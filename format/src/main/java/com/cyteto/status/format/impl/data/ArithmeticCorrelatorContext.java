package com.cyteto.status.format.impl.data;

import com.cyteto.status.maths.scalar.ScalarEvalContext;

/** A push-down context for applying arithmetic correlators.
*/
public interface ArithmeticCorrelatorContext
        extends ScalarEvalContext { }
