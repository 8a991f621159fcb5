package com.cyteto.status.project.data;

/**
 * Possible change from one processing state to the target processing
 * state.
 *
 */
public interface ProjectChange {

	public ProjectProcessingState getTargetState();

	public int getSequenceNumber();
	/**
	 * The sequence number changes only by increment; there is no direct setter.
	 */
	public void incrementSequenceNumber();

	public void setTargetState(ProjectProcessingState state);

	public ProcessingChangeState getStateChange();
	public void setStateChange(ProcessingChangeState state);

}
