/*
 * Compares two inspections of the same sewer line by line and returns one InspectionCorrelator per
 * line mapping. process stores the sewer length, builds locators that put positions into flow
 * direction, and keeps the non-ignorable lines of each inspection in flow order. It then asks
 * InspLineMapper for mappings. For each mapping it computes a location bias, classifies every line
 * pair, tallies the categories and mean correlation degrees, and wraps the results in an
 * InspectionCorrelatorImpl. Scoring runs a scalar and a fuzzy evaluator whose context views read
 * the current line pair, bias and codeCorrelation from instance fields, so concurrent calls on one
 * instance would overwrite each other's state.
 */
package com.cyteto.status.format.impl;

import com.cyteto.status.data.base.Sewer;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.InspLineCorrelation;
import com.cyteto.status.format.InspectionCorrelation;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.format.impl.data.ArithmeticCorrelator;
import com.cyteto.status.format.impl.data.ArithmeticCorrelatorContext;
import com.cyteto.status.format.impl.data.CorrelationScript;
import com.cyteto.status.format.impl.data.DiscreteCorrelator;
import com.cyteto.status.format.impl.data.DiscreteCorrelatorContext;
import com.cyteto.status.format.impl.data.FormatScript;
import com.cyteto.status.format.impl.data.LongitudinalCorrelator;
import com.cyteto.status.format.impl.data.LongitudinalCorrelatorContext;
import com.cyteto.status.format.impl.data.NumZusatzCorrelator;
import com.cyteto.status.format.impl.data.NumZusatzCorrelatorContext;
import com.cyteto.status.format.impl.data.RadialCorrelator;
import com.cyteto.status.format.impl.data.RadialCorrelatorContext;
import com.cyteto.status.format.impl.pp2.InspLineMapper;
import com.cyteto.status.format.impl.pp2.InspMapping;
import com.cyteto.status.format.impl.pp2.NormalizedLocationAccessor;
import com.cyteto.status.maths.fuzzy.FuzzyEvaluator;
import com.cyteto.status.maths.fuzzy.FuzzyExpr;
import com.cyteto.status.maths.fuzzy.FuzzyImplementation;
import com.cyteto.status.maths.fuzzy.FuzzyMap;
import com.cyteto.status.maths.scalar.ScalarEvaluator;
import com.cyteto.status.maths.scalar.ScalarImplementation;
import com.cyteto.techinfo.data.DataImpl;
import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.ParameterCreator;
import com.cyteto.techinfo.data.TechNumber;
import com.cyteto.techinfo.data.ValueUndefinedException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The state set by one process call is overwritten by the next; only script and corrScript stay
 * fixed after construction.
 */
class InspCorrelator {

   private final static Log log = LogFactory.getLog( InspCorrelator.class );

   private FormatScript script;
   private CorrelationScript corrScript;
   private Sewer sewer;
   /**
    * Read by setUpReversal, so process must assign it first; it becomes the mirror length of a
    * reversed locator.
    */
   private BigDecimal sewerLength;
   /**
    * Maps from-lines to flow-direction positions, mirrored by the sewer length when the from
    * inspection runs against the flow.
    */
   private NormalizedLocator fromLocator;
   private NormalizedLocator toLocator;
   /**
    * Taken from the inspection headers; they pick both the locator mirroring and the iteration
    * order in filterStateLines.
    */
   private boolean fromReversed;
   private boolean toReversed;
   /**
    * Raw copies of the inspections' line lists, in recorded order and including ignorable lines.
    */
   private InspLine[] fromLines;
   private InspLine[] toLines;
   private List fromStateLines;  // filtered lines
   /**
    * Non-ignorable to-lines in flow order, which is the form passed to the mapper.
    */
   private List toStateLines;

   private boolean evaluated;
   private String evalError;
   private double evalResult;

   /**
    * Set in correlate before the fuzzy expression runs, so NumZusatzCorrEvalView can pass the
    * current pair's code result to onNotEquiv.
    */
   double codeCorrelation;  // correlation result for code alone

