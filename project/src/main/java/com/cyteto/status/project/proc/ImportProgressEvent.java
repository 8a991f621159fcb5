/*
 * Immutable report of import progress: the ImportPhase now running, the total number of steps in
 * that phase and how many are done. The constructor logs and throws on a null phase or a negative
 * count, but does not check that the completed count stays within the total.
 */
package com.cyteto.status.project.proc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportProgressEvent
{
	private static final Log log = LogFactory.getLog (ImportProgressEvent.class);

	private ImportPhase phase;
	private int totalOfPhase;
	private int completedOfPhase;
	

	public ImportProgressEvent (ImportPhase phase, int totalOfPhase, int completedOfPhase)
	{
		if (phase == null)
		{
			log.fatal ("<init>: null import phase");
			throw new IllegalArgumentException ("null import phase");
		}
		
		// Zero is accepted for both counts, so an event can report a phase that has no steps.
		if (totalOfPhase < 0 || completedOfPhase < 0)
		{
			log.fatal ("<init>: negative step count");
			throw new IllegalArgumentException ("negative step count");
		}
		
		this.phase = phase;
		this.totalOfPhase = totalOfPhase;
		this.completedOfPhase = completedOfPhase;
	}
	

	public ImportPhase getPhase ()
	{
		return this.phase;
	}
	

	public int getTotalOfPhase ()
	{
		return this.totalOfPhase;
	}


	public int getCompletedOfPhase ()
	{
		return this.completedOfPhase;
	}


}
