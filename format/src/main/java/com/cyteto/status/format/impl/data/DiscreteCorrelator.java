package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.scalar.ScalarValueSource;

/** A discrete correlator prescription is a
* dual-level table mapping field values to a
* scalar value.
*/
public interface DiscreteCorrelator
		extends ScalarValueSource {

	/** Gets the involved field.
	*/
	public LogField getField();
	
	
	/** Gets the number value. Returns null for undefined
	* mappings.
	*/
	public Double getValue( Object from, Object to );
	
}
