package com.cyteto.status.project.data;

import com.cyteto.status.project.proc.CorrelationPhase;
import com.cyteto.status.project.proc.ImportPhase;

/**
 * Persistent bean, used for monitoring background processing in the
 * Swing client. Typically one instance exist, that is reused during
 * a long sequence of processing phases of an actual project.
 *
 */
public interface ProjectMonitor {

	/**
	 * Abort request initialized by the client.
	 */
	public void setAbortRequested(boolean requested);
	/**
	 * The client sets the request; the server answers through setAbortAcknowledged.
	 */
	public boolean isAbortRequested();

	/**
	 * Signal accepting of an abort request, by the server.
	 */
	public void setAbortAcknowledged(boolean acknowledged);
	/**
	 * Set by the server once it accepts the abort request.
	 */
	public boolean isAbortAcknowledged();

	/**
	 * The import (resp. re-import) phase of the current project,
	 * repeated until all Strings kept in memory by the preprocessor
	 * can be converted to instances of persistent entities.
	 * Must be provided to the client, even if abort has been requested.
	 */
	public ImportPhase getImportPhase();
	/**
	 * Null clears the phase, as done by ProjectMonitorHelper.resetProgress.
	 */
	public void setImportPhase(ImportPhase phase);

	/**
	 * The correlation phase is enabled only after the import phase has
	 * been successfully completed.
	 */
	public CorrelationPhase getCorrelationPhase();
	/**
	 * Null clears the phase, as done by ProjectMonitorHelper.resetProgress.
	 */
	public void setCorrelationPhase(CorrelationPhase phase);

	/**
	 * Progress of the current phase, e.g. completed 30 of a total of 120 is a quarter.
	 */
	public int getTotalOfPhase();
	public void setTotalOfPhase(int total);

	public int getCompletedOfPhase();
	public void setCompletedOfPhase(int completed);

}