   // section: vars used during evaluation
   private InspLine fromLine;
   /**
    * correlate sets both lines before evaluation, and every context view reads the pair being
    * scored from here rather than taking it as an argument.
    */
   private InspLine toLine;
   // mean location offset of the matched line pairs
   private double bias;

   // the 'these-lines-correspond' list, {<InspLine,InspLine>}*
   private List pairs;

   // sec: vars used during filling of 'pairs'

   private BigDecimal uebereinstimmungsgrad;
   /**
    * Normalized degree of the last pair. It is null when the raw degree is undefined or when the
    * fuzzy map's weighted minimum is not below its maximum.
    */
   private BigDecimal normUebstimmgrad;
   /**
    * Category of the last pair; findPairs reads this and the two degrees straight after each
    * processPair call.
    */
   private InspectionCorrelation stateCorrelation;

	// context: the pair list 'pairs':

	private int unchangedDamageCount, evolvedDamageCount,
			newDamageCount, clearedDamageCount, replacedDamageCount;

   /**
    * Mean of the non-null raw degrees over the current mapping's pairs, or null if no pair has
    * one.
    */
   private BigDecimal uegradMittel;
   private BigDecimal normUegradMittel;


	InspCorrelator( FormatScript script ) {
		this.script = script;
		this.corrScript = script.getCorrelationScript();
	}


	/**
	 * Returns a list with one InspectionCorrelator per mapping, in the mapper's order; the list is
	 * empty when the mapper finds no mapping.
	 */
	List process( Sewer sewer, BigDecimal length, Inspection from, Inspection to ) {
		log.trace( "process: enter" );
		List r = new ArrayList();
		this.sewer = sewer;
        this.sewerLength = length;
		// Must come after sewerLength is assigned, because the reversed locators capture that
		// length when they are built.
		setUpReversal( from, to );
		this.fromLines = (InspLine[])from.getLines().toArray(
			new InspLine[ from.getLines().size() ] );
		this.toLines = (InspLine[])to.getLines().toArray(
			new InspLine[ to.getLines().size() ] );
		filterStateLines();
		InspLineMapper mapper = InspLineMapper.getInstance( corrScript );
		mapper.setFromLocator( fromLocator );
		mapper.setToLocator( toLocator );
		// Both lists are already in flow order, so the mapper compares positions along a common
		// direction.
		List l = mapper.map( fromStateLines, toStateLines, -1 );
		if ( l.size() == 0 )
			log.warn( "process: no mappings" );
		// The order per mapping matters: the bias must exist before findPairs scores pairs through
		// LongCorrEvalView, and the statistics and correlator read the pairs list that findPairs
		// has just rebuilt.
		for ( Iterator i = l.iterator(); i.hasNext(); ) {
			InspMapping m = (InspMapping)i.next();
	      findBias(m);
		   findPairs(m);
         calcPairsStatistics();
		   r.add( createCorrelator() );
		}
		log.trace( "process: exit" );
		return r;
	}

	private void setUpReversal( Inspection from, Inspection to ) {
		log.trace( "setUpReversal: enter" );
		fromReversed = from.getHeader().isReverseToFlow();
		toReversed = to.getHeader().isReverseToFlow();
		// A null length makes the locator return recorded positions unchanged; a non-null one
		// mirrors them into flow direction.
		fromLocator = new NormalizedLocator( fromReversed?sewerLength:null );
		toLocator = new NormalizedLocator( toReversed?sewerLength:null );
		log.trace( "setUpReversal: exit" );
	}

