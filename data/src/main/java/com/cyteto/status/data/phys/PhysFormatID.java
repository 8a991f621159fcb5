package com.cyteto.status.data.phys;

/**
 * Identifier for phys-formats, given as a tag.
 */
public class PhysFormatID {

	public PhysFormatID( String tag ) {

	}

	public String getTag() {
		return null;
	}

}
