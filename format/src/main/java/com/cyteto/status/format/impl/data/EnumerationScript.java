/*
 * Read-only view of an enumeration: its datatype, its enumerators and the enumeration it
 * constrains, or itself.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

import java.util.List;

public interface EnumerationScript {

    public Datatype getType();
    
    public List getValues();

    public EnumerationScript getBase();

}
