package com.cyteto.status.project.data;

/**
 * Persistent instance of a line conflict group.
 *
 */
public interface LineConflictGroup {

	public Integer getId();

	public String getLabel();

	public int getLineCount();

	public int getPosition();

}
