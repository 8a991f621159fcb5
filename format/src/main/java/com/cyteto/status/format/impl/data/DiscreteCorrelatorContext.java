package com.cyteto.status.format.impl.data;

import com.cyteto.status.maths.scalar.ScalarEvalContext;

/** A push-down context for applying discrete
* correlators.
*/
public interface DiscreteCorrelatorContext
		extends ScalarEvalContext {

}
