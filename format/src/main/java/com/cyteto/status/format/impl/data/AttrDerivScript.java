package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogAttr;

/** A derivation script, yielding an attribute value
* within an inspection.
*/
public interface AttrDerivScript {

	/** Gets the target attribute.
	*/
	public LogAttr getAttr();
	
	
	/** Gets the derivation expression.
	*/
	public AttrExprScript getExpression();
	
	
}
