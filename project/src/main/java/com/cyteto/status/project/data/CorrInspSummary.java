/*
 * Read-only view of a correlation summary: a date range and its correlations as an untyped list.
 */
package com.cyteto.status.project.data;

import java.util.Date;
import java.util.List;

/**
 * Correlation summary about inspections.
 *
 */
public interface CorrInspSummary {

	public Date getInitialDate();

	public Date getFinalDate();

	public List getCorrelations();

}
