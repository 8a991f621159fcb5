package com.cyteto.status.format.impl.data;

import com.cyteto.status.maths.scalar.ScalarEvalContext;

/**
 * Evaluation context.
 */
public interface RadialCorrelatorContext extends ScalarEvalContext {
  
  
  
}  // RadialCorrelatorContext
