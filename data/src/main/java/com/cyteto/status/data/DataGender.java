/*
 * Defines two integer-valued constants and converts between them and their ints, treating any
 * unknown number as a fatal error.
 */
package com.cyteto.status.data;

import org.apache.commons.lang.enums.ValuedEnum;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DataGender extends ValuedEnum {

    private final static Log log = LogFactory.getLog( DataGender.class );

    public final static DataGender BASE_DATA  = new DataGender( "REGISTRATION" );

    public final static DataGender INSPECTION = new DataGender( "inspection"   );

    private int value;

    private DataGender(String name) {
        // Values follow declaration order: order starts at its default zero, so BASE_DATA gets 0
        // and INSPECTION gets 1.
        super(name, order++);
    }

    private static int order;

    public int toInt() {
        return getValue();
    }

    public static DataGender fromInt(int value) {
        // Looks up by value, e.g. fromInt(1) gives INSPECTION, while fromInt(2) finds nothing and
        // is logged, then thrown as a RuntimeException.
        final DataGender result = (DataGender) getEnum( DataGender.class, value );
        if( result == null ) {
            log.fatal( "fromInt: undefined enumeration value: " + value );
            throw new RuntimeException( "undefined enumeration value: " + value );
        }
        else return result;
    }

}
