/*
 * An inspection: a header, an untyped list of lines, and sewer and pipe start and end positions.
 */
package com.cyteto.status.data.inspection;

import java.math.BigDecimal;
import java.util.List;

public interface Inspection {

    InspHeader getHeader();
    List getLines();

    BigDecimal getStartOfSewer();
    BigDecimal getEndOfSewer();
    BigDecimal getStartOfPipe();
    BigDecimal getEndOfPipe();

}
