package com.cyteto.status.project.data;

import java.util.List;
import java.util.Map;

/**
 * Common base interface of sewers, drains an manholes.
 *
 */
public interface Fixture
extends com.cyteto.status.data.base.Fixture {

	public Integer getId();

	/**
	 * Untyped list of this fixture's inspections; callers cast each entry.
	 */
	public List getInspections();

	public String getName();

	/**
	 * The project owning this fixture.
	 */
	public Project getProject();

	/**
	 * Properties from the inspected object, that are not already
	 * present here in typed form.
	 */
	public Map getParameters();

}
