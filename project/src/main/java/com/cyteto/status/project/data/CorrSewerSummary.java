/*
 * Read-only view summarizing the correlations found for one sewer, identified by sewer id and
 * name, with a count kept separately from the pair list.
 */
package com.cyteto.status.project.data;

import java.util.List;

/**
 * Correlation summary about sewers.
 *
 */
public interface CorrSewerSummary {

	public Integer getSewerId();

	public String getSewerName();

	public Integer getFirstCorrId();

	public List getPairSummaries();

	public int getCorrelationsCount();

}
