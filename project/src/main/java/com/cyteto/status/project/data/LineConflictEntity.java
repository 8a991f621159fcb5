/*
 * Persistent occurrence of a line conflict class within an inspection. It is tied to a group by id
 * and position, collects the damage lines it covers and carries an exclusion flag.
 */
package com.cyteto.status.project.data;

import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.ProjectException;

/**
 * Instance of a class of line conflicts in an inspection.
 *
 */
public interface LineConflictEntity {

	public Integer getId();

	public Integer getGroupId();

	public int getPosition();

	public LineConflict getConflictValues(LogFormat format) throws ProjectException;

	public int getCount();

	public boolean isExcluded();
	public void    setExcluded(boolean excluded);

	public void addInspLine(Damage damage);

}
