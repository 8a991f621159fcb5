/*
 * Turns sewer properties into scalar value sources and builds scalar evaluation contexts for given
 * fixtures.
 */
package com.cyteto.status.data.base;

import com.cyteto.status.maths.scalar.ScalarEvalContext;
import com.cyteto.status.maths.scalar.ScalarValueSource;

/**
 * Manager functions for fixtures
 */
public interface FixtureManager {

    ScalarValueSource createVariable( SewerProperty sewerProperty );

    ScalarEvalContext createEvalContext( Fixture fixture );

}
