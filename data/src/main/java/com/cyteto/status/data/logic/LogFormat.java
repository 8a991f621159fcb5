package com.cyteto.status.data.logic;

import java.util.Collection;

public interface LogFormat {

    LogFormatId getId();

    /**
     * @return collection of {@link LogAttr} objects
     */
    Collection getAttrs();

    /**
     * @return collection of {@link LogField} objects
     */
    Collection getFields();

    /**
     * Both overloads reject an element that belongs to another format.
     */
    boolean applies( LogAttr a, FixtureKind k );
    boolean applies( LogField f, FixtureKind k );

    /**
     * Both lookups go by exact, case-sensitive name.
     */
    LogAttr attrFromName( String attrName ) throws LogFormatSchemaException;
    LogField fieldFromName( String fieldName ) throws LogFormatSchemaException;

}
