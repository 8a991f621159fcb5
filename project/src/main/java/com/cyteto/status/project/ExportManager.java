/*
 * Writes ISYBAU-format output to a PrintWriter the caller supplies, either for a whole project or
 * for one sewer's inspection or base records.
 */
package com.cyteto.status.project;

import java.io.PrintWriter;

/**
 * Export operations.
 */
public interface ExportManager
{

	/**
	 * Export into ISYBAU format.
	 */
	void exportIsybauProject( Integer projectId, PrintWriter output )
		throws ProjectException;

	void exportIsybauSewerInspRecords( Integer sewerId, PrintWriter output )
		throws ProjectException;

	void exportIsybauSewerBaseRecords( Integer sewerId, PrintWriter output )
		throws ProjectException;

}
