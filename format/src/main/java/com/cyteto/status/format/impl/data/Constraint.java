package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

/** A constraint specification for a field value.
* This is an abstraction of several kinds of constraints.
*/
public interface Constraint {

	/** Gets the type of value this constraint concerns.
	*/
	public Datatype getType();
	
	
	/** Tests whether this constraint applies the given
	* value of its indicated type. Return TRUE on success.
	*/
	public boolean appliesTo( Object v );
	
	/** Gets the resolved value name. This is to return
	* the recognized enum value name, if there was one.
	* (Enums can be matched several ways.)
	*/
	public String getResolvedText();
	
	
}
