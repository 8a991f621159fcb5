package com.cyteto.status.format;

import com.cyteto.status.data.inspection.InspLine;

import java.math.BigDecimal;

/**
 * Damage described by two or more linked TV-inspection lines (HI-IL).
 * Will drop all IL-lines of the set described by <code>getLine</code>
 * that preceed the previous line mapped to <code>true</code>, if it
 * preceeds it at all. 
 *
 */
public interface ExtendedDamage 
{
  	/**
  	 * Start of the span covered by the linked lines described by getLine.
  	 */
  	public BigDecimal getStartLocation ();
  	
  	
  	/**
  	 * End of that span; together with the start it bounds the damage.
  	 */
  	public BigDecimal getEndLocation ();
  	
  	
  	/**
  	 * The initial line, i.e. the remaining one when
  	 * subordinate lines are dropped. 
  	 * 
  	 * @return
  	 * 		the line linking <code>StartLocation</code> and 
  	 * 		<code>EndLocation</code>. Carries the resolved flag,
  	 * 		all the rest of the IH-lines belonging to this same Extended
  	 * 		Damage carry the subordinate flag
  	 */
  	public InspLine getLine ();

}
