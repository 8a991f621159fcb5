package com.cyteto.status.project.data;

/**
 * Helper methods for preparing and evaluating a project monitor bean.
 *
 */
public final class ProjectMonitorHelper {

	/**
	 * Resets the progress properties after an abort,
	 */
	public static void resetProgress(ProjectMonitor m) {
		// Clears only the phases; the progress counters and the abort flags stay as they were.
		m.setImportPhase(null);
		m.setCorrelationPhase(null);
	}

}
