/*
 * Enumerates the states a project change passes through and maps each one to the integer Hibernate
 * stores. Each constructor appends its instance to the static list values and takes its index as
 * its number, so REQUESTED is 0 and REACHED is 4. The declaration order of the constants is
 * therefore the persisted encoding.
 */
package com.cyteto.status.project.data;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.lang.enums.Enum;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Possible states in the processing of a project change.
 *
 */
public final class ProcessingChangeState extends Enum
implements PersistentEnum {

	// must be initialized before the constants, whose constructors register here
	private static List values = new ArrayList();

	public static final ProcessingChangeState REQUESTED = new ProcessingChangeState("requested");
	public static final ProcessingChangeState ABORTED   = new ProcessingChangeState("aborted");
	public static final ProcessingChangeState IGNORED   = new ProcessingChangeState("ignored");
	public static final ProcessingChangeState FAILED    = new ProcessingChangeState("failed");
	public static final ProcessingChangeState REACHED   = new ProcessingChangeState("reached");

	/**
	 * Looks up by list index; any number outside 0 to 4 is logged and rejected.
	 */
	public static PersistentEnum fromInt(int i) {
		if (0 <= i && i < values.size()) {
			return((ProcessingChangeState) values.get(i));
		}
		log.fatal("fromInt: illegal numeric value: " + i);
		throw new IllegalArgumentException("illegal numeric value");
	}

	public int toInt() {
		return(pos);
	}   // toInt


	private ProcessingChangeState(String name) {
		super(name);
		pos = values.size();
		values.add(this);
	}

	private static final Log log = LogFactory.getLog(ProcessingChangeState.class);

	private int pos;

}
