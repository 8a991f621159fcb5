/*
 * Collects the correlation section in three groups of slots. Each group is filled by its own
 * package-private define method after the no-argument constructor has run. Until a group's define
 * method runs, its getters return null or 0.0. defineCorrelation wraps every correlator map in an
 * unmodifiable view, so callers of the getters cannot add or remove correlators. Later changes to
 * the maps that were passed in still show through those views. The define methods may run in any
 * order, and calling one again replaces its whole group.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.fuzzy.FuzzyExpr;

import java.util.Collections;
import java.util.Map;

/** A simple implementation keeping the slots passed in
* by the define methods.
*/
public class CorrelationScriptImpl
		implements CorrelationScript
{


	/**
	 * Set together with the location field, code correlator and code threshold by
	 * defineLongitudinalProcessing.
	 */
	private double versatzToleranz;
	private LogField longitudinalLocation;
	
	private DiscreteCorrelator codeCorrelator;
	private double codeThreshold;
	
	/**
	 * Set together with the five correlator maps and both thresholds by defineCorrelation.
	 */
	private FuzzyExpr correlation;
	private Map discreteCorrelators;
	private Map longitudinalCorrelators;
	private Map radialCorrelators;
	private Map arithmeticCorrelators;
	private Map numZusatzCorrelators;
	private double correlationThreshold, thresholdOfUnchanged;
	
	/**
	 * Set together with gegenrichtung by defineDirectionHandling.
	 */
	private LogAttr inspRichtung;
	private EnumerationScript gegenrichtung;
	


	/** Creates a new instance with raw fields.
	*/
	CorrelationScriptImpl() {
		
	}



	public double getVersatzToleranz() { return versatzToleranz; }
	public LogField getLongitudinalLocation() { return longitudinalLocation; }
	public DiscreteCorrelator getCodeCorrelator() { return codeCorrelator; }
	public double getCodeThreshold() { return codeThreshold; }
	public FuzzyExpr getCorrelation() { return correlation; }
	public Map getDiscreteCorrelators() { return discreteCorrelators; }
	public Map getLongitudinalCorrelators() { return longitudinalCorrelators; }
	public Map getRadialCorrelators() { return radialCorrelators; }
	public Map getArithmeticCorrelators() { return arithmeticCorrelators; }
	public Map getNumZusatzCorrelators() { return numZusatzCorrelators; }
	public double getCorrelationThreshold() { return correlationThreshold; }
	public double getThresholdOfUnchanged() { return thresholdOfUnchanged; }
	
	public LogAttr getInspRichtung() { return inspRichtung; }
	public EnumerationScript getGegenrichtung() { return gegenrichtung; }



    /** Complete the longitudinal processing.
    */
	void defineLongitudinalProcessing( double versatzToleranz,
		LogField location, DiscreteCorrelator codeCorr, double codeThresh ) {
		
		this.versatzToleranz = versatzToleranz;
		this.longitudinalLocation = location;
		this.codeCorrelator = codeCorr;
		this.codeThreshold = codeThresh;
		
	}



    /** Complete the correlation script.
    */
	void defineCorrelation( FuzzyExpr corr,
		Map discrCorr, Map longCorr, Map radialCorr, Map arithCorr, Map nzcorr,
		double threshold, double thresholdOfUnchanged ) {
			
		this.correlation = corr;
		// A null map makes Collections.unmodifiableMap throw NullPointerException. In that case
		// correlation is already assigned and every slot from this line on keeps its earlier
		// value. For example, if nzcorr is null, the first four maps are replaced but the
		// thresholds are not.
		this.discreteCorrelators = Collections.unmodifiableMap( discrCorr );
		this.longitudinalCorrelators = Collections.unmodifiableMap( longCorr );
		this.radialCorrelators = Collections.unmodifiableMap( radialCorr );
		this.arithmeticCorrelators = Collections.unmodifiableMap( arithCorr );
		this.numZusatzCorrelators = Collections.unmodifiableMap( nzcorr );
		this.correlationThreshold = threshold;
		this.thresholdOfUnchanged = thresholdOfUnchanged;
	
	}

	
	
	/**
	 * Stores both values exactly as given, including null. No check is made that the attribute and
	 * the enumeration belong together.
	 */
	void defineDirectionHandling( LogAttr inspRichtung,
			EnumerationScript gegenrichtung ) {
				
		this.inspRichtung = inspRichtung;
		this.gegenrichtung = gegenrichtung;
		
	}


}
