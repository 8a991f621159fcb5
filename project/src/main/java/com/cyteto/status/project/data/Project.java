package com.cyteto.status.project.data;

import com.cyteto.status.project.ProjectException;

import java.util.Date;

/**
 * Persistent interface for a project.
 *
 */
public interface Project {

	public Integer getId();

	public String getName();
	public void   setName(String name);

	public String getDescription();
	public void   setDescription(String description);

	public String getClient();
	public void   setClient(String client);

	public String getUser();
	// application user is determined at loading and cannot be modified

	/**
	 * The most advanced processing state in which the entity is available.
	 */
	public ProjectProcessingState getProcessingState();

	/**
	 * Stage checks, one per processing state short of removal.
	 */
	public boolean isLoaded();
 	public boolean isCorrelated();
 	public boolean isClassified();
 	public boolean isPrioritized();

	/**
	 * The processing state is changed only through this setter.
	 */
	public void   setProcessingState(ProjectProcessingState state);

	public ImportInfo getImportInfo();

	public Date getModificationDate();
	public void setModificationDate(Date date);

	/**
	 * Marks a change in the selection of lines.
	 */
	public boolean getLineSelectionChanged();
	public void    setLineSelectionChanged(boolean value);

	/**
	 * Read-only here; this interface has no setter for it.
	 */
	public boolean getSettingsChanged();

	/**
	 * Removes the fixtures of this project; can fail with ProjectException.
	 */
	public void removeFixtures() throws ProjectException;

}
