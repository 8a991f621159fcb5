package com.cyteto.status.project.data;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * States of a persistent project with regard to the most
 * actual processing state accessible.
 *
 */
public final class ProjectState
implements PersistentEnum {

	/**
	 * Only constant; its persisted code is 0.
	 */
	public static final ProjectState OPENED = new ProjectState(0);

	// PersistentEnum:

	public static ProjectState fromInt(int code) {
		ProjectState s = null;
		// Only code 0 maps to a state; any other code is logged and throws.
		switch (code) {
			case 0:
				s = OPENED;
				break;
			default:
				log.error("fromInt: illegal code: " + code);
				throw new IllegalArgumentException("illegal code: " + code);
		}  // switch
		// Never null here, since every other code has thrown.
		return(s);
	}  // fromInt

	public int toInt() {
		return(value);
	}  // toInt

	private ProjectState(int value) {
		this.value = value;
	}

	private final int value;

	private static final Log log = LogFactory.getLog(ProjectState.class);

}  // class ProjectState
