/*
 * Persistent inspection extending the base inspection. It adds an id, a date, the owning fixture,
 * the damage list, a parameter map and header conflicts. It also has writable plausibility and
 * admissibility flags, sewer and pipe boundary locations, text values for inspection type and
 * direction, a flow direction setter and attribute-keyed derived values.
 */
package com.cyteto.status.project.data;

import com.cyteto.status.data.logic.LogAttr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Persistent interface for an inspection.
 *
 */
public interface Inspection
extends com.cyteto.status.data.inspection.Inspection {

	public Integer getId();

	public Date getDate();

	public void setStartOfSewer(BigDecimal location);
	public void setEndOfSewer(BigDecimal location);
	public void setStartOfPipe(BigDecimal location);
	public void setEndOfPipe(BigDecimal location);

	public Fixture getFixture();

	/**
	 * Raw list; the Damage type in this package points back to its inspection.
	 */
	public List getDamages();

	public Map getParameters();

	public Set getHeaderConflicts();

	public boolean isAdmissible();
	public void    setAdmissible(boolean admissible);

	public boolean isPlausible();
	public void    setPlausible(boolean plausible);

	public String getTextUntersuchungsart();
	public void   setTextUntersuchungsart(String art);

	public String getTextUntersuchungsrichtung();
	public void   setTextUntersuchungsrichtung(String richtung);

	public void setReverseToFlow(boolean valueReverseToFlow);

	public void defineDerivedValue(LogAttr attr, Object value);

}
