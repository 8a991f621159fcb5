/*
 * Builds a fuzzy expression tree from nested info groups, using the reader context to look up
 * sub-groups, read values and report errors. The public extract call clears five correlator maps,
 * resets the tag counter and starts the private recursive extract. That method reads the
 * expression's fuzzy set system and its fuzzy map, then builds either a fuzzification over one
 * scalar correlator or an inference over two recursively extracted sub-expressions. Each
 * correlator built takes the current tag, is filed under it in its kind's map, and moves the tag
 * on. The getters throw IllegalStateException until an extraction has produced an expression.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.fuzzy.CompOpMatrix;
import com.cyteto.status.maths.fuzzy.CompensatoryOperator;
import com.cyteto.status.maths.fuzzy.ConstCompOpMatrix;
import com.cyteto.status.maths.fuzzy.Fuzzification;
import com.cyteto.status.maths.fuzzy.FuzzyExpr;
import com.cyteto.status.maths.fuzzy.FuzzyMap;
import com.cyteto.status.maths.fuzzy.FuzzySet;
import com.cyteto.status.maths.fuzzy.FuzzySetSystem;
import com.cyteto.status.maths.fuzzy.Inference;
import com.cyteto.status.maths.fuzzy.InferenceTable;
import com.cyteto.status.maths.fuzzy.ListInferenceTable;
import com.cyteto.status.maths.scalar.ScalarExpr;
import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.MatchPredicate;
import com.cyteto.techinfo.data.TechValueRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Extracts a {@link com.cyteto.status.maths.fuzzy.FuzzyExpr}
 * from an {@link com.cyteto.techinfo.data.InfoGroup}.
 */
class FuzzyExprExtractor {

	private final static Log log = LogFactory.getLog( FuzzyExprExtractor.class );
	
	/**
	 * Supplies group lookup, value extraction and error reporting; the key pushes and pops here
	 * keep its key path in step with the nesting being read.
	 */
	private ReaderContext context;

	private FuzzyExpr expression;
	/**
	 * tagCount is always one ahead of currentTag: after the reset, shiftTag sets currentTag to "0"
	 * and tagCount to 1.
	 */
	private int tagCount;
	private String currentTag;
	private LogFormatHandler formatHandler;

	/**
	 * These maps are replaced with new ones on each extract call, so maps handed out earlier keep
	 * the earlier results.
	 */
	private Map              discretes         = new HashMap();
	private Map              longitudinals     = new HashMap();
	private Map              radials           = new HashMap();
	private Map              arithmetics       = new HashMap();
	private Map              numZusatzCorrelators = new HashMap();

	/**
	 * Set by extractFuzzyMapping and read right after it by completeFuzzification or
	 * completeInference; the recursive extract of sub-expressions overwrites them.
	 */
	private Double fuzzyMapMin, fuzzyMapMax;
	private List   fuzzyMapKinks;


	FuzzyExprExtractor( ReaderContext c ) {
		context = c;
	}


	/**
	 * <p>Whether a fuzzy expression is available.
	 */
	boolean isValid() {
		if( expression != null ) return( true );
		return( false );
	}

	/**
	 * <p>The extracted expression.
	 */
	FuzzyExpr getExpr() {
		return( expression );
	}

	/**
	 * <p>The extracted discrete correlators.
	 * <p>The keys are the correlator tags.
	 */
	Map getDiscretes() {
		// These getters need a successful extraction; until then expression is null and the call
		// fails instead of returning empty maps.
		if( expression == null ) {
			log.fatal( "getDiscretes: fuzzy expression not valid" );
			throw new IllegalStateException( "fuzzy expression not valid" );
		}
		return( discretes );
	}

	/**
	 * <p>The extracted longitudinal correlators.
	 */
	Map getLongitudinals() {
		if( expression == null ) {
			log.fatal( "getLongitudinals: fuzzy expression not valid" );
			throw new IllegalStateException( "fuzzy expression not valid" );
		}

		// Returned as a read-only view, while the discrete and number-with-qualifier getters
		// return their maps directly.
		return( Collections.unmodifiableMap( longitudinals ));
	}

	/**
	 * <p>The extracted radial correlators.
	 */
	Map getRadials() {
		if( expression == null ) {
			log.fatal( "getRadials: fuzzy expression not valid" );
			throw new IllegalStateException( "fuzzy expression not valid" );
		}

		return( Collections.unmodifiableMap( radials ));
	}

