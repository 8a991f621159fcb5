package com.cyteto.status.project.data;

import com.cyteto.status.format.InspectionCorrelator;

/**
 * Mapping of two inspections to a refined correlation.
 *
 */
public interface CorrMapping {

	public Integer getId();

	/**
	 * The refined correlation that links the initial and the final inspection.
	 */
	public InspectionCorrelator getCorrelation();

	public Inspection getInitialInspection();

	public Inspection getFinalInspection();

	public int getSequenceNumber();

}
