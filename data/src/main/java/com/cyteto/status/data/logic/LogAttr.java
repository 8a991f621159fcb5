/*
 * Named, typed attribute of one LogFormat, comparable, with a derived flag.
 */
package com.cyteto.status.data.logic;

import com.cyteto.status.common.Datatype;

public interface LogAttr extends Comparable {

    String getId();
    Datatype getType();
    LogFormat getFormat();
    boolean isDerived();

}
