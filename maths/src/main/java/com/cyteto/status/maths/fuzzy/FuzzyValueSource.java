/*
 * A fuzzy expression leaf that names a space class and a tag.
 */
package com.cyteto.status.maths.fuzzy;

public interface FuzzyValueSource extends FuzzyExpr {

    Class getSpace();
    String getTag();
}