	/**
	 * <p>The extracted arithmetical correlators.
	 */
	Map getArithmetics() {
		if( expression == null ) {
			log.fatal( "getArithmetics: fuzzy expression not valid" );
			throw new IllegalStateException( "fuzzy expression not valid" );
		}

		return( Collections.unmodifiableMap( arithmetics ));
	}

	/**
	 * <p>The extracted number-with-qualifier correlators.
	 */
	Map getNumZusatzCorrelators() {
		if( expression == null ) {
			log.fatal( "getArithmetics: fuzzy expression not valid" );
			throw new IllegalStateException( "fuzzy expression not valid" );
		}

		return( numZusatzCorrelators );
	}


	/**
	 * <p>Create a tag for the current fuzzy expression. Calling this method
	 * will tell the extractor to start creating a new tag for the next
	 * expression. That way, all expressions (sub-expressions included) get
	 * unique tags.
	 */
	String createTag() {
		// currentTag stays null only until the first extract call, which runs shiftTag.
		if( currentTag == null ) {
			log.fatal( "createTag: no fuzzy expression extracted" );
			throw new IllegalStateException( "no fuzzy expression extracted" );
		}
		// Returns the tag and then advances it: with currentTag "4", this returns "4" and the next
		// correlator or tag gets "5", so no two share a tag within one extraction.
		String t = currentTag;
		shiftTag();
		return( t );
	}


	/**
	 * <p>Extract a fuzzy expression from an InfoGroup nested in
	 * another info group using a specific key value.
	 *
	 * @param h The format handler used to resolve the log fields
	 * of the correlators found
	 * @param group The "mother" info group.
	 * @param key The key of the element within the group which points
	 * to the sub-group that holds the fuzzy expression to be extracted.
	 */
	void extract( LogFormatHandler h, InfoGroup group, String key ) {

		// Every correlator resolves its log field through this handler, so it must be set before
		// the recursive extraction starts.
		formatHandler = h;
		discretes = new HashMap();
		longitudinals = new HashMap();
		radials = new HashMap();
		arithmetics = new HashMap();
		numZusatzCorrelators = new HashMap();
		tagCount = 0;
		// Sets the first tag to "0", so the first correlator found is filed under "0".
		shiftTag();

		// Stays null when the group is missing or incomplete, and then isValid returns false.
		expression = extract( group, key );
	}


	/**
	 * <p>Extract a fuzzy expression from an InfoGroup nested in
	 * another info group using a specific key value.
	 *
	 * @param group The "mother" info group.
	 * @param key The key value that leads to the group that holds the
	 * fuzzy expression to be extracted.
	 */
	private FuzzyExpr extract( InfoGroup group, String key ) {

		FuzzyExpr expr = null;
		InfoGroup g = context.extractGroup( group, key );
		
		// Pushed after the lookup and popped on every path, so errors raised by nested reads carry
		// this key.
		context.pushKey( key );

		if( g != null ) {
			if( context.checkTag( g, "fuzzy-expr-tag" )) {

				// This system is the one the expression yields: the fuzzification maps onto it,
				// and an inference uses it as its result system.
				FuzzySetSystemHandler h = new FuzzySetSystemHandler(
					context );
				h.extract( g, "system" );
				// Must run before the complete calls, which take the map bounds and kinks from the
				// fields it sets.
				extractFuzzyMapping( g, h );

				Map m = g.getMembers();
				// If both tags are present, fuzzification wins.
				if( m.containsKey( "fuzzification-tag" )) {
					expr = completeFuzzification( g, h );
				} else if( m.containsKey( "inference-tag" )) {
					expr = completeInference( g, h );
				} else {
					context.error( "unrecognized fuzzy expression " +
						"(missing fuzzification-tag, inference-tag?)" );
				}
			}
		}

		context.popKey();

		return( expr );
	}


