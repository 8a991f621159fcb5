/*
 * One inspection line: values keyed by LogField, a location and a length mark.
 */
package com.cyteto.status.data.inspection;

import com.cyteto.status.data.logic.LogField;

import java.math.BigDecimal;

public interface InspLine {

    Object getValue( LogField f );
    boolean isIgnorable();
    BigDecimal getLocation();
    LengthMark getLengthMark();

}
