/*
 * Physical format documented for users, naming its logical format id.
 */
package com.cyteto.status.data.phys;

import com.cyteto.status.common.UserDoc;
import com.cyteto.status.data.logic.LogFormatId;

public interface PhysFormat extends UserDoc {

	LogFormatId getLogFormat();

}
