/*
 * Persistent damage line entry built on the base inspection line. It adds an id, the owning
 * inspection, a parameter map, mutable flags for exclusion, control code, drain, plausibility,
 * admissibility and ignoring, and an explanation text.
 */
package com.cyteto.status.project.data;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.LengthMark;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The base persistent interface for a damage line entry.
 *
 */
public interface Damage
extends InspLine {

	public Integer getId();

	public Inspection getInspection();

	public Map getParameters();

	public boolean isExcluded();
	public void    setExcluded(boolean excluded);

	public boolean isControlCode();
	public void    setControlCode(boolean controlCode);

	public boolean getImpliesDrain();
	public void    setImpliesDrain(boolean drain);

	public boolean isPlausible();
	public void    setPlausible(boolean plausible);

	public boolean isAdmissible();
	public void    setAdmissible(boolean admissible);

	public boolean isIgnored();
	public void    setIgnored(boolean ignored);

	public String  getExplanation();
	public void    setExplanation(String explanation);

	/**
	 * Only setters for location and length mark are declared in this interface; reading them
	 * relies on whatever the base line type offers.
	 */
	public void setLocation(BigDecimal location);
	public void setLengthMark(LengthMark mark);

}
