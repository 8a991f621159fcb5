package com.cyteto.status.format.impl.data;

import com.cyteto.status.maths.fuzzy.FuzzySet;
import com.cyteto.status.maths.fuzzy.FuzzySetSystem;
import com.cyteto.techinfo.data.InfoGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Processes info groups that hold information about fuzzy set systems.
 */
class FuzzySetSystemHandler {

	private final static Log log = LogFactory.getLog( FuzzySetSystemHandler.class );

	private ReaderContext context;
	private FuzzySetSystem       system;
	private Map                  keyToSet = new HashMap();


	FuzzySetSystemHandler( ReaderContext c ) {
		context = c;
	}


	/**
	 * <p>Whether this handler was able to extract a valid
	 * fuzzy set system.
	 */
	boolean isValid() {
		if( system != null ) return( true );
		return( false );
	}

	/**
	 * <p>The fuzzy set system that was extracted by
	 * this handler.
	 */
	FuzzySetSystem getSystem() {
		return( system );
	}


	/**
	 * Resets the system first, so a failed read leaves the handler invalid. Systems are kept in
	 * the context registry keyed by the info group, so reading the same group again yields the
	 * object already registered.
	 */
	void extract( InfoGroup group, String key ) {

		Map reg;
		List sets;

		InfoGroup g = context.extractGroup( group, key );
		context.pushKey( key );

		system = null;
		if( g != null ) {
			if( context.checkTag( g, "fuzzy-set-system-tag" ) == true ) {
				reg = context.getFuzzySetSystemRegistry();

				system = (FuzzySetSystem) reg.get( g );
				if( system == null ) {
					sets = extractFuzzySets( g, "sets" );
					if( sets != null ) {
						system = new FuzzySetSystem( sets.size());
						reg.put( g, system );
					}
				}
			}
		}

		context.popKey();
	}


	/**
	 * <p>Resolve the key given in an expression definition
	 * to the corresponding fuzzy set of the system.
	 */
	FuzzySet resolve( String key ) {
		// Callers must check isValid() first.
		if( system == null ) {
			log.fatal( "resolve: no system defined" );
			throw new IllegalStateException( "no system defined" );
		}
		// This method depends heavily on the conventions that
		// 1. the tuple of sets is ordered
		// 2. the index of the tuple starts with 0.

		FuzzySet s = null;
		try {
			// The key is a decimal index into the ordered sets, with "0" as the first.
			// Integer.parseInt also accepts forms like "01" or "+1", which name the same set as
			// "1". Non-numeric or out-of-range keys are reported and give null.
			int n = Integer.parseInt( key );
			if( n >= 0 && n < system.getSets().size() ) {
				s = (FuzzySet) system.getSets().get( n );
			}
		} catch( NumberFormatException x ) {
		}

		if( s == null ) {
			context.error( "key does not denote a fuzzy set: " + key );
		}

		return( s );
	}


	/**
	 * Returns the member values sorted by the numeric value of their keys, e.g. keys "0", "10",
	 * "2" give the order 0, 2, 10. Any non-integer key gives null, but all keys are still checked
	 * and reported.
	 */
	private List extractFuzzySets( InfoGroup group, String key ) {

		List s = null;
		Map m = null;

		InfoGroup g = context.extractGroup( group, key );

		context.pushKey( key );

		if( g != null ) {
			m = new TreeMap();
			for( Iterator i = g.getMembers().entrySet().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry) i.next();
				String k = (String) e.getKey();
				try {
					Integer n = new Integer( k );
					if( m != null ) m.put( n, e.getValue() );
				} catch( NumberFormatException ne ) {
					context.error( "illegal key for fuzzy set system element: " + k );
					m = null;
				}
			}

			if( m != null ) {
				s = new ArrayList();
				s.addAll( m.values() );
			}
		}

		context.popKey();

		return( s );
	}
}
