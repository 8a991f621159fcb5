package com.cyteto.status.format;

import com.cyteto.status.data.logic.LogAttr;

import java.util.Set;

/**
 * Derived attributes, obtained by applying an {@link AttrDerivProfile} 
 * to a {@link com.cyteto.status.data.inspection.InspHeader InspHeader}. I.e. 
 * <p>
 * <code>AttrDerivResult  = AttrDerivProfile(InspHeader)</code>
 * </p>
 *
 */
public interface AttrDerivResult {

	
	/**
	 * The derived attributes.
	 */
	public Set getDerivedAttrs();
	
	
	/**
	 * 
	 * @param attr
	 * @return the derived value of the given attribute or <p>
	 * 			   <code>null</code> if the given attribute is not in the set
	 * 			   {@link #getDerivedAttrs()}
	 */
	public Object derivedValue(LogAttr attr);
	
}
