package com.cyteto.status.format;

import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.LogField;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Validation result obtained by applying an <code>InspFormatProcessor</code> 
 * to an <code>InspLine</code> argument, for checking formal validity only.
 * I.e.
 * 
 * <p>
 * <code>FormalLineValidationResult = InspFormatProcessor (InspLine)</code>
 * </p>
 *
 */
public interface FormalLineValidationResult extends LineValidationResult
{
	/**
	 * 
	 * @return
	 * 		<code>true</code> if the line carries a control code
	 */
	public boolean isControlCode ();
	
	
	/**
	 * 
	 * @return
	 * 		<code>true</code> if the formal line type, the IH-code and the 
	 * 		the reverse-to-flow information imply a drain
	 */
	public boolean impliesDrain ();
	
	
	/**
	 * 
	 * @return
	 * 		<code>true</code>, if the <code>TvInspectionRec</code> can be 
	 * 		validated logically and no obmission is reported
	 */
	public boolean isAdmissible ();
	
	
	/**
	 * 
	 * @return
	 * 		the Log1-field of the line, converted to a 
	 * 		<code>LengthMark</code>
	 */
	public LengthMark getLengthMark ();
	
	
	/**
	 * 
	 * @return
	 * 		the Log2-field of the line, converted to a 
	 * 		<code>BigDecimal</code>
	 */
	public BigDecimal getLocation ();
	
	
	/**
	 * The groups of field values extracted from the Zustandscodes-field, split by the year labels
	 * 
	 * @return
	 * 		any of the STU-code field groups, as set in the Zustandscodes field
	 * 		of the inspection line, or an empty list
	 */
	public List getFieldGroups ();
	
	
	/**
	 * 
	 * @return	
	 * 		the formal validation rule
	 */
	public FormalLineRule getFormalLineRule (); 
	
	
	
	/**
	 * 
	 * @param locale
	 * @return a ready-made error description in the given locale
	 * @throws IllegalArgumentException 
	 * 			<p> if the argument is null</p>
	 */
	public String getLongtext (LogField field, Locale locale);
	

	/**
	 * @param locale
	 * 		any {@link Locale}, or <code>null</code> to have the machine
	 * 		default language returned
	 * @return ready-made description of a contained {@link FormalLineRule},
	 * 			in terms of the {@link InspFormatProcessor} used
	 */
	public String getLongtext (Locale locale);
}
