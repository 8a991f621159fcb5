package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.MatchPredicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Extracting discrete correlator elements from a format
* group.
*/
class DiscreteCorrExtractor {

	private ReaderContext context;
	
	
	
	/** Creates a new instance for the given reader context.
	*/
	DiscreteCorrExtractor( ReaderContext context ) {
		
		this.context = context;
		
	}



	/** Extracts a complete discrete correlator from the
	* sub-group at the given key of the given group. This
	* may return a null value upon checking or formatting
	* problems with the subtree.
	*/
	DiscreteCorrelator extract( LogFormatHandler h, InfoGroup group,
		String key, String tag ) {

		DiscreteCorrelator d = null;
		InfoGroup g = context.extractGroup( group, key );
		// Every push in this class has a matching popKey on each normal return, so the key path
		// stays balanced.
		context.pushKey( key );
		if ( key != null && context.checkTag( g, "scalar-expr-tag" ) &&
			context.checkTag( g, "discrete-corr-tag" ) ) {

			LogField f = context.extractLogField( h, g, "field" );
			List l = extractRuleGroups( g, "rows" );
			// A missing field or a rows group that fails to parse yields a null correlator instead
			// of a partial one.
			if ( f != null && l != null ) {
				d = new DiscreteCorrelatorImpl( tag, f, l );
			}
		}
		context.popKey();

		return d;

	}


	/** Completes the discrete correlator at the given
	* group with the given field.
	*/
	DiscreteCorrelator complete( InfoGroup g,
		String tag, LogField field ) {

		// Unlike extract, this checks no tags and pushes no key for the group itself.
		DiscreteCorrelator d = null;
		List l = extractRuleGroups( g, "rows" );
		if ( field != null && l != null ) {
			d = new DiscreteCorrelatorImpl( tag, field, l );
		}

		return d;
	}

	
	
	/** Extracts all rule groups from the group with
	* the given name. The returned list is sorted by
	* ordinal.
	*/
	private List extractRuleGroups( InfoGroup group,
			String key ) {

		List ruleGroups = null;
		InfoGroup g = context.extractGroup( group, key );
		context.pushKey( key );
		if ( g != null ) {
			boolean ok = true;
			
			// Sort all by ordinal, then build this list.
			Map r = new TreeMap();
			// Member keys are ordinals and must parse as integers. The TreeMap orders them
			// numerically, so "10" sorts after "2". Keys such as "1" and "01" map to the same
			// Integer, and the later one replaces the earlier.
			Iterator i = g.getMembers().keySet().iterator();
			while ( i.hasNext() ) {
				String k = (String)i.next();
				try {
					// The subgroup is extracted before the key is parsed, so a non-numeric key is
					// still read before it fails.
					DiscreteCorrelatorImpl.RuleGroup rg = extractRuleGroup( g, k );
					if ( rg == null ) {
						ok = false;
					} else {
						r.put( new Integer( k ), rg );
					}
				} catch ( NumberFormatException e ) {
					ok = false;	
				}
			}
			
			// One bad member discards the whole list. The loop still visits every member first. An
			// empty group gives an empty list, not null.
			if ( ok ) {
				ruleGroups = new ArrayList();
				ruleGroups.addAll( r.values() );
			}
		}

		context.popKey();
		return ruleGroups;

	}


	/** Extracts a single rule group from a group
	* with the given key. The key is also added to the
	* evaluation context.
	*/
	private DiscreteCorrelatorImpl.RuleGroup extractRuleGroup(
			InfoGroup group, String key ) {

		DiscreteCorrelatorImpl.RuleGroup rg = null;
		InfoGroup g = context.extractGroup( group, key );
		context.pushKey( key );
		if ( g != null ) {
			// A rule group needs both a from pattern and a valid cells list.
			MatchPredicate p = context.extractMatch( g, "from" );
			List rules = extractRules( g, "cells" );
			if ( p != null && rules != null ) {
				rg = new DiscreteCorrelatorImpl.RuleGroup( p, rules );
			}
		}
		context.popKey();

		return rg;

	}


	/** Extracts a rule list.
	*/
	private List extractRules( InfoGroup group, String key ) {

		List r = null;
		InfoGroup g = context.extractGroup( group, key );
		context.pushKey( key );
		if ( g != null ) {
			boolean ok = true;
			
			// Sort all by ordinal, then build this list.
			SortedMap m = new TreeMap();
			Iterator i = g.getMembers().keySet().iterator();
			while ( i.hasNext() ) {
				String k = (String)i.next();
				try {
					DiscreteCorrelatorImpl.Rule rule = extractRule( g, k );
					// Records failure but keeps iterating, so every member is still extracted.
					ok = ok && ( rule != null );
					if ( rule != null ) m.put( new Integer( k ), rule );
				} catch ( NumberFormatException e ) {
					ok = false;	
				}
			}
			
			if ( ok ) {
				r = new ArrayList();
				r.addAll( m.values() );
			}
		}

		context.popKey();
		return r;

	}


	/** Extracts a single rule.
	*/
	private DiscreteCorrelatorImpl.Rule extractRule( InfoGroup group,
			String key ) {

		DiscreteCorrelatorImpl.Rule r = null;
		InfoGroup g = context.extractGroup( group, key );
		context.pushKey( key );
		if ( g != null ) {
			MatchPredicate to = context.extractMatch( g, "to" );
			Double value = context.extractDouble( g, "value" );
			if ( to != null && value != null ) {
				r = new DiscreteCorrelatorImpl.Rule( to, value );
			}
		}
		context.popKey();

		return r;

	}

}
