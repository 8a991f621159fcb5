/*
 * Converts a raw header string to an ALPHA value that is right-padded with spaces to a fixed
 * length.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.common.Datatype;

class IsybauAlphaConverter implements DataConverter {
    private int length;

    IsybauAlphaConverter( int length ) {
        this.length = length;
    }

    public Datatype getType() {
        return Datatype.ALPHA;
    }

    public Object fromRaw( String rawValue ) {
        String v = null;
        if (rawValue != null) {
			// Blank input becomes null, and longer input is returned unchanged rather than cut.
			// Example: length 4 and "AB" gives "AB  ".
			if (rawValue.trim().length() == 0) v = null;
			else if (rawValue.length() < length) {
				StringBuffer b = new StringBuffer();
				b.append( rawValue );
				for( int i = rawValue.length(); i < length; ++i ) {
					b.append( ' ' );
				}
				v = b.toString();
			}
			else {
				v = rawValue;
			}
        }
        return v;
    }
}
