/*
 * Persistent sewer adding typed, writable values to the base sewer: a plausibility error count,
 * length, two Tiefe values, drain count and incline.
 */
package com.cyteto.status.project.data;

import java.math.BigDecimal;

/**
 * A persistent sewer.
 *
 */
public interface Sewer
extends Fixture, com.cyteto.status.data.base.Sewer {

	// Properties:

	public Integer getPlausErrorCount();
	public void    setPlausErrorCount(Integer plausErrorCount);

	public BigDecimal getLength();
	public void       setLength(BigDecimal length);

	public BigDecimal getTiefeVonSchacht();
	public void       setTiefeVonSchacht(BigDecimal tiefe);

	public BigDecimal getTiefeNachSchacht();
	public void       setTiefeNachSchacht(BigDecimal tiefe);

	public Integer getDrainCount();
	public void    setDrainCount(Integer drainCount);

	/**
	 * SewerProcessor.calcIncline can derive such a value from sewer properties, scaled by 1000.
	 */
	public BigDecimal getIncline();
	public void       setIncline(BigDecimal incline);

}
