package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.LogAttr;

import java.math.BigDecimal;

/** A simple implementation keeping the slots passed
* in at construction time.
*/
class AttrCorrImpl implements AttrCorrespondence {

	private LogAttr attr;
	private SewerProperty baseProp;
	private BigDecimal allowance;
	
	
	
	/** Creates a new instance for the given attribute,
	* correlating to the given base property with the
	* given tolerance allowance.
	*/
	AttrCorrImpl( LogAttr attr, SewerProperty baseProp,
		BigDecimal allowance ) {
		
		// Slots are stored as given with no checks, so nulls pass through to the getters.
		this.attr = attr;
		this.baseProp = baseProp;
		this.allowance = allowance;
		
	}



	public LogAttr getAttr() {
		return attr;
	}



	public SewerProperty getBaseProp() {
		return baseProp;
	}



	public BigDecimal getAllowance() {
		return allowance;
	}
	
	
}
