package com.cyteto.status.format;

/**
 * Any result obtained by applying an <code>InspFormatProcessor</code> 
 * for validating data entities from the 
 * {@link com.cyteto.status.data.inspection Inspection Data Model} 
 * or their context, for checking structural and/or 
 * logical validity
 *
 */
public interface ValidationResult
{
	/**
	 * 
	 * @return
	 * 			<code>true</code> if no conflicts are reported
	 */
	public boolean isValid ();
}
