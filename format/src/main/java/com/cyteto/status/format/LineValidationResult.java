package com.cyteto.status.format;

import java.util.List;

/**
 * <p>
 * Result obtained by applying an <code>InspFormatProcessor</code> 
 * to an <code>InspLine</code> argument. I.e.
 * </p>
 * 
 * <p>
 * <code>LineValidationResult = InspFormatProcessor (InspLine)</code>
 * </p>
 *
 */
public interface LineValidationResult extends ValidationResult 
{
	/**
	 * 
	 * @return
	 * 		a <code>List</code> of <code>LineConflicts</code>
	 */
	public List getLineConflicts ();
}
