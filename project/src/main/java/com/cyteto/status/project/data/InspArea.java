package com.cyteto.status.project.data;

import java.util.Set;

/**
 * A set of sewers, that can be referenced as "area".
 *
 */
public interface InspArea {

	public Integer getId();

	public String getName();

	public Set getInspections();

	/**
	 * Adds to the untyped inspection set; an equal inspection is not added twice.
	 */
	public void addInspection(Inspection inspection);

	public InspAreaSummary getSummary();

}
