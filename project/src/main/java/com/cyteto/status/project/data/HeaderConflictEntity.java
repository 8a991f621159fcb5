package com.cyteto.status.project.data;

import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.project.ProjectException;

/**
 * Information about one occurrence of a particular header conflict in an
 * inspection. It is part of an InspectionConflictGroup. Think about
 * "merging" with an HeaderConflict instance.
 *
 */
public interface HeaderConflictEntity {

	public Integer getId();

	public Inspection getInspection();

	public String getDescription();
	public void   setDescription(String description);

	/**
	 * Values are read according to the given log format; resolving them can fail with
	 * ProjectException.
	 */
	public HeaderConflict getConflictValues(LogFormat format) throws ProjectException;

	/**
	 * An excluded conflict stays recorded and is only marked by this flag.
	 */
	public boolean isExcluded();
	public void    setExcluded(boolean excluded);

}
