/*
 * An inspection that additionally exposes the SewerId it belongs to.
 */
package com.cyteto.status.data.inspection;

import com.cyteto.status.data.base.SewerId;

public interface SewerInsp extends Inspection {

    SewerId getSewerId();

}
