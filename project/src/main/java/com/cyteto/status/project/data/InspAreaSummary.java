/*
 * Read-only totals over a set of inspected sewers: their count, summed length and the distinct
 * values seen for three properties.
 */
package com.cyteto.status.project.data;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Summary about set of inspected objects.
 *
 */
public interface InspAreaSummary {

	public InspArea getArea();

	public int getSewerCount();

	public BigDecimal getTotalLength();

	public Set getDnValues();

	public Set getMaterialValues();

	public Set getKanalartValues();

}