	private List extractFuzzyMapKinkLocations( InfoGroup group, 
		String key, FuzzySetSystemHandler h ) {

		List locsList = null;

		boolean ok = true;
		String k;
		FuzzySet f;
		Double l;
		Double prev;
		Map m;
		Map locs = new HashMap();
		InfoGroup g = context.extractGroup( group, key );

		context.pushKey( key );

		if( g != null && h.isValid()) {
			m = g.getMembers();
			// Each member key must resolve to a set index and hold a double. A failed entry clears
			// ok, but the good entries are still stored.
			for( Iterator i = m.keySet().iterator(); i.hasNext(); ) {
				k = (String) i.next();
				f = h.resolve( k );
				l = context.extractDouble( g, k );
				ok = ok && (f != null) && (l != null);
				if( f != null && l != null ) {
					locs.put( f, l );
				}
			}
			
			// Keys that resolve to the same set overwrite each other. For example "1" and "01" for
			// a three-set system leave two entries, so this reports missing locations.
			if( ok && (locs.size()
				!= h.getSystem().getSets().size())) {
				ok = false;
				context.error( "missing kink locations" );
			}

			// Walks the sets in system order, so the list lines up with set indices. Equal
			// neighbours pass; only a strictly smaller later value is reported.
			List l_new, locList = new ArrayList();
			prev = null;
			for( Iterator i = h.getSystem().getSets().iterator();
				i.hasNext(); ) {
				
				f = (FuzzySet) i.next();
				l = (Double) locs.get( f );
				if( prev != null && l != null && prev.compareTo( l ) > 0 ) {
					context.error( "kink locations not ordered" );
					ok = false;
				}
				locList.add( l );
				prev = l;
			}

			// For locations [a, b, c] this yields [a, b, b, c]: n sets give 2n-2 entries, and a
			// single set gives just [a].
			if( ok ) {
				// inner kinks are doubled, the outer ones appear once
				l_new = new ArrayList();
				for( int index = 0; index < locList.size(); ++index ) {
					if( index != 0 && index != (locList.size() - 1) ) {
						l_new.add( locList.get( index ));
					}
					l_new.add( locList.get( index ));
				}
				locsList = l_new;
			}
		}

		context.popKey();

		return( locsList );
	}


	private void extractFuzzyMapping(InfoGroup group,
		FuzzySetSystemHandler h ) {
		
		InfoGroup g;
		FuzzySetSystemHandler s;
		List kinks;
		Double min, max;

		fuzzyMapMin = null;
		fuzzyMapMax = null;
		fuzzyMapKinks = null;

		g = context.extractGroup( group, "map" );
		context.pushKey( "map" );
		if( g != null && context.checkTag( g, "fuzzy-map-tag" )) {

			s = new FuzzySetSystemHandler( context );
			s.extract( g, "system" );
			min = context.extractDouble( g, "min" );
			max = context.extractDouble( g, "max" );
			kinks = null;
			// Kinks are read against the map's own system, so that system must be valid first.
			if( s.isValid()) {
				kinks = extractFuzzyMapKinkLocations( g, "kinks", s );
			}

			// The map's system must equal the expression's system; if the expression's system is
			// invalid, this check is skipped.
			if( h != null && h.isValid() &&
				!h.getSystem().equals( s.getSystem() )) {
				context.error( "system conflicting with context" );
				kinks = null;
			}

			// The three fields are set together or all stay null, so a non-null fuzzyMapKinks
			// implies valid bounds.
			if( min != null && max != null && kinks != null ) {
				fuzzyMapMin = min;
				fuzzyMapMax = max;
				fuzzyMapKinks = kinks;
			}
		}

		context.popKey();
	}


	private Fuzzification completeFuzzification( InfoGroup g, FuzzySetSystemHandler h ) {

		Fuzzification f = null;
		ScalarExpr s;
		FuzzyMap m;

		// Read before the checks, so a correlator it creates is filed in the maps and takes a tag
		// even when no fuzzification is built.
		s = extractScalarExpr( g, "scalar" );

		if( h.isValid() && fuzzyMapKinks != null && s != null ) {

			m = new FuzzyMap( h.getSystem(), fuzzyMapMin,
				fuzzyMapMax, fuzzyMapKinks, null );
			f = new Fuzzification( m, s );
		}

		return( f );
	}

	private CompensatoryOperator extractGammaMatrixEntry(
		InfoGroup group, String key ) {
		
		InfoGroup g = context.extractGroup( group, key );
		CompensatoryOperator c = null;

		context.pushKey( key );
		if( g != null ) {
			// Gamma is read only when both tag checks pass; otherwise the entry is null and no
			// inference is built.
			if( context.checkTag( g, "comp-op-matrix-tag" )
				&& context.checkTag( g, "const-comp-op-matrix-tag" )) {
				
				c = context.extractCompOp( g, "gamma" );
			}
		}
		context.popKey();

		return( c );
	}


