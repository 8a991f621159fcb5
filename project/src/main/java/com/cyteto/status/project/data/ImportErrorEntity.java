package com.cyteto.status.project.data;

/**
 * Summary about import errors with a project.
 *
 */
public interface ImportErrorEntity {

	public String getFileName();

	/**
	 * Position of the error within the named import file.
	 */
	public int getLine();

	public int getColumn();

	public String getMessage();

}
