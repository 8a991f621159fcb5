package com.cyteto.status.data.phys;

public interface PhysFormatManager {

	/**
	 * Tells whether the id is known to this manager.
	 */
	boolean exists( PhysFormatID id );

	/**
	 * Finds a physical format instance by an id.
	 */
	PhysFormat resolve( PhysFormatID id );

}
