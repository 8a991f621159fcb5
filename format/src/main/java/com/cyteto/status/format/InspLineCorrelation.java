package com.cyteto.status.format;

import com.cyteto.status.data.inspection.InspLine;

import java.math.BigDecimal;

/**
 * Cross-temporal correlation of a single {@link InspLine}-
 * f.i. with respect to the <em>Wahrscheinlichkeiten</em> 
 * for occurrence of each line item, in the light of
 * several consecutive inspections
 *
 */
public interface InspLineCorrelation
{
	
	/**
	 * The earlier line item
	 */
	public InspLine getFrom ();
	
	/**
	 * The later line item
	 */
	public InspLine getTo ();
	
	/**
	 * The correlation category of <code>From</code> (earlier)
	 * and <code>To</code> (later)
	 */
	public InspectionCorrelation getCategory ();
	
	
	/**
	 * the "Uebereinstimmungsgrad" (m, related to meters) according to the <em>Bayes theorem</em>	 
	 */
	public BigDecimal getUebereinstimmungsgrad ();
	
	
	/**
	 * the normalized, 0.0 - 1.0-scaled "Uebereinstimmungsgrad"	 
	 */
	public BigDecimal getNormUegrad ();

}
