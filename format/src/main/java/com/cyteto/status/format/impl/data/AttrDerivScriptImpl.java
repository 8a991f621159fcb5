package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogAttr;

/** A simple implementation just keeping the slots passed
* in earlier.
*/
class AttrDerivScriptImpl
		implements AttrDerivScript
{


	private LogAttr attr;
	private AttrExprScript expression;
	
	
	
	/** Creates a new instance for the given slots.
	*/
	AttrDerivScriptImpl( LogAttr attr, AttrExprScript expr ) {
		
		// Both slots are stored unchecked, so null values reach the getters unchanged.
		this.attr = attr;
		this.expression = expr;
		
	}


	public LogAttr getAttr() {
		return attr;
	}



	public AttrExprScript getExpression() {
		return expression;
	}
	
}
