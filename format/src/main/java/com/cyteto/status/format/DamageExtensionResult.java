package com.cyteto.status.format;

import java.math.BigDecimal;
import java.util.List;

/**
 *
 * Map of extended damages. Always empty for un-damaged sewers, maps every predecessor
 * on the same sewer that report an IH-code == EINM || EINS to <code>true</code>. All other
 * lines on that sewer are mapped to <code>false</code>. Predecessors on dropped pipes are
 * mapped to <code>null</code>. <em>Only the initial (IH-code) line is flagged "resolved".
 * All the rest get the attribute "subordinate".</em> 
 *
 */
public interface DamageExtensionResult 
{
	/**
	 * 
	 * @return
	 * 		the extended damages only
	 */
	public List getExtendedDamages ();
	
	/**
	 * 
	 * @return
	 * 		the minimum of the <code>SewerLocationStart</code>-
	 * 		and the <code>Location</code>-values of the
	 * 		inspection
	 */
	public BigDecimal getStartOfSewer ();
	
	
	/**
	 * 
	 * @return
	 * 		the maximum of the <code>SewerLocationEnd</code>-
	 * 		and the <code>Location</code>-values of the
	 * 		inspection
	 */
	public BigDecimal getEndOfSewer ();
	
	
	/**
	 * The minimum of the <code>PipeLocationStart</code>-
	 * and <code>Location</code>-values of the
	 * inspection
	 */
	public BigDecimal getStartOfPipe ();
	
	
	/**
	 * The maximum of the <code>PipeLocationEnd</code>-
	 * and <code>Location</code>-values of the
	 * inspection
	 */
	public BigDecimal getEndOfPipe ();
	
}
