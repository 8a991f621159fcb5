/*
 * Looks up the FortranFormat for a sewer property, a manhole property or a log field, and exposes
 * the map from fields to formats.
 */
package com.cyteto.status.project.util;

import com.cyteto.status.common.FortranFormat;
import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.LogField;

import java.util.Map;

public interface IsybauFortranFormatMap
{

	FortranFormat getFormat (SewerProperty prop);

	
	FortranFormat getFormat (ManholeProperty prop);
	
	
	FortranFormat getFormat (LogField f);
	

	Map getIsybauFieldFormats ();
	

}