	private List extractInfTblRow( InfoGroup group, String key,
		FuzzySetSystemHandler right, FuzzySetSystemHandler result ) {

		List rowList = null;

		InfoGroup g = context.extractGroup( group, key );
		context.pushKey( key );
		if( g != null ) {
			Map row = new HashMap();
			Map m;
			String k;
			FuzzySet r, x;

			boolean ok = true;

			m = g.getMembers();
			// Each cell key must resolve to a set of the right system, and its value must give a
			// set of the result system; any failure clears ok.
			for( Iterator i = m.keySet().iterator(); i.hasNext(); ) {
				k = (String) i.next();
				r = right.resolve( k );
				x = context.extractFuzzySet( result, g, k );
				if( r != null && x != null ) {
					row.put( r, x );
				} else {
					ok = false;
				}
			}
			
			// As with kinks, keys resolving to the same set overwrite each other and leave the row
			// short.
			if( ok && (row.size() != right.getSystem()
				.getSets().size()) ) {
				ok = false;
				context.error( "too few cells" );
			}

			// Cells are ordered by the right system's sets, so position j holds the result for
			// right set j.
			if( ok ) {
				rowList = new ArrayList( row.size() );
				for( Iterator i = right.getSystem().getSets().iterator();
				i.hasNext(); ) {
					rowList.add( row.get( i.next()));
				}
			}
		}

		context.popKey();

		return( rowList );
	}


	private List extractInfTblRows( InfoGroup group, String key,
		FuzzySetSystemHandler left, FuzzySetSystemHandler right,
		FuzzySetSystemHandler result ) {

		List rowList = null;

		InfoGroup g = context.extractGroup( group, key );
		Map rows = new HashMap();
		List row;
		String k;
		FuzzySet l;
		Iterator i;

		context.pushKey( key );
		if( g != null ) {
			boolean ok = true;
			// Rows are keyed by left set and then ordered by the left system, so
			// rowList.get(i).get(j) is the result for left set i and right set j.
			i = g.getMembers().keySet().iterator();
			for( ; i.hasNext(); ) {
				k = (String) i.next();
				l = left.resolve( k );
				row = extractInfTblRow( g, k, right, result );
				ok = ok && (row != null) && (l != null);
				if( row != null && l != null ) {
					rows.put( l, row );
				}
			}

			if( ok && (rows.size() != left.getSystem().getSets()
				.size()) ) {
				ok = false;
				context.error( "too few rows" );
			}

			if( ok ) {
				rowList = new ArrayList( rows.size());
				i = left.getSystem().getSets().iterator();
				for( ; i.hasNext(); ) {
					rowList.add( rows.get( i.next()));
				}
			}
		}
		context.popKey();

		return( rowList );
	}


	/**
	 * The systems declared in the table must equal those given by the caller; a mismatch drops the
	 * rows. Without rows no table is returned.
	 */
	private InferenceTable extractInferenceTable( InfoGroup group, String key,
		FuzzySetSystem left, FuzzySetSystem right, FuzzySetSystem result ) {

		InfoGroup g;

		List t = null;
		FuzzySetSystemHandler lh, rh, xh;

		g = context.extractGroup( group, key );

		context.pushKey( key );
		if( g != null && context.checkTag( g, "inference-table-tag" )) {
			lh = new FuzzySetSystemHandler( context );
			rh = new FuzzySetSystemHandler( context );
			xh = new FuzzySetSystemHandler( context );
			lh.extract( g, "left" );
			rh.extract( g, "right" );
			xh.extract( g, "result" );

			if( lh.isValid() && rh.isValid() && xh.isValid() ) {
				// Rows are read only when all three declared systems are valid, since cells
				// resolve against them.
				t = extractInfTblRows( g, "rows", lh, rh, xh );
			}

			if( lh.isValid() && left != null &&
				!lh.getSystem().equals( left )) {
				context.error( "left fuzzy set system incompatible" );
				t = null;
			}

			if( rh.isValid() && right != null &&
				!rh.getSystem().equals( right )) {
				context.error( "right fuzzy set system incompatible" );
				t = null;
			}

			if( xh.isValid() && result != null &&
				!xh.getSystem().equals( result )) {
				context.error( "result fuzzy set system incompatible" );
				t = null;
			}
		}
		context.popKey();

		// The table is built from the caller's systems, not the declared ones; the checks above
		// ensure they are equal wherever both exist.
		return( ( t == null ) ? null : new ListInferenceTable( left, right, result, t ) );
	}


