/*
 * Adds up area summaries into one combined summary. Both public methods put a fresh result into
 * the shared field total, feed each summary to accumulate, and return that object. totalAreas
 * first asks each area for its summary. The combined result belongs to no single area, so its
 * getArea returns null. Its sets keep only distinct values in natural order.
 */
package com.cyteto.status.project.data;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper for inspected area summaries.
 *
 */
public class InspAreaSummaryHelper {

	private static final Log log = LogFactory.getLog("InspAreaSummaryHelper.class");

	/**
	 * A null collection throws. An empty one yields count 0, length 0.00 and empty sets. Every
	 * element must be an InspAreaSummary, or the cast fails.
	 */
	public InspAreaSummary totalSummaries(Collection summaries) {
		if (summaries == null) {
			log.fatal("totalSummaries: null summaries");
			throw new IllegalArgumentException("null summaries");
		}
		total = new InspAreaSummaryImpl();
		Iterator i = summaries.iterator();
		while (i.hasNext()) {
			InspAreaSummary summary = (InspAreaSummary) i.next();
			accumulate(summary);
		}
		return(total);
	}

	public InspAreaSummary totalAreas(Collection areas) {
		if (areas == null) {
			log.fatal("totalAreas: null areas");
			throw new IllegalArgumentException("null areas");
		}
		total = new InspAreaSummaryImpl();
		Iterator i = areas.iterator();
		while (i.hasNext()) {
			InspArea a = (InspArea) i.next();
			accumulate(a.getSummary());
		}
		return(total);
	}

	/**
	 * Counts and lengths are summed and the value sets are merged, so a DN value found in two
	 * areas appears once. Example: 3 sewers with 120.50 plus 2 sewers with 80.00 give 5 sewers
	 * with 200.50.
	 */
	private void accumulate(InspAreaSummary s) {
		total.sewerCount += s.getSewerCount();
		total.totalLength = total.totalLength.add(s.getTotalLength());
		total.dnValues.addAll(s.getDnValues());
		total.materialValues.addAll(s.getMaterialValues());
		total.kanalartValues.addAll(s.getKanalartValues());
	}

	private InspAreaSummaryImpl total;

	private static class InspAreaSummaryImpl
	implements InspAreaSummary {

		public InspArea getArea() {
			return(null);
		}

		public int getSewerCount() {
			return(sewerCount);
		}

		public BigDecimal getTotalLength() {
			return(totalLength);
		}

		public Set getDnValues() {
			return(dnValues);
		}

		public Set getMaterialValues() {
			return(materialValues);
		}

		public Set getKanalartValues() {
			return(kanalartValues);
		}

		int sewerCount;
		/**
		 * Starts at scale 2, so an empty total reads 0.00; add keeps the larger scale of its
		 * operands.
		 */
		BigDecimal totalLength = new BigDecimal("0.00");
		Set dnValues = new TreeSet();
		Set materialValues = new TreeSet();
		Set kanalartValues = new TreeSet();

	}  // class InspAreaSummaryImpl

}  // class InspAreaSummaryHelper
