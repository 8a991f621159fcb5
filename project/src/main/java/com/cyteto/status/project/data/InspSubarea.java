package com.cyteto.status.project.data;

import java.util.Collection;

/**
 * An inspected subarea is a less abstract type of inspected area.
 *
 */
public interface InspSubarea {

	public String getDescription();

	/**
	 * Untyped collection of the sewers in this subarea.
	 */
	public Collection getSewers();

}
