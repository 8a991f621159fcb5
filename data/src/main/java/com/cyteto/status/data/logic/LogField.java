/*
 * Named, typed field of one LogFormat, comparable with other elements.
 */
package com.cyteto.status.data.logic;

import com.cyteto.status.common.Datatype;

public interface LogField extends Comparable {

    String getId();
    Datatype getType();
    LogFormat getFormat();

}
