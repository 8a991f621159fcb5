package com.cyteto.status.project.data;

import java.math.BigDecimal;

/**
 * Additional setter or modfying operations for an inspected area summary.
 * Not intended to be supported by regular DAO impls or their entities.
 *
 */
public interface InspAreaSummaryModifier
extends InspAreaSummary {

	/**
	 * Setters for building a summary step by step; the add methods accumulate rather than replace.
	 */
	public void setSewerCount(int sewerCount);

	public void addLength(BigDecimal length);

	public void addDnValue(BigDecimal dnValue);

	public void addMaterialValue(String materialValue);

	public void addKanalartValue(String kanalartValue);

}
