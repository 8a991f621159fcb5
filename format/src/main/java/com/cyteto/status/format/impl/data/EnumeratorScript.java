/*
 * One enumeration member: its owning enumeration, display name and a test of whether a value
 * matches.
 */
package com.cyteto.status.format.impl.data;

public interface EnumeratorScript {

    public EnumerationScript getEnumeration();
    
    public boolean applies( Object value );
    
    public String getName();

}