	private void filterStateLines() {
		log.trace( "filterStateLines: enter" );
		fromStateLines = new ArrayList();
		toStateLines = new ArrayList();
		for ( int i = 0; i < fromLines.length; i++ ) {
			// For a reversed inspection the lines are walked from the last one back, so the kept
			// list is in flow order; with 4 lines, i=0 reads index 3 and i=3 reads index 0.
			int j = fromReversed?(fromLines.length-i-1):i;
			if ( !fromLines[j].isIgnorable() )
				fromStateLines.add( fromLines[j] );
		}
		for ( int i = 0; i < toLines.length; i++ ) {
			int j = toReversed?(toLines.length-i-1):i;
			if ( !toLines[j].isIgnorable() )
				toStateLines.add( toLines[j] );
		}
		if ( log.isTraceEnabled() ) {
			log.trace( new StringBuffer( "filterStateLines: " ).
            append( fromStateLines.size() ).append( "/" ).append( fromLines.length ).
            append( ", " ).append( toStateLines.size() ).append( "/" ).append( toLines.length ).toString() );
		}
	}

   /** Difference of the normalized locations, as double, without bias correction.
    */
   private double locationDifference( InspLine a, InspLine b ) {
      // Both locations must be non-null, because BigDecimal.subtract throws on null; findBias
      // checks this before calling.
      BigDecimal u = fromLocator.getNormalizedLocation( a );
      BigDecimal v = toLocator.getNormalizedLocation( b );
      return u.subtract( v ).doubleValue();
   }

   /**
    * Classifies one mapped pair. The results go into the fields uebereinstimmungsgrad,
    * normUebstimmgrad and stateCorrelation instead of a return value.
    */
   private void processPair( InspLine a, InspLine b ) {
      BigDecimal ueg = null;
      BigDecimal nueg = null;
      InspectionCorrelation correlation;
      if ( a != null && b != null ) {
   		double c = correlate( a, b );
         double cn = Double.NaN;
		   // A NaN or infinite score leaves both degrees null, which also avoids the
		   // BigDecimal(double) constructor throwing on such values.
		   if ( !Double.isInfinite( c ) && !Double.isNaN( c ) ) {
			   ueg = new BigDecimal( c );
            FuzzyMap m = corrScript.getCorrelation().getMap();
            double min = m.getWeightedMin(), max=m.getWeightedMax();
            if ( min < max ) {
               // Rescales the score to 0..1 over the fuzzy map's weighted range; for example, min
               // 0, max 2 and c 1.5 give cn 0.75.
               cn = (c-min)/(max-min);
               nueg = new BigDecimal( cn );
            }
         }
         // Every comparison with NaN is false, so a pair without a normalized degree can never be
         // UNCHANGED; if c is also NaN the pair falls through to REPLACED.
         if ( corrScript.getThresholdOfUnchanged() <= cn )
            correlation = InspectionCorrelation.UNCHANGED;
         else if ( corrScript.getCorrelationThreshold() <= c )
            correlation = InspectionCorrelation.EVOLVED;
         else
            correlation = InspectionCorrelation.REPLACED;
      }
      else if ( a != null && b == null ) {
         correlation = InspectionCorrelation.CLEARED;
      }
      else if ( a == null && b != null ) {
         correlation = InspectionCorrelation.NEW;
      }
      else {
         // The mapper is expected never to yield a pair with both sides empty; such a pair aborts
         // the whole process call.
         log.fatal( "findStateCorrelation: failed invariant on line pair" );
         throw new RuntimeException( "failed invariant on line pair" );
      }
      this.uebereinstimmungsgrad = ueg;
      this.normUebstimmgrad = nueg;
      this.stateCorrelation = correlation;
	}

  private void findPairs( InspMapping map ) {
      // A fresh list for each mapping, because createCorrelator hands this list to the correlator
      // it returns.
      pairs = new ArrayList();
      for ( int k = 0; k < map.pairCount(); k++ ) {
         InspLine from = map.fromLine(k);
         InspLine to = map.toLine(k);
         processPair( from, to );
         BigDecimal uegrad = uebereinstimmungsgrad; // 'outputs' from processPair
         BigDecimal nueg = normUebstimmgrad;
         pairs.add( new InspLinePair( from, to, stateCorrelation, uegrad, nueg ) );
      }
  }

