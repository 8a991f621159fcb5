/*
 * Builds scalar evaluation pieces for inspections: a value source per damage property and a
 * context per inspection.
 */
package com.cyteto.status.data.inspection;

import com.cyteto.status.maths.scalar.ScalarEvalContext;
import com.cyteto.status.maths.scalar.ScalarValueSource;

public interface InspManager {

    ScalarValueSource createVariable( InspDemageProperty inspDemageProperty );

    ScalarEvalContext createEvalContext( Inspection inspection );

}
