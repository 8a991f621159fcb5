/*
 * Computes a sewer's incline from three property values read through getValue, returning null when
 * it cannot.
 */
package com.cyteto.status.project.data;

import com.cyteto.status.data.base.SewerProperty;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General processor for sewer objects, whether saved or not.
 *
 */
public class SewerProcessor {

	public BigDecimal calcIncline(Sewer s) {
		if (s == null) {
			log.fatal("calcIncline: null sewer arg");
			throw new IllegalArgumentException("null sewer arg");
		}
		BigDecimal incl = null;
		BigDecimal fi = (BigDecimal) s.getValue(SewerProperty.KH_1_SOHLHOEHE_NACH);
		BigDecimal in = (BigDecimal) s.getValue(SewerProperty.KH_1_SOHLHOEHE_VON);
		BigDecimal l  = (BigDecimal) s.getValue(SewerProperty.KH_1_HALTUNGSLAENGE);
		if (fi != null && in != null && l != null) {
			// A zero length or any missing value leaves the result null instead of dividing.
			if (l.compareTo(ZERO) != 0) {
				// The difference of the two heights is divided by the length at scale 4 with
				// half-down rounding, then multiplied by 1000. Example: 10.50 and 10.20 over 60.00
				// give 0.30/60 = 0.0050, so the result is 5.0000.
				incl = in.subtract(fi).divide(l,4,ROUNDING_MODE).multiply(MILLE);
			}
		}
		return(incl);
	}   // calcIncline

	private static final Log log = LogFactory.getLog(SewerProcessor.class);

	private static final BigDecimal ZERO  = new BigDecimal(BigInteger.ZERO);
	private static final BigDecimal MILLE = new BigDecimal("1000");

	private static final int ROUNDING_MODE = BigDecimal.ROUND_HALF_DOWN;

}
