package com.cyteto.status.data.phys;

/**
 * Base class of physical format handlers.
 */
public abstract class PhysFormatImpl {


	public static PhysFormat getInstance() {

		return null;

	}

}
