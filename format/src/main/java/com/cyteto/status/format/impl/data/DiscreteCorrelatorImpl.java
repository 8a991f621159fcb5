/*
 * Maps a pair of alphanumeric field values to a number through a two-level table. The table is an
 * ordered list of RuleGroup rows, each with a from pattern and an ordered list of Rule cells that
 * pair a to pattern with a value. getValue picks the first row whose pattern fully matches the
 * from value, then the first cell in that row whose pattern fully matches the to value.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.techinfo.data.MatchPredicate;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Concrete implementation of a discrete correlator
* prescription. Rows and columns are matched with
* regular expressions, the first match winning.
*/
public class DiscreteCorrelatorImpl
		implements DiscreteCorrelator
{

	private static final Log log = LogFactory.getLog( DiscreteCorrelatorImpl.class );


	private String tag;
	private LogField field;
	private List rules; 

	
	/** Creates a new instance for the given tag,
	* alphanumeric field and ordered list of rule groups.
	*/
	DiscreteCorrelatorImpl( String tag,
		LogField field, List rules ) {
		
		// Only ALPHA fields are accepted, since getValue casts both arguments to String. A null
		// field throws NullPointerException here, before any slot is set.
		if ( ! field.getType().equals( Datatype.ALPHA ) ) {
			log.fatal( "<ctor>: non-alphanumeric field type" );
			throw new IllegalArgumentException( "non-alphanumeric field type" );
		}
		
		this.tag = tag;
		this.field = field;
		this.rules = rules;
			
	}



	public LogField getField() {
		return field;
	}



	public Double getValue( Object from, Object to ) {
		
		// Any argument that is not a String throws ClassCastException, and a null argument fails
		// inside matcher with NullPointerException.
		String a = (String)from, b = (String)to;
		RuleGroup g = null;
		Double v = null;
		Iterator i = rules.iterator();
		while ( g == null && i.hasNext() ) {
			RuleGroup h = (RuleGroup)i.next();
			if ( h.getFrom().getPattern().matcher( a ).matches() ) {
				g = h;	
			}
		}
		// When no row matches, null is returned without examining any cell. For example, with rows
		// A.* and B.*, the from value C1 logs this warning and yields null.
		if ( g == null && log.isWarnEnabled() ) {
			log.warn( "getValue: no row for: " + a );
		}
		if ( g != null ) {
			Iterator j = g.getRules().iterator();
			while ( v == null && j.hasNext() ) {
				Rule r = (Rule)j.next();
				if ( r.getTo().getPattern().matcher( b ).matches() ) {
					v = r.getValue();
				}
			}
		}
		// A matched row with no matching cell also yields null. A later row that would match as
		// well is never tried, because the first row match is final.
		if ( g != null && v == null && log.isWarnEnabled() ) {
			log.warn( "getValue: no column for: " + a + ", " + b );
		}
		
		return v;
		
	}


	public Class getSpace() {
		return DiscreteCorrelatorContext.class;
	}



	public String getTag() {
		return tag;
	}




	/**
	 * One table row: the from pattern together with its cells, kept in the order they were
	 * extracted.
	 */
	static class RuleGroup {
		
		private MatchPredicate from;
		private List rules;
		
		
		RuleGroup( MatchPredicate from, List rules ) {
			this.from = from;
			this.rules = rules;
		}
		
		
		MatchPredicate getFrom() {
			return from;
		}
		
		
		List getRules() {
			return rules;
		}
		
	}
	
	
	
	/**
	 * One cell: a to pattern and the number returned when this cell is the first match in its row.
	 */
	static class Rule {
	
		private MatchPredicate to;
		private Double value;
		
		
		Rule( MatchPredicate to, Double value ) {
			this.to = to;
			this.value = value;
		}
		
		
		MatchPredicate getTo() {
			return to;
		}
		
		
		Double getValue() {
			return value;
		}
		
	}
	

}
