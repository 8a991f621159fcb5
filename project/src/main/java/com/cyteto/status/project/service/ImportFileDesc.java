/*
 * Serializable pair of a store ID and a user path describing one file to import. The constructor
 * logs and throws if either value is null, so an instance built through it has both values set.
 */
package com.cyteto.status.project.service;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportFileDesc implements Serializable
{
	private static final Log log = LogFactory.getLog (ImportFileDesc.class);

	private Integer storeId;
	private String userPath;
	
	public ImportFileDesc (Integer storeId, String userPath)
	{
		if (storeId == null || userPath == null)
		{
			log.fatal ("<init>: null property values");
			throw new IllegalArgumentException ("null property values");
		}
		this.storeId = storeId;
		this.userPath = userPath;
	}
	
	
	public Integer getStoreId ()
	{
		return this.storeId;
	}
	
	
	public String getUserPath ()
	{
		return this.userPath;
	}
	

}
