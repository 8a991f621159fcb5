/*
 * Inspection header: values looked up by LogAttr, plus a direction flag.
 */
package com.cyteto.status.data.inspection;

import com.cyteto.status.data.logic.LogAttr;

public interface InspHeader {

    Object getValue( LogAttr attr );

    boolean isReverseToFlow();

}
