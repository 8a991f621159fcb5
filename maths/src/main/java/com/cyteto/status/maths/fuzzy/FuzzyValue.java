/*
 * A value's membership degrees over the fuzzy sets of one system.
 */
package com.cyteto.status.maths.fuzzy;

public interface FuzzyValue {

    FuzzySetSystem getSystem();

    double getValue();
    double getDegree( FuzzySet set );
}