  /**
   * Mean from-minus-to offset of the normalized locations over pairs that have both lines and
   * both locations; other pairs are skipped, and bias stays 0 if none remain. Example: offsets 0.4
   * and 0.2 give bias 0.3.
   */
  private void findBias( InspMapping m ) {
      // Reset for each mapping, so a mapping with no usable pairs gets bias 0 instead of the
      // previous mapping's value.
      bias = 0;
      int n = 0;
      double s = 0;
      for ( int i = 0; i < m.pairCount(); i++ ) {
			InspLine a = m.fromLine( i );
			InspLine b = m.toLine( i );
         // A line without a longitudinal value has no location to subtract.
         if ( a != null && b != null && fromLocator.getNormalizedLocation( a ) != null
            && toLocator.getNormalizedLocation( b ) != null ) {
            s += locationDifference( a, b );
			   n++;
         }
      }
		if ( n != 0 ) {
			bias = s/n;
		}
	}

   /** Correlate: return correlation of lines from and to.
    */
   private double correlate( InspLine from, InspLine to ) {
      // New evaluators are built for every pair, so no evaluator state carries over from one pair
      // to the next.
      ScalarEvaluator sv = ScalarImplementation.getInstance().createEvaluator();
      sv.addContext( new DiscCorrEvalView() );
      sv.addContext( new LongCorrEvalView() );
      sv.addContext( new RadCorrEvalView() );
      sv.addContext( new ArithCorrEvalView() );
      sv.addContext( new NumZusatzCorrEvalView() );
      FuzzyEvaluator fv = FuzzyImplementation.getInstance().createEvaluator( sv );
      // Must be set before either eval call, because the context views read the pair only from
      // these fields.
      fromLine = from;
      toLine = to;
      // Evaluated before the fuzzy expression so that codeCorrelation holds this pair's value when
      // NumZusatzCorrEvalView needs it.
      codeCorrelation = sv.eval( corrScript.getCodeCorrelator() );
      FuzzyExpr c = corrScript.getCorrelation();
      return fv.eval( c ).getValue();
   }

   /**
    * Recounts the categories and averages the degrees over the current pairs list. For example,
    * raw degrees 0.8, null and 0.6 give n=2 and a mean of 0.7.
    */
   private void calcPairsStatistics() {
      unchangedDamageCount = 0; evolvedDamageCount = 0;
      newDamageCount = 0; clearedDamageCount = 0; replacedDamageCount = 0;
      uegradMittel = null; normUegradMittel = null;
      double nueg = 0.0;
      double ueg = 0.0;
      int n = 0, m = 0;
      for( Iterator i = pairs.iterator(); i.hasNext(); ) {
         InspLinePair p = (InspLinePair)i.next();
         InspectionCorrelation c = p.getCategory();
         // A pair whose category matches none of the five listed values is not counted, but its
         // degrees still enter the means.
         if ( c.equals( InspectionCorrelation.REPLACED ) )
            replacedDamageCount++;
         else if ( c.equals( InspectionCorrelation.NEW ) )
            newDamageCount++;
         else if ( c.equals( InspectionCorrelation.CLEARED ) )
            clearedDamageCount++;
         else if ( c.equals( InspectionCorrelation.EVOLVED ) )
            evolvedDamageCount++;
         else if ( c.equals( InspectionCorrelation.UNCHANGED ) )
            unchangedDamageCount++;
         BigDecimal v = p.getUebereinstimmungsgrad();
         if ( v != null ) {
            n++;
            ueg += v.doubleValue();
         }
         if ( (v=p.getNormUegrad()) != null ) {
            m++;
            nueg += v.doubleValue();
         }
      }
      if ( n != 0 )
         uegradMittel = new BigDecimal( ueg/n );
      if ( m != 0 )
         normUegradMittel = new BigDecimal( nueg/m );
   }

