/*
 * Turns an inspection line with its formal validation result into a long text, and a line conflict
 * into a label.
 */
package com.cyteto.status.project.proc;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.LineConflict;

public interface InspLineExplanator
{

	String toLongtext (InspLine line, FormalLineValidationResult fmtResult);
	
	String toLabel (LineConflict conflict);

	
}
