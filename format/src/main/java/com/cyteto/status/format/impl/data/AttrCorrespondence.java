package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.LogAttr;

import java.math.BigDecimal;

/** An attribute correspondence specification.
*/
public interface AttrCorrespondence {

	/** Gets the local attribute.
	*/
	public LogAttr getAttr();
	

	/** Gets the corresponding property in the base template.
	*/
	public SewerProperty getBaseProp();


	/** Gets the tolerance allowance.
	*/
	public BigDecimal getAllowance();


}
