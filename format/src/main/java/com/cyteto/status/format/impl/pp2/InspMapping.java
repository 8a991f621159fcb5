package com.cyteto.status.format.impl.pp2;

import com.cyteto.status.data.inspection.InspLine;

/**
 * Mapping of two {@link Inspection} with possibility to access by index. Both
 * inspections may carry different number of {@link InspLine}. Indices for the
 * {@link InspLine} existing in only one of the two {@link Inspection}es
 * selected will answer <code>null</code>.
 */
public interface InspMapping {
    /**
     * Index runs from 0 to pairCount() - 1. A null line means the pair holds only the other side's
     * line.
     */
    int pairCount();
    InspLine fromLine( int index );
    InspLine toLine( int index );
}
