package com.cyteto.status.format;

import com.cyteto.status.data.inspection.InspLine;

import java.math.BigDecimal;

/**
 * Extended damage: all damage illustrated by several linked TV-inspection lines.
 * <p>
 * Normally reported in the initial lines of a {@link com.cyteto.status.data.inspection.DamagedSewer damaged sewer},
 * when the first IH-code ("HI") line has been skipped.
 * </p>
 *
 */
public interface DamageExtension 
{
	/**
	 * 
	 * @return
	 * 		the start location of the extended damage item
	 */
	public BigDecimal getStartLocation ();
	
	/**
	 * 
	 * @return
	 * 		the end location of the extended damage item
	 */
	public BigDecimal getEndLocation ();
	
	
	/**
	 * 
	 * @return
	 * 		the item after extension
	 */
	public InspLine getLine ();

}
