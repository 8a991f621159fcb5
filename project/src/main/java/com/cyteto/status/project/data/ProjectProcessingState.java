package com.cyteto.status.project.data;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.lang.enums.Enum;
import org.apache.commons.lang.enums.ValuedEnum;

/**
 * Processing state of a persistent project with regard to the
 * most advanced processing state accessible.
 *
 */
public final class ProjectProcessingState extends ValuedEnum
implements PersistentEnum {

	// Exposed constants:

	public static final ProjectProcessingState CREATED    = new ProjectProcessingState("created", 0);
	/**
	 * Values are persisted; changing one alters stored projects. REMOVED at 99 lies outside the
	 * progression from 0 to 4.
	 */
	public static final ProjectProcessingState LOADED     = new ProjectProcessingState("loaded", 1);
	public static final ProjectProcessingState CORRELATED = new ProjectProcessingState("correlated", 2);
	public static final ProjectProcessingState CLASSIFIED  = new ProjectProcessingState("classified", 3);
	public static final ProjectProcessingState PRIORITIZED = new ProjectProcessingState("prioritized", 4);
	public static final ProjectProcessingState REMOVED     = new ProjectProcessingState("removed", 99);

	// Implemented interface PersistentEnum:

	/**
	 * Return the project state of a Hibernate numeric representation.
	 */
	public static ProjectProcessingState fromInt(int n) {
		// Looks up the constant by value; commons-lang returns null for an unknown value instead
		// of throwing.
		return((ProjectProcessingState) getEnum(ProjectProcessingState.class, n));
	}   // fromInt

	/**
	 * Instance method that looks up by name; an unknown name yields null.
	 */
	public ProjectProcessingState getEnum(String name) {
		return((ProjectProcessingState) Enum.getEnum(ProjectProcessingState.class, name));
	}  // getEnum

	/**
	 * The numeric representation is the value given with each constant.
	 * We use the generic value of the superclass (commons-lang ValuedEnum).
	 */
	public int toInt() {
		// E.g. CORRELATED gives 2 and REMOVED gives 99.
		return(getValue());
	}  // toInt

	// Implementation:

	private ProjectProcessingState(String name, int val) {
		// Names must be unique within this class; commons-lang rejects a duplicate.
		super(name,val);
	}

}  // class ProjectProcessingState
