/*
 * Exposes a format's id and its log format; ids compare equal by name alone.
 */
package com.cyteto.status.format;

import com.cyteto.status.data.logic.LogFormat;

/**
 * @see     InspectionFormatId
 * @see     InspectionFormatManager
 *
 */
public interface InspectionFormat
{
	
	public InspectionFormatId getId ();
	
	public LogFormat getLogFormat ();
	
}
