package com.cyteto.status.format;

import com.cyteto.status.data.base.Sewer;
import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;

import java.math.BigDecimal;
import java.util.List;

/**
 * Processor of mutually related inspection line sets, pertaining to one
 * and the same sewer object and covering a bounded span of time and location.
 * Interface to an <code>InspectionFormat</code> (cf. {@link InspectionFormatManager
 * InspectionFormatManager}), that will conduct a battery of tests for classifying,
 * cross-validating, correlating etc. the {@link com.cyteto.status.data.inspection.Inspection
 * inspection} <code>Header</code>-s and <code>Line</code>-s evaluated.
 * Will generate conflict and obmission reports, substitute the 
 * values of redundant (i.e. repeated with respect to some premise) single 
 * fields in the <code>Inspection</code> line set passed as an argument etc.
 *
 */
public interface InspFormatProcessor
{
	
	/**
	 * 
	 * @param h
	 * 		any {@link com.cyteto.status.data.inspection.InspHeader InspHeader}
	 * @return
	 * 		the attributes derived from the given <code>Header</code>
	 * @throws java.lang.IllegalArgumentException
	 * 		if internal consistency constraints are violated by the result
	 */
	public AttrDerivResult deriveAttr (InspHeader h);
	
	
	/**
	 * 
	 * @param h
	 * 		any {@link com.cyteto.status.data.inspection.InspHeader InspHeader}
	 * @return
	 * 		the result of applying an {@link com.cyteto.status.data.logic.LogFormat LogFormat}
	 * 		profile to the given <code>Header</code>
	 */
	public FormalHeaderValidationResult validateFormally (InspHeader h);


	/**
	 * 
	 * @param s
	 * 		any {@link com.cyteto.status.data.base.Sewer Sewer}
	 * @param headers
	 * 		the <code>Header</code>-s to cross-validate
	 * @return
	 * 		the result of cross-validating the given <code>Header</code>-s
	 */
	public HeaderCrossValResult crossValidateHeaders (Sewer s, List headers);


	/**
	 * 
	 * @param h
	 * 		any {@link com.cyteto.status.data.inspection.InspHeader InspHeader}
	 * @return
	 * 		the result of applying a {@link com.cyteto.status.data.validation.ValidProfile ValidProfile}
	 * 		to the given <code>Header</code>
	 */
	public HeaderValidationResult validateLogically (InspHeader h);

	
	/**
	 * 
	 * @param l
	 * 		any {@link com.cyteto.status.data.inspection.InspLine InspLine}
	 * @return
	 * 		the result of applying an {@link com.cyteto.status.data.logic.LogFormat LogFormat}
	 * 		profile to the given <code>Line</code>
	 */
	public FormalLineValidationResult validateFormally (InspLine l);


	/**
	 * 
	 * @param h
	 * 		any {@link com.cyteto.status.data.inspection.InspHeader InspHeader}
	 * @param l
	 * 		a contained {@link com.cyteto.status.data.inspection.InspLine InspLine}
	 * @return
	 * 		the result of applying a {@link com.cyteto.status.data.validation.ValidProfile ValidProfile}
	 * 		to the given <code>Line</code>
	 */
	public LineValidationResult validateLogically (InspHeader h, InspLine l);

	
	/**
	 * 
	 * @param c
	 * 			the conflict (<code>HeaderConflict</code>) to test
	 * @param h
	 * 			any {@link com.cyteto.status.data.inspection.InspHeader InspHeader}
	 * @return
	 * 			<code>true</code>, if the conflict matches the given header
	 */
	public boolean matchesConflict (HeaderConflict c, InspHeader h);
	
	
	
	/**
	 * @param c
	 * 			the conflict (<code>LineConflict</code>) to test
	 * @param h
	 * 			any {@link com.cyteto.status.data.inspection.InspHeader InspHeader}
	 * @param l
	 * 			its {@link com.cyteto.status.data.inspection.InspLine InspLine}
	 * @return
	 * 			<code>true</code>, if the conflict matches the given line
	 */
	public boolean matchesConflict (LineConflict c, InspHeader h, InspLine l);

	
	
	
	/**
	 * Finds and corrects line taggings on the current {@link Inspection}'s contained lines.
	 * @param i
	 * 			any {@link Inspection}, or <code>null</code>. An <code>Inspection</code> argument is
	 * 			transformed by the process, and an empty <code>DamageExtensionResult</code>
	 * 			returned if no extended damage is found. 
	 * 			A <code>null</code> argument is always returned untransformed and will also 
	 * 			prompt early return
	 * @return
	 * 			the <code>Lines</code> mapped to <code>Boolean.TRUE</code>
	 * 			are registered as <em>extended damage</em>, 
	 * 			all the rest of the "IL"-lines following the resolved line are mapped to
	 * 			<code>Boolean.FALSE</code>. Lines preceeding the first resolved one 
	 * 			are mapped to <code>null</code> instead
	 */
	public DamageExtensionResult findExtendedDamage (Inspection i);


	/**
	 * Attempts to correlate the line sets passed as arguments. 
	 * Returns a correlation tree (possibly with zero top level branches) 
	 * that will attach pairwise, assigning the <em>Wahrscheinlichkeiten des Auftretens</em> 
	 * (cf. <em>Theorem von Bayes</em>) and a 1:1 correlation grade ("Uebereinstimmungsgrad") 
	 * to the derived {@link InspLineCorrelation}-s. Top level branches
	 * may be compound (may recursively contain explicit 
	 * {@link InspLineCorrelationSet}-s, if the set cardinalities >= 2)
	 * 
	 * @param s
	 * 			any {@link com.cyteto.status.data.base.Sewer Sewer} instance
	 * @param p
	 * 			the start location of the analysis span
	 * @param first
	 * 			the earlier {@link Inspection}
	 * @param last
	 * 			the later {@link Inspection}
	 * @return
	 * 			the correlations obtained (branches), i.e. a list of "maximal" set pairs 
	 * 			deemed to be correlated. Obtained sets must have equal cardinality, i.e.
	 * 			disjoint set with top level cardinality >= 2 are different branches
	 */
	public List correlate (Sewer s, BigDecimal p, Inspection first, Inspection last);

}