	private Inference completeInference( InfoGroup g, FuzzySetSystemHandler h ) {

		Inference  inf = null;
		List       kinks;
		Double     min, max;
		FuzzyExpr  left, right;
		InferenceTable t;
		CompensatoryOperator gm;
		CompensatoryOperator gamma;
		FuzzySetSystem ls, rs, xs;

		// Copied before the recursion, because extracting left and right calls extractFuzzyMapping
		// again and overwrites the fields.
		kinks = fuzzyMapKinks;
		min = fuzzyMapMin;
		max = fuzzyMapMax;
		// Left is read before right, so left's correlators get the lower tags.
		left = extract( g, "left" );
		right = extract( g, "right" );
		gm = extractGammaMatrixEntry( g, "gamma-matrix" );
		gamma = context.extractCompOp( g, "gamma" );
		t = null;
		ls = rs = xs = null;

		// The table's left and right systems come from the sub-expressions' maps, and its result
		// system comes from this expression's own system.
		if( left != null && right != null && h.isValid()) {
			ls = left.getMap().getSystem();
			rs = right.getMap().getSystem();
			xs = h.getSystem();
			t = extractInferenceTable( g, "table", ls, rs, xs );
		}

		if( h.isValid() && kinks != null && left != null && right != null &&
			gm != null && gamma != null && t != null ) {
	

			// One gamma operator fills the whole left-by-right matrix; the separate gamma is
			// passed on as its own argument.
			FuzzyMap m = new FuzzyMap( xs, min, max, kinks, null );
			CompOpMatrix gamMat = new ConstCompOpMatrix( ls, rs, gm );
			inf = new Inference( m, left, right, t, gamMat, gamma );
		}

		return( inf );
	}


	private ScalarExpr extractScalarExpr( InfoGroup group, String key ) {

		ScalarExpr s = null;
		Map m;
		InfoGroup g;
		
		g = context.extractGroup( group, key );
		context.pushKey( key );
		if( g != null && context.checkTag( g, "scalar-expr-tag" )) {
			m = g.getMembers();
			// Checked in this order, so the first tag present picks the correlator kind.
			if( m.containsKey( "discrete-corr-tag" )) {
				s = completeDiscrete( g );
			} else if( m.containsKey( "long-corr-tag" )) {
				s = completeLongitudinal( g );
			} else if( m.containsKey( "rad-corr-tag" )) {
				s = completeRadial( g );
			} else if( m.containsKey( "arith-corr-tag" )) {
				s = completeArithmetic( g );
			} else if( m.containsKey( "num-zusatz-corr-tag" )) {
				s = completeNumZusatz( g );
			} else {
				context.error( "unknown scalar expression " +
					"(missing discrete-corr-tag, long-corr-tag, " +
					"rad-corr-tag, arith-corr-tag?)" );
			}
		}
		context.popKey();

		return( s );
	}


	private DiscreteCorrelator completeDiscrete( InfoGroup g ) {

		LogField f;
		DiscreteCorrelator d;
		DiscreteCorrExtractor e;

		f = context.extractLogField( formatHandler, g, "field" );

		e = new DiscreteCorrExtractor( context );
		// On failure the tag is not advanced, so the next correlator reuses it and no gap appears.
		d = e.complete( g, currentTag, f );
		
		if( d != null ) {
			discretes.put( currentTag, d );
			shiftTag();
		}

		return( d );
	}


	private LongitudinalCorrelator completeLongitudinal( InfoGroup g ) {

		LongitudinalCorrelator c = null;
		LogField f;
		
		f = context.extractLogField( formatHandler, g, "field" );
		// A longitudinal correlator needs only its log field.
		if( f != null ) {
			c = new LongitudinalCorrelator( currentTag, f );
			longitudinals.put( currentTag, c );
			shiftTag();
		}

		return( c );
	}


	private RadialCorrelator completeRadial( InfoGroup g ) {

		RadialCorrelator c = null;

		LogField f;
		Map angles;
		EnumHandler h;

		f = context.extractLogField( formatHandler, g, "field" );

		angles = null;
		h = new EnumHandler( context );
		// Angles are read only if the field's value enumeration is valid, since each angle key
		// must resolve to one of its values.
		h.extract( g, "field-values" );
		if( h.isValid()) {
			angles = extractRadCorrAngles( g, "to-angle", h );
		}

		if( f != null && angles != null ) {
			c = new RadialCorrelator( currentTag, f, angles );
			radials.put( currentTag, c );
			shiftTag();
		}

		return( c );
	}


