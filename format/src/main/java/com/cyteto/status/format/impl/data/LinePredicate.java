package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;

/**
 * <p>A (test) condition on the lines (not the files)
 * in a data log.
 */
public class LinePredicate {

	/**
	 * All fields are set once by the package-private constructor and never change. The optional
	 * and required flags are stored separately, exactly as given; explanation may be null.
	 */
	private LogField   field;
	private Constraint test;
	private boolean    optional;
	private boolean    required;
	private String     explanation;


	LinePredicate( LogField field, Constraint test, boolean optional,
		boolean required, String explanation ) {

		this.field = field;
		this.test = test;
		this.optional = optional;
		this.required = required;
		this.explanation = explanation;
	}
	
	/**
	 * <p>The field that is subject to the
	 * condition.
	 */
	public LogField getField() {
		return( field );
	}

	/**
	 * <p>The test to be applied.
	 */
	public Constraint getTest() {
		return( test );
	}


	/**
	 * <p>Whether the field value(s) to be tested
	 * are optional.
	 */
	public boolean isOptional() {
		return( optional );
	}


	/**
	 * <p>Whether this is a required predicate.
	 */
	public boolean isRequired() {
		return( required );
	}


	/**
	 * <p>Additional explanatory text about the
	 * meaning of this predicate (if any).
	 */
	public String getExplanation() {
		return( explanation );
	}
}
