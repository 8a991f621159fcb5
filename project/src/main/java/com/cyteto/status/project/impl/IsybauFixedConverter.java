/*
 * Converts a raw header string to a NUMERIC BigDecimal and treats input that cannot be parsed as
 * missing.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.common.Datatype;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class IsybauFixedConverter implements DataConverter {
    private static final Log log = LogFactory.getLog( IsybauFixedConverter.class );

    private int length;
    private int digits;

    IsybauFixedConverter( int length, int digits ) {
        this.length = length;
        this.digits = digits;
    }

    public Datatype getType() {
        return Datatype.NUMERIC;
    }

    public Object fromRaw( String rawValue ) {
        BigDecimal v = null;
        try {
            if (rawValue != null) {
    	        // Surrounding spaces are trimmed first, so " 12.50" parses to 12.50; null input
    	        // returns null.
    	        v = new BigDecimal( rawValue.trim() );
            }
        }
        catch( NumberFormatException e ) {
            // Text that cannot be parsed, including a blank string, is logged and yields null
            // instead of an exception.
            log.warn( "fromRawState: silently ignoring illegal numeric data: " + rawValue );
        }
        return v;
    }
}
