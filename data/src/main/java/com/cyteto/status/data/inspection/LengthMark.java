/*
 * Fixed set of five length markers that Hibernate persists as integers. Each constant's code is
 * its position in declaration order, and fromInt maps that integer back to the constant.
 */
package com.cyteto.status.data.inspection;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LengthMark extends org.apache.commons.lang.enums.Enum 
    implements PersistentEnum {

    private static final Log log = LogFactory.getLog( LengthMark.class );

    /**
     * Must be declared before the constants, because each constructor appends to it during static
     * initialization.
     */
    private static final List values = new ArrayList();

    private LengthMark( String name ) {
        super( name );
        values.add( this );
    }

    /**
     * An out-of-range code is logged, and then the list lookup throws IndexOutOfBoundsException.
     */
    public static PersistentEnum fromInt( int i ) {
        if ( 0 > i || i >= values.size() )
            log.fatal( "LengthMark: illegal code: " + i );
        return (PersistentEnum)values.get( i );
    }

    public int toInt() {
        return code;
    }

    public static final LengthMark COMMON =
        new LengthMark( "common" );

    public static final LengthMark START_OF_SEWER =
        new LengthMark( "startOfSewer" );

    public static final LengthMark END_OF_SEWER =
        new LengthMark( "endOfSewer" );

    public static final LengthMark START_OF_PIPE =
        new LengthMark( "startOfPipe" );

    public static final LengthMark END_OF_PIPE =
        new LengthMark( "endOfPipe" );

    /**
     * This initializer runs before the constructor body adds this, so each code equals its list
     * index: COMMON gets 0 and END_OF_PIPE gets 4.
     */
    private int code = values.size();

}