	/**
	 * Copies the current mapping's results into a new correlator; the bias becomes the offset
	 * correction (setVersatzKorrektur).
	 */
	private InspectionCorrelator createCorrelator() {
      InspectionCorrelatorImpl c = new InspectionCorrelatorImpl();
      c.setCorrelations( pairs );
      c.setUnchangedDamageCount( unchangedDamageCount );
      c.setEvolvedDamageCount( evolvedDamageCount );
      c.setNewDamageCount( newDamageCount );
      c.setClearedDamageCount( clearedDamageCount );
      c.setReplacedDamageCount( replacedDamageCount );
		c.setVersatzKorrektur( bias );
      c.setUegradMittel( uegradMittel );
      c.setNormUegradMittel( normUegradMittel );
		return c;
	}

	/**
	 * Returns a line's longitudinal value in flow direction, using the field that the correlation
	 * script names.
	 */
	private class NormalizedLocator implements NormalizedLocationAccessor {

		private BigDecimal sewerLength;

		NormalizedLocator( BigDecimal reverseSewerLength ) {
			if ( log.isDebugEnabled() )
				log.debug( new StringBuffer( "NormalizedLocator: <init>: rev length: " ).
					append( reverseSewerLength ).toString() );
			sewerLength = reverseSewerLength;
		}

		/** Get normalized (in-flow) location.
			*/
		public BigDecimal getNormalizedLocation( InspLine line ) {
			LogField f = corrScript.getLongitudinalLocation();
			BigDecimal l = (BigDecimal)line.getValue( f );
			// When mirroring, sewer length 50 and a recorded 12 give 38. A line with no value
			// stays null in both modes.
			if ( sewerLength != null && l != null ) {
				l = sewerLength.subtract( l );
			}
			return l;
      }
   }

	private class DiscCorrEvalView implements DiscreteCorrelatorContext {

		DiscCorrEvalView() {
		}

		/**
		 * Looks up the discrete correlator by tag and scores the field values of the current pair.
		 * An unknown tag throws, and an undefined score becomes NaN.
		 */
		public double eval( String tag ) {
			log.trace( "DiscCorrEvalView.eval: start" );
			DiscreteCorrelator c = (DiscreteCorrelator)corrScript.getDiscreteCorrelators().get( tag );
			if ( c == null ) {
				log.fatal( new StringBuffer( "DiscCorrEvalView.eval: unknown tag: " ).
					append( tag ).toString() );
          throw new IllegalArgumentException( "unknown tag: " + tag );
			}
			LogField f = c.getField();
			// The from value is passed first and the to value second, so an asymmetric correlator
			// depends on this order.
			Double d = c.getValue( fromLine.getValue( f ), toLine.getValue( f ) );
			double v;
			if ( d == null ) {
           if ( log.isErrorEnabled() )
              log.error( "DiscCorrEvalView.eval: undefined correlation" );
           v = Double.NaN;
      } else
			    v = d.doubleValue();
			if ( log.isTraceEnabled() )
				log.trace( new StringBuffer( "DiscCorrEvalView.eval: exit: " ).
					append( v ).toString() );
			return v;
		}

	}

	private class LongCorrEvalView implements LongitudinalCorrelatorContext {

		LongCorrEvalView() {
		}

		public double eval( String tag ) {
			log.trace( "LongCorrEvalView.eval: enter" );
			// Scores the position offset of the current pair after removing the mapping's mean
			// offset.
			LongitudinalCorrelator c = (LongitudinalCorrelator)corrScript.getLongitudinalCorrelators().get( tag );
			if ( c == null ) {
				log.fatal( new StringBuffer( "LongCorrEvalView.eval: unknown tag: " ).
					append( tag ).toString() );
				throw new IllegalArgumentException( "unknown tag: " + tag );
			}
         // NOTE: bias subtracted
			BigDecimal a = fromLocator.getNormalizedLocation( fromLine );
			BigDecimal b = toLocator.getNormalizedLocation( toLine );
			double v;

			if ( a == null || b == null ) {
               if ( log.isErrorEnabled() )
					log.error( "LongCorrEvalView.eval: undefined location,resulting in NaN longitudinal correlation value" );
				v = Double.NaN;
			} else {
				// For example, a=10.4, b=10.0 and bias 0.3 give 0.1, so pairs that shift by the
				// typical amount score near 0.
				v = a.subtract( b ).doubleValue() - bias;
				if ( Double.isInfinite( v ) )
					log.error( "LongCorrEvalView.eval: overflow for location" );
			}

			if ( log.isTraceEnabled() )
				log.trace( new StringBuffer( "LongCorrEvalView.eval: exit: " ).
					append( v ).toString() );
			return v;
		}

	}

