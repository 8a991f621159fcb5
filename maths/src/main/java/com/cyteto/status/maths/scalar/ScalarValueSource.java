/*
 * A scalar leaf naming a space class and a tag.
 */
package com.cyteto.status.maths.scalar;

public interface ScalarValueSource extends ScalarExpr {

    Class getSpace();
    String getTag();
}
