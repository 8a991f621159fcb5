package com.cyteto.status.project.data;

import com.cyteto.status.project.ProjectException;

import java.io.InputStream;

/**
 * Persistent entity behind an import file.
 *
 */
public interface DataStoreEntity {

	public Integer getId();

	/**
	 * Reading the content can fail with ProjectException instead of an IO exception.
	 */
	public InputStream getContent() throws ProjectException;

}