	private class RadCorrEvalView implements RadialCorrelatorContext {

		RadCorrEvalView() {
		}

		public double eval( String tag ) {
			log.trace( "RadialCorrEvalView.eval: enter" );
			// Scores the angular distance of the current pair on the field the correlator names.
			RadialCorrelator c = (RadialCorrelator)corrScript.getRadialCorrelators().get( tag );
			if ( c == null ) {
				log.fatal( new StringBuffer( "RadialCorrEvalView.eval: unknown tag: " ).
					append( tag ).toString() );
				throw new IllegalArgumentException( "unknown tag: " + tag );
			}
			LogField f = c.getField();
			Object a = fromLine.getValue( f );
			Object b = toLine.getValue( f );
			double v;
			if ( a == null || b == null ) {
				if ( log.isErrorEnabled() )
					log.error( "RadCorrEvalView.eval: LAU nicht def.,resulting in NaN radial correlation value" );
				v = Double.NaN;
			} else {
				double r = c.toAngle( a );
				double s = c.toAngle( b );
				// Folds the difference into 0..π; for example, angles 0.1 and 6.0 differ by 5.9,
				// which is above π and becomes 2π−5.9 ≈ 0.383.
				v = Math.abs( r - s ) % (2*Math.PI);
				if ( Math.PI < v )
					v = 2*Math.PI - v;
			}
			if ( log.isTraceEnabled() )
				log.trace( new StringBuffer( "RadialCorrEvalView.eval: exit: " ).
					append( v ).toString() );
			return v;
		}

	}

	private class ArithCorrEvalView implements ArithmeticCorrelatorContext {

		ArithCorrEvalView() {
		}

		public double eval( String tag ) {
			log.trace( "ArithCorrEvalView.eval: enter" );
			// Applies the correlator's formula to both field values in its nominal unit and
			// returns the result scaled by the result unit's factor. Fallbacks cover the cases
			// where this fails.
			ArithmeticCorrelator c = (ArithmeticCorrelator)corrScript.getArithmeticCorrelators().get( tag );
			if ( c == null ) {
				log.fatal( new StringBuffer( "ArithmeticCorrEvalView.eval: unknown tag: " ).
					append( tag ).toString() );
				throw new IllegalArgumentException( "unknown tag: " + tag );
			}
         double v;
        	try {
               LogField f = c.getField();
				   BigDecimal a = (BigDecimal)fromLine.getValue( f );
				   BigDecimal b = (BigDecimal)toLine.getValue( f );
				   // A missing value on either side uses the domain fallback, not the range
				   // fallback.
				   if ( a == null || b == null ) {
					   v = c.getDomainFallback();
				   } else {
					   Formula e = c.getExpression();
					   ParameterCreator p = DataImpl.getCreator();
					   TechNumber[] args = new TechNumber[] {
						   p.createTechNumber( c.getNominalUnit(), a ),
						   p.createTechNumber( c.getNominalUnit(), b ),
   					};
					   TechNumber r = e.evaluate( args, c.getNominalUnit() );
					   // The range check is inclusive at both ends; a result outside it takes the
					   // range fallback.
					   if ( c.getRange().getMin().compareTo( r ) <= 0 && r.compareTo( c.getRange().getMax() ) <= 0 )
						   v = r.getValue().multiply( r.getUnit().getFactor() ).doubleValue();
					   else
						   v = c.getRangeFallback();
					   // Catches overflow or NaN from the unit-factor conversion, which the
					   // BigDecimal range check cannot see.
					   if ( Double.isInfinite( v ) || Double.isNaN( v ) ) {
							if ( log.isWarnEnabled() )
								log.warn( "ArithCorrEvalView.eval: undefined" );
						   v = c.getRangeFallback();
					   }
				   }
			   }
			   catch( ValueUndefinedException ex ) {
               // An undefined formula value is treated the same as an out-of-range result.
               v = c.getRangeFallback();
         }
			if ( log.isTraceEnabled() )
				log.trace( new StringBuffer( "ArithmeticCorrEvalView.eval: exit: " ).
					append( v ).toString() );
			return v;
		}

	}

