package com.cyteto.status.project.data;

import java.util.Set;

/**
 * Summary about an import file.
 *
 */
public interface ImportRecordType {

	/**
	 * Persistent id of this import file summary.
	 */
	public Integer getId();

	/**
	 * The original file name.
	 */
	public String 	getName();

	/**
	 * The names of recognized by properties in the file.
	 */
	public Set 		getPropertyNames();

}
