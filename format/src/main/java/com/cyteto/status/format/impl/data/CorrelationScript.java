package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.fuzzy.FuzzyExpr;

import java.util.Map;

/** The correlation section, holding correlators and
* iterative correlation logic.
*/
public interface CorrelationScript {


	/** Gets the versatzToleranz attribute of the CorrelationScript
	*/
	public double getVersatzToleranz();


	/** Gets the longitudinal placement or distance curve.
	*/
	public LogField getLongitudinalLocation();

	/** Gets the correlator for code handling.
	*/
	public DiscreteCorrelator getCodeCorrelator();

	/** Gets the threshold for code location correspondence.
	*/
	public double getCodeThreshold();
	
	
	/** Gets the numeric expression for correlating two members.
	*/
	public FuzzyExpr getCorrelation();
	/** Gets the discrete correlators.
	*/
	public Map getDiscreteCorrelators();
	/** Gets the longitudinal correlators.
	*/
	public Map getLongitudinalCorrelators();
	/** Gets the radial correlators.
	*/
	public Map getRadialCorrelators();
	/** Gets the arithmetic correlators.
	*/
	public Map getArithmeticCorrelators();
	/** Gets the NumZusatz correlators.
	*/
	public Map getNumZusatzCorrelators();
	/** Gets the minimum membership value for correspondence.
	*/
	public double getCorrelationThreshold();
	/** Gets the minimum membership value for unchanged.
	*/
	public double getThresholdOfUnchanged();
	
	
	/** Gets the headed track direction attribute.
	*/
	public LogAttr getInspRichtung();
	
	
	/** Gets the Gegenrichtung enumeration.
	*/
	public EnumerationScript getGegenrichtung();


}
