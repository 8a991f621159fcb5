/*
 * Serializable description of one import request: a sequence number, the target project ID, the
 * caller's ProjectAuthContext and up to two file descriptors, one for base data and one for Isybau
 * sewer inspection data. The caller and the project ID must be non-null; otherwise the constructor
 * logs and throws.
 */
package com.cyteto.status.project.service;

import com.cyteto.status.project.ProjectAuthContext;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportRequestContent implements Serializable
{
	private static final Log log = LogFactory.getLog (ImportRequestContent.class);

	private int sequenceNumber;
	private Integer projectId;
	private ProjectAuthContext caller;
	private ImportFileDesc baseData;
	private ImportFileDesc isybauSewerInspData;
	
	
	public ImportRequestContent (int seqno, ProjectAuthContext caller, 
		Integer projectId, ImportFileDesc baseData, 
		ImportFileDesc insData)
	{
		if (caller == null)
		{
			log.fatal ("<init>: null caller auth context");
			throw new IllegalArgumentException ("null caller auth context");
		}
		if (projectId == null)
		{		
			log.fatal ("<init>: null project ID");
			throw new IllegalArgumentException ("null project ID");
		}
		// The sequence number is stored as given, with no check, so zero or negative values are
		// kept.
		this.sequenceNumber = seqno;
		this.projectId = projectId;
		this.caller = caller;
		// Neither file descriptor is checked, so either may be null; readers of getBaseData and
		// getIsybauSewerInspData must handle a missing file.
		this.baseData = baseData;
		this.isybauSewerInspData = insData;
	}


	public int getSequenceNumber ()
	{
		return this.sequenceNumber;
	}
	

	public ProjectAuthContext getCaller ()
	{
		return this.caller;
	}


	public Integer getProjectId ()
	{
		return this.projectId;
	}

	
	public ImportFileDesc getBaseData ()
	{
		return this.baseData;
	}
	
	
	public ImportFileDesc getIsybauSewerInspData ()
	{
		return this.isybauSewerInspData;
	}
	

}
