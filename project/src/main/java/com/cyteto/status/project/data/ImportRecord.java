package com.cyteto.status.project.data;

import com.cyteto.status.project.ProjectException;

/**
 * Summary about one import record, rather an abstract line. It keeps a list of
 * references from the resulting objects here.
 *
 */
public interface ImportRecord {

	public Integer getId();

	/**
	 * One overload per resulting object type; each records an object produced from this line and
	 * can fail with ProjectException.
	 */
	public void addDependent(Sewer sewer) throws ProjectException;
	public void addDependent(Manhole manhole) throws ProjectException;
	public void addDependent(Inspection inspection) throws ProjectException;
	public void addDependent(Damage damage) throws ProjectException;

	public void setText(String text);
	public String getText();

	public boolean isInvalid();

}
