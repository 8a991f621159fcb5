package com.cyteto.status.format;

import java.math.BigDecimal;
import java.util.List;

/**
 * Capsule for all analysis data computed from multitudes of 
 * {@link com.cyteto.status.data.inspection.InspLine InspLine}
 * interrelations or {@link com.cyteto.status.data.correlation.InspSpanCorrelation InspSpanCorrelation}-s
 * of any depth or complexity.
 *
 */
public interface InspectionCorrelator
{
	/**
	 * 
	 * @return
	 * 		{@link InspLineCorrelation}-s
	 */
	public List getCorrelations ();
	
	/**
	 * One count per InspectionCorrelation category; UNRELATED has no count of its own.
	 */
	public int getUnchangedDamageCount ();
	
	public int getEvolvedDamageCount ();
	
	public int getNewDamageCount ();
	
	public int getClearedDamageCount ();

	public int getReplacedDamageCount ();   //consider CLEARED AND NEW
		
	/**
	 * 
	 * @return
	 * 		the Suchkurven-Versatz correction 
	 * 		is a numeric field introduced/used in the SP
	 * 		text fields of the E.7/H.4 pseudo-norm. I ignore
	 * 		 it's proper name, it is referred to as "K".
	 * 		It (the value of K) is obtained by 
	 * 		calculation of the minimum sum of "Uegrade."
	 * 		for all possible versions of a Set A (correct)
	 */
	public double getVersatzkorrektur();
	
	
	/**
	 * Aggregate over getCorrelations; getNormUegradMittel is the matching value on the normalized
	 * scale.
	 */
	public BigDecimal getUegradMittel ();
	
	
	public BigDecimal getNormUegradMittel ();
	
}
