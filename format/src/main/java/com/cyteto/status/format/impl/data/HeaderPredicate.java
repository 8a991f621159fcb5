package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogAttr;

/**
 * <p>A (test) condition on the header of a log file.
 */
public class HeaderPredicate {

	/**
	 * Set once by the package-private constructor and never changed afterwards.
	 */
	private LogAttr    attr;
	private Constraint test;
	private boolean    optional;

	HeaderPredicate( LogAttr attr, Constraint test, boolean optional ) {
		this.attr = attr;
		this.test = test;
		this.optional = optional;
	}
	
	/**
	 * <p>The header attribute that is
	 * subject to the condition.
	 */
	public LogAttr getAttr() {
		return( attr );
	}

	/**
	 * <p>The condition to be applied.
	 */
	public Constraint getTest() {
		return( test );
	}

	/**
	 * <p>Whether the header attribute may be missing
	 * from the header.
	 */
	public boolean isOptional() {
		return( optional );
	}
}
