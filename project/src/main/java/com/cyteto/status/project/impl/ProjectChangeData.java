/*
 * Records a project's latest processing change: the target state, whether that state was reached,
 * and a sequence number that callers bump for each change. The project constructor copies the
 * project's id as this record's own id, so the record shares its project's key. The no-argument
 * constructor and the private id and sequence accessors serve Hibernate, with which this class is
 * registered.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ProcessingChangeState;
import com.cyteto.status.project.data.ProjectChange;
import com.cyteto.status.project.data.ProjectProcessingState;
import com.cyteto.status.project.proc.ImportPhase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains the change state of a project.
 */
class ProjectChangeData implements ProjectChange 
{
	private static final Log	
	log = LogFactory.getLog( ProjectChangeData.class );
	
	private Integer		id;
	
	/**
	 * The state if the change is a state change
	 */
	private ProjectProcessingState	targetState = ProjectProcessingState.CREATED;
	
	
	/**
	 * The phase if the change is not a state change.
	 */
	private ImportPhase			importPhase;
	
	/**
	 * Defaults to REACHED, paired with the CREATED default target, so a fresh record describes the
	 * project as having reached creation.
	 */
	private ProcessingChangeState	stateChange = ProcessingChangeState.REACHED;
		
	private int		sequenceNumber;
	
	private int		totalOfPhase;
	
	private int		completedOfPhase;
	
	ProjectChangeData( ProjectData project ) 
	{
		id = project.getId();
	}
	
	ProjectChangeData() 
	{
	}
		
	public ProjectProcessingState	getTargetState()
	{
		return targetState;
	}
	
	public void 	setTargetState( ProjectProcessingState st )
	{
		targetState = st;
	}
		
	public int	getSequenceNumber()
	{
		return sequenceNumber;
	}
	
	/**
	 * Adds one in memory only; the private setter is the path by which a stored number is put
	 * back.
	 */
	public void	incrementSequenceNumber()
	{
		sequenceNumber++;
	}
	
	public ProcessingChangeState	getStateChange()
	{
		return stateChange;
	}
	
	public void	setStateChange( ProcessingChangeState ch )
	{
		stateChange = ch;
	}
	
	/**
	 * Method for hibernate
	 */
	private Integer	getId()
	{
		return id;
	}
	
	private void	setId( Integer i )
	{
		id = i;
	}
	
	private void 	setSequenceNumber( int seqno )
	{
		sequenceNumber = seqno;
	}
}