	private class NumZusatzCorrEvalView implements NumZusatzCorrelatorContext {

		NumZusatzCorrEvalView() {
		}

		public double eval( String tag ) {
			log.trace( "NumZusatzCorrEvalView.eval: enter" );
			// Scores an additional numeric field, but only in light of whether the code fields of
			// the pair are equivalent.
			NumZusatzCorrelator c =
            (NumZusatzCorrelator)corrScript.getNumZusatzCorrelators().get( tag );
			if ( c == null ) {
				log.fatal( new StringBuffer( "NumZusatzCorrEvalView.eval: unknown tag: " ).
					append( tag ).toString() );
				throw new IllegalArgumentException( "unknown tag: " + tag );
            }

         // The code values come from the code correlator's field, so the equivalence test uses the
         // same field as codeCorrelation.
         DiscreteCorrelator cc = corrScript.getCodeCorrelator();
         LogField cf = cc.getField();
         Object c1 = fromLine.getValue( cf );
         Object c2 = toLine.getValue( cf );

         LogField f = c.getField();
         BigDecimal a = (BigDecimal)fromLine.getValue( f );
         BigDecimal b = (BigDecimal)toLine.getValue( f );
         double v;
         // One side missing gives onNull. Equivalent codes give onNotApplicable when both values
         // are missing and onEquiv otherwise. Codes that are not equivalent give onNotEquiv with
         // the pair's code score.
         if ( (a==null) != (b==null) )
            v = c.onNull();
         else if ( c.equivalent( c1, c2 ) ) {
            if ( a == null && b == null )
               v = c.onNotApplicable();
            else
               v = c.onEquiv( a, b );
         } else
            v = c.onNotEquiv( codeCorrelation );
        	if ( log.isTraceEnabled() )
				log.trace( new StringBuffer( "NumZusatzCorrEvalView.eval: exit: " ).
					append( v ).toString() );
			return v;
		}

	}

   /** Representation of a pair of lines, each
      *    - a null pointer, or
      *    - an InspLine object of a matching pair of lines
      */
   private class InspLinePair implements InspLineCorrelation {

      /**
       * At most one of from and to is null, because processPair throws before a pair with both
       * sides null can be built.
       */
      private InspLine from;
      private InspLine to;
      private InspectionCorrelation category;
      private BigDecimal uebereinstimmungsgrad;
      private BigDecimal normUegrad;

      /**
       * Stores the values findPairs collected for one mapped pair; the degrees may be null, as
       * described for processPair.
       */
      InspLinePair( InspLine from,
                    InspLine to,
                    InspectionCorrelation corr,
                    BigDecimal ueg,
                    BigDecimal normUegrad ) {
         this.from = from;
         this.to = to;
         this.category = corr;
         this.uebereinstimmungsgrad = ueg;
         this.normUegrad = normUegrad;
      }

      /** Get from line (if any).
       */
      public InspLine getFrom() { return from; }

      /** Get to line (if any).
       */
      public InspLine getTo() { return to; }

      /** Get state correlation of line.
       */
      public InspectionCorrelation getCategory() { return category; }

      /** Get degree of correlation, without normalization wrt the
       * theoretical minimum and maximum.
       * @return null if undefined
       */
      public BigDecimal getUebereinstimmungsgrad() {
         return uebereinstimmungsgrad;
      }

      /** Get normalized degree of correlation (wrt the theoretical min and max).
       * @return null if undefined
       */
      public BigDecimal getNormUegrad() { return this.normUegrad; }
   }

}
