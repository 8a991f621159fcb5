package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.inspection.InspHeader;

/** An attribute expression script for assembling a target
* attribute value. Remember, the script has to manufacture
* a value of the given type. Nevertheless, this can result
* in a nil value.
*/
public interface AttrExprScript {

	/** Gets the type of the expression.
	*/
	public Datatype getType();
	
	
	/** Applies the expression script to the given
	* inspection header. May result in a null value.
	*/
	public Object apply( InspHeader h );
	
	
}
