package com.cyteto.status.format;

import java.util.List;

/**
 * Result obtained by applying an <code>InspFormatProcessor</code> 
 * to an <code>InspHeader</code> argument. I.e.
 * 
 * <p>
 * <code>HeaderValidationResult = InspFormatProcessor (InspHeader)</code>
 * </p>
 *
 */
public interface HeaderValidationResult extends ValidationResult 
{
	/**
	 * 
	 * @return
	 * 		a <code>List</code> of <code>HeaderConflict</code>-s
	 */
	public List getHeaderConflicts ();
	
}
