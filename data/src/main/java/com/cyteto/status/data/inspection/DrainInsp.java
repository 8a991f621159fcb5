/*
 * An inspection that additionally exposes the DrainId it belongs to.
 */
package com.cyteto.status.data.inspection;

import com.cyteto.status.data.base.DrainId;

public interface DrainInsp extends Inspection {

    DrainId getDrainId();

}
