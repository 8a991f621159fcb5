package com.cyteto.status.format.impl.pp2;

import com.cyteto.status.data.inspection.InspLine;

import java.math.BigDecimal;

/**
 * Defines an abstract way of finding a line's location according to a global
 * static view of the inspection coordinates system.
 */
public interface NormalizedLocationAccessor {
    /**
     * Locations are compared with BigDecimal.compareTo, so 1.0 and 1.00 count as equal.
     */
    BigDecimal getNormalizedLocation( InspLine l );
}
