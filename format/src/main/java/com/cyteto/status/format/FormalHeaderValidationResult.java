package com.cyteto.status.format;

import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;

import java.util.Locale;

/**
 * Validation result obtained by applying an <code>InspFormatProcessor</code> 
 * to an <code>InspHeader</code> argument, for checking formal validity only.
 * I.e.
 * 
 * <p>
 * <code>FormalHeaderValidationResult = InspFormatProcessor (InspHeader)</code>
 * </p>
 *
 */
public interface FormalHeaderValidationResult extends HeaderValidationResult {

	/**
	 * 
	 * @return
	 * 		<code>true</code>, if no reverse to flow direction
	 * 		occurs in the contained line sets <p>
	 * 		<code>false</code>, otherwise
	 */
	public boolean isReverseToFlow ();
	
	
	/**
	 * 
	 * @return
	 * 		<code>true</code>, if the <code>TvInspectionRec</code> can be 
	 * 		validated logically and no obmission is reported
	 */
	public boolean isAdmissible ();

	
	/**
	 * 
	 * @param locale
	 * @return a ready-made error description in the given locale
	 * @throws IllegalArgumentException 
	 * 			<p> if the argument is null</p>
	 */
	public String getLongtext (LogField field, Locale locale);


	/**
	 * 
	 * @param locale
	 * @return a ready-made error description in the given locale
	 * @throws IllegalArgumentException 
	 * 			<p> if the argument is null</p>
	 */
	public String getLongtext (LogAttr attr, Locale locale);
}