	private ArithmeticCorrelator completeArithmetic( InfoGroup g ) {

		ArithmeticCorrelator c = null;
		LogField f;
		Formula e;
		TechValueRange s;
		Double d, r;

		f = context.extractLogField( formatHandler, g, "field" );
		e = context.extractFormula( g, "expr", 2 );
		d = context.extractDouble( g, "domain-fallback" );
		r = context.extractDouble( g, "range-fallback" );
		s = context.extractRange( g, "range" );

		// A non-numeric field is reported and dropped, so no arithmetic correlator is built.
		if( f != null && !f.getType().equals( Datatype.NUMERIC )) {
			context.error( f.getId() +
				": not a numeric field" );
			f = null;
		}

		if( f != null && e != null && d != null && r != null && s != null ) {
			// The correlator's unit is taken from the lower bound of the range.
			c = new ArithmeticCorrelator( currentTag, f, e, s, s.getMin().getUnit());
			c.setDomainFallback( d );
			c.setRangeFallback( r );

			arithmetics.put( currentTag, c );
			shiftTag();
		}

		return( c );
	}


	private NumZusatzCorrelator completeNumZusatz( InfoGroup g ) {

		NumZusatzCorrelator c = null;
		LogField f;
		Double  n, th, lo, hi, na;
		MatchPredicate eq;
		TechValueRange  d;
		Formula e;
		InfoGroup ne;

		f = context.extractLogField( formatHandler, g, "field" );
		n = context.extractDouble( g, "on-null" );
		eq = context.extractMatch( g, "equiv-cond" );
		d = context.extractRange( g, "domain" );
		na = context.extractDouble( g, "on-not-appl" );
		e = context.extractFormula( g, "on-equiv", 2 );
		th = lo = hi = null;
		// The on-not-equiv group is optional to read, but all three of its values are required
		// below; its key is pushed only while they are read.
		ne = context.extractGroup( g, "on-not-equiv" );
		if( ne != null ) {
			context.pushKey( "on-not-equiv" );
			th = context.extractDouble( ne, "threshold" );
			lo = context.extractDouble( ne, "low" );
			hi = context.extractDouble( ne, "high" );
			context.popKey();
		}

		if( f != null && !f.getType().equals( Datatype.NUMERIC )) {
			context.error( f.getId() +
				": not a numeric field" );
			f = null;
		}

		if( f != null && n != null && eq != null && d != null
			&& na != null && e != null && th != null && lo != null &&
			hi != null ) {

			c = new NumZusatzCorrelator( currentTag, f, n,
				eq, d );

			// The unit comes from the lower bound of the domain range.
			c.defineOnEquiv( e, d.getMin().getUnit(), na );
			c.defineOnNotEquiv( th, lo, hi );

			numZusatzCorrelators.put( currentTag, c );
			shiftTag();
		}

		return( c );
	}


	private Map extractRadCorrAngles( InfoGroup group, String key,
		EnumHandler h ) {
		
		boolean ok;
		Map angles;
		InfoGroup g;
		String k;
		EnumeratorScript e;
		Double a;
		Iterator i;

		ok = true;
		angles = new HashMap();
		g = context.extractGroup( group, key );
		context.pushKey( key );

		if( g != null ) {
			// Each key must resolve to an enumerator and hold a double angle; otherwise ok is
			// cleared.
			for( i = g.getMembers().keySet().iterator(); i.hasNext(); ) {
				k = (String) i.next();
				e = h.resolve( k );
				a = context.extractDouble( g, k );
				if( a != null && e != null ) {
					angles.put( e, a );
				} else {
					ok = false;
				}
			}

			// Every enumeration value needs exactly one angle; keys resolving to the same
			// enumerator leave the map short.
			if( ok && (angles.size() != h.getEnumeration()
				.getValues().size())) {
				ok = false;
				context.error( "unmapped field values" );
			}
		}

		context.popKey();
		// If the to-angle group is absent, ok stays true and an empty map is returned.
		return( ok == true ? angles : null );
	}


	/**
	 * Makes the counter's current value the tag and then increments the counter.
	 */
	private void shiftTag() {
		currentTag = Integer.toString( tagCount );
		tagCount += 1;
	}
}
