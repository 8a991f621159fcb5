/*
 * Reads a format description, held as a tree of InfoGroup members, into a FormatScript made of a
 * logical format, a validation script and a correlation script. fromTable resets the shared state
 * and then passes the group to LogFormatHandler, to the correlation reading in this class and to
 * ValidationScriptExtractor; those extractors get this object as their ReaderContext and call back
 * into the extract helpers here. Each helper looks up one member by key, checks its kind, reports
 * problems through error and returns null instead of throwing. The key stack, pushed and popped
 * around nested reads, puts a slash-separated path in front of every error message.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.maths.fuzzy.CompensatoryOperator;
import com.cyteto.status.maths.fuzzy.FuzzyExpr;
import com.cyteto.status.maths.fuzzy.FuzzyMap;
import com.cyteto.status.maths.fuzzy.FuzzySet;
import com.cyteto.status.maths.fuzzy.ParametrizedCompOp;
import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.IncludedPredicate;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.InfoGroupMember;
import com.cyteto.techinfo.data.InfoGroupProperty;
import com.cyteto.techinfo.data.MatchPredicate;
import com.cyteto.techinfo.data.Symbol;
import com.cyteto.techinfo.data.TechNumber;
import com.cyteto.techinfo.data.TechValue;
import com.cyteto.techinfo.data.TechValueRange;
import com.cyteto.techinfo.data.Unit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects errors for one run rather than stopping at the first, so a caller learns about every
 * problem in the table from a single call to fromTable.
 */
class FormatReaderImpl extends FormatReader implements ReaderContext
{

    private static final Log log = LogFactory.getLog( FormatReaderImpl.class );

    /**
     * Path of keys being read at the moment; each pushKey must be matched by a popKey, or later
     * messages carry a stale path prefix.
     */
    private List keyStack = new ArrayList();
    /**
     * Stays null until the first fromTable call, so getErrors and error both need a run to have
     * started.
     */
    private List errorMessages;
    /**
     * getFuzzySetSystemRegistry hands out this map itself, not a copy, and fromTable clears it at
     * the start of each run.
     */
    private Map fuzzySetSystemRegistry = new HashMap();

    public List getErrors()
    {
        if ( errorMessages == null )
        {
            log.fatal( "getErrors: no format yet extracted" );
            throw new IllegalArgumentException( "no format yet extracted" );
        }
        // The view wraps the live list, so messages added later by another run show through it.
        return Collections.unmodifiableList( errorMessages );
    }
    
    public Map getFuzzySetSystemRegistry()
    {
        return fuzzySetSystemRegistry;
    }

    /**
     * Returns null when any of the three parts failed; the reasons are then in getErrors. All
     * three parts are read even after an early failure, so one run reports as many errors as it
     * can.
     */
    public FormatScript fromTable( InfoGroup group )
    {
        if ( group == null )
        {
            log.fatal( "fromTable: null arg" );
            throw new IllegalArgumentException( "null arg" );
        }
        FormatScript s = null;
        // Resets every piece of per-run state so that a reused reader does not mix paths, messages
        // or registry entries from an earlier table.
        keyStack.clear();
        errorMessages = new ArrayList();
        fuzzySetSystemRegistry.clear();
        // prepare to read logical format:
        LogFormatHandler h = new LogFormatHandler( this );
        h.extract( group, "logic-format" );
        LogFormat f = h.getLogFormat();
        // prepare to read correlation script:
        CorrelationScript c = extractCorrelationScript( group, "correlation", h );
        // prepare to read validation script:
        ValidationScriptExtractor ve = new ValidationScriptExtractor(
            this );
        ValidationScript v = ve.extract( group, "validation", h );
        // A null part means its extractor found errors, which it has already reported through this
        // context.
        boolean fail = f == null || v == null || c == null;
        if ( !fail )
            s = new FormatScript( f, v, c );
        return s;
    }

    public void pushKey( String key )
    {
        keyStack.add( key );
    }
    
    public void popKey()
    {
        // An empty stack here means push and pop calls went out of balance, which is a programming
        // error and not a fault in the input, so it throws.
        if ( keyStack.size() == 0 )
        {
            log.fatal( "popKey: empty key stack" );
            throw new RuntimeException( "empty key stack" );
        }
        keyStack.remove( keyStack.size() - 1 );
    }

    /**
     * Joins the key stack into a path before the message: with keys "correlation" and "long-loc"
     * and message "x" the stored text is "/correlation/long-loc: x"; with an empty stack it is ":
     * x".
     */
    public void error( String msg )
    {
        StringBuffer b = new StringBuffer();
        for( Iterator i = keyStack.iterator(); i.hasNext(); )
        {
            String k = (String) i.next();
            b.append( "/" );
            b.append( k );
        }
        b.append( ": " );
        b.append( msg );
        String l = b.toString();
        if ( log.isErrorEnabled() )
            log.error( "reading formats: " + l );
        errorMessages.add( l );
    }

    /**
     * Checks for a marker member that identifies the kind of group, and reports a missing one as a
     * likely wrong group.
     */
    public boolean checkTag( InfoGroup group, String tag )
    {
        boolean ok = group.getMembers().containsKey( tag );
        if ( !ok )
            error( tag + ": missing tag (illegal group format?)" );
        return ok;
    }

    /**
     * The explanation is optional, so a missing explKey returns null without any error. Once the
     * explanation group is present, though, it must hold textKey with a default description,
     * fetched as getDescription(null).
     */
    public String extractOptExpl( InfoGroup group, String explKey, String textKey )
    {
        String r = null;
        if ( group.getMembers().containsKey( explKey ) )
        {
            InfoGroup g = extractGroup( group, explKey );
            if ( g != null )
            {
                pushKey( explKey );
                InfoGroupProperty p = (InfoGroupProperty)g.getMembers().get( textKey );
                if ( p == null )
                {
                    error( textKey + ": required member" );
                }
                else
                {
                    r = p.getDescription( null );
                }
                // The p != null test keeps a missing member from being reported a second time as a
                // missing description.
                if ( p != null && r == null )
                {
                    error( textKey + ": required (default) description" );
                }
                popKey();
            }
        }
        return r;
    }    
    
    public InfoGroup extractGroup( InfoGroup parent, String key )
    {
        InfoGroup g = null;
        InfoGroupProperty p = (InfoGroupProperty)parent.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing subgroup" );
        }
        else
        {
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof InfoGroup) )
            {
                error( key + ": required subgroup" );
            }
            else
            {
                g = (InfoGroup)m;
            }
        }
        return g;
    }

    /**
     * Scales the number to the base unit by multiplying by the unit's factor, for example 2.5 with
     * factor 0.001 gives 0.0025, and returns it as a Double.
     */
    public Double extractDouble( InfoGroup group, String key )
    {
        Double d = null;
        TechValue v = null;
        InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing group member" );
        }
        else
        {
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof TechValue) )
            {
                error( key + ": required value" );
            }
            else
            {
                v = (TechValue)m;
            }
        }
        // guard:
        if ( v != null )
        {
            // Only plain values are allowed; a value with a lower or upper deviation is reported
            // and dropped.
            if ( v.getLowerDeviation() != null || v.getUpperDeviation() != null )
            {
                error( key + "deviations not accepted" );
                v = null;
            }
        }
        if ( v != null )
        {
            TechNumber n = v.getNumber();
            BigDecimal abs = n.getValue().multiply( n.getUnit().getFactor() ); 
            d = new Double( abs.doubleValue() );
        }
        // BigDecimal.doubleValue gives infinity when the magnitude lies outside the double range,
        // so that case is reported as too large.
        if ( d != null && d.isInfinite() )
        {
            error( key + ": number too large" );
            d = null;
        }
        return d;
    }
    
    /**
     * Works like extractDouble but keeps the scaled value exact as a BigDecimal, so it needs no
     * overflow check.
     */
    public BigDecimal extractBigDecimal( InfoGroup group, String key )
    {
        BigDecimal d = null;
        TechValue v = null;
        InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing group member" );
        }
        else
        {
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof TechValue) )
            {
                error( key + ": required value" );
            }
            else
            {
                v = (TechValue)m;
            }
        }
        // guard:
        if ( v != null )
        {
            if ( v.getLowerDeviation() != null || v.getUpperDeviation() != null )
            {
                error( key + "deviations not accepted" );
                v = null;
            }
        }
        if ( v != null )
        {
            TechNumber n = v.getNumber();
            d = n.getValue().multiply( n.getUnit().getFactor() ); 
        }
        return d;
    }
    
    /**
     * Accepts a formula only when it has exactly argCount arguments and each argument's unit is
     * dimensionless. Both checks run before the formula is dropped, so every fault is reported,
     * with key on the path.
     */
    public Formula extractFormula( InfoGroup group, String key, int argCount )
    {
        Formula f = null;
        InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing group member" );
        }
        else
        {
            pushKey( key );
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof Formula) )
            {
                error( key + ": required formula" );
            }
            else
            {
                f = (Formula)m;
            }
            // guard:
            boolean fail = false;
            if ( f != null )
            {
                if ( f.getArgCount() != argCount )
                {
                    error( "expected argument count: " + argCount );
                    fail = true;
                }
            }
            if ( f != null )
            {
                // check dimension:
                for( int i=0; i<f.getArgCount(); i++ )
                {
                    if ( !f.getArgUnit( i ).isUnit() )
                    {
                        error( "arg #" + i + ": not dimensionless" );
                        fail = true;
                    }
                }
            }
            if ( fail )
            {
                f = null;
            }
            popKey();
        }
        return f;
    }
    
    public Unit extractUnit( InfoGroup parent, String key )
    {
        Unit u = null;
        InfoGroupProperty p = (InfoGroupProperty)parent.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing group member (holding unit)" );
        }
        else
        {
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof Unit) )
            {
                error( key + ": required unit" );
            }
            else
            {
                u = (Unit)m;
            }
        }
        return u;
    }

    /**
     * Builds the operator from a number that must lie in the closed range [0, 1]: 0.5 is accepted
     * and 1.2 is reported. NaN fails both comparisons and is reported as well.
     */
    public CompensatoryOperator extractCompOp( InfoGroup parent, String key )
    {
        CompensatoryOperator op = null;
        Double d = extractDouble( parent, key );
        if ( d != null )
        {
            double a = d.doubleValue();
            if ( 0 <= a && a <= 1 )
            {
                op = new ParametrizedCompOp( a );
            }
            else
            {
                error( key + ": exponent out of range [0, 1]: " + a );
            }
        }
        return op;
    }

	public MatchPredicate extractMatch( InfoGroup group, String key )
	{
		MatchPredicate pred = null;
		InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
		if ( p == null )
		{
			error( key + ": missing match element" );
		}
		else 
		{
			InfoGroupMember m = p.getMember();
			if ( !(m instanceof MatchPredicate ) )
			{
				error( key + "required 'match'" );
			}
			else
			{
				pred = (MatchPredicate)m;
			}
		}
		return pred;
	}
 
	/**
	 * Looks up the symbol's text with SewerProperty.getEnum; a null result means the name is not a
	 * known property.
	 */
	public SewerProperty extractSewerProperty( InfoGroup group, String key )
	{
		SewerProperty prop = null;
		Symbol s = extractSymbol( group, key );
		if ( s != null )
		{
			pushKey( key );
			String v = s.getValue();
			prop = SewerProperty.getEnum( v );
			if ( prop == null )
			{
				error( v + ": invalid sewer property" );
			}
			popKey();
		}
		return prop;
	}
	
	/**
	 * The key is pushed around the handler call, so any error the handler reports while resolving
	 * carries it in its path.
	 */
	public LogAttr extractLogAttr( LogFormatHandler h, InfoGroup group, String key )
	{
		LogAttr f = null;
		Symbol s = extractSymbol( group, key );
		if ( s != null )
		{
			pushKey( key );
			f = h.resolveAttr( s.getValue() );
			popKey();
		}
		return f;
	}

	public LogField extractLogField( LogFormatHandler h, InfoGroup group, String key )
	{
		LogField f = null;
		Symbol s = extractSymbol( group, key );
		if ( s != null )
		{
			pushKey( key );
			f = h.resolveField( s.getValue() );
			popKey();
		}
		return f;
	}
	
	/**
	 * When the handler is not valid, resolution is skipped and null is returned with no new
	 * message here.
	 */
	public EnumeratorScript extractEnumerator( EnumHandler h, InfoGroup group, String key )
	{
		EnumeratorScript n = null;
		Symbol s = extractSymbol( group, key ); 
		if ( s != null && h.isValid() )
		{
			pushKey( key );
			n = h.resolve( s.getValue() );
			popKey();
		}
		return n;
	}

    public FuzzySet extractFuzzySet( FuzzySetSystemHandler h, InfoGroup g, String key )
    {
        FuzzySet f = null;
        Symbol s = extractSymbol( g, key );
        if ( s != null )
        {
            pushKey( key );
            f = h.resolve( s.getValue() );
            popKey();
        }
        return f;
    }

	public IncludedPredicate extractIncluded( InfoGroup group, String key )
	{
		IncludedPredicate pred = null;
		InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
		if ( p == null )
		{
			error( key + ": missing included element" );
		}
		else 
		{
			InfoGroupMember m = p.getMember();
			if ( !(m instanceof IncludedPredicate ) )
			{
				error( key + "required 'included'" );
			}
			else
			{
				pred = (IncludedPredicate)m;
			}
		}
		return pred;
	}

    /**
     * Both bounds need a dimensionless base unit; otherwise the whole range is reported and
     * dropped.
     */
    public TechValueRange extractRange( InfoGroup group, String key )
    {
        TechValueRange r = null;
        InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing group member" );
        }
        else
        {
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof TechValueRange) )
            {
                error( key + ": required range" );
            }
            else
            {
                r = (TechValueRange)m;
            }
        }
        // guard:
        if ( r != null )
        {
            // The check uses the base of each bound's unit, so a scaled unit passes if its base is
            // dimensionless.
            Unit ltClass = r.getMin().getUnit().getBase();
            Unit rtClass = r.getMax().getUnit().getBase();
            if ( !ltClass.isUnit() || !rtClass.isUnit() )
            {
                error( key + ": required dimensionless bounds" );
                r = null;
            }
        }
        return r;
    }

    private Symbol extractSymbol( InfoGroup group, String key )
	{
		Symbol s = null;
        InfoGroupProperty p = (InfoGroupProperty)group.getMembers().get( key );
        if ( p == null )
        {
            error( key + ": missing 'symbol'" );
        }
        else
        {
            InfoGroupMember m = p.getMember();
            if ( !(m instanceof Symbol) )
            {
                error( key + ": required 'symbol'" );
            }
            else
            {
                s = (Symbol)m;
            }
        }
        return s;
    }

    /**
     * Maps threshold-unchanged from the normalised range [0, 1] onto the weighted range of the
     * correlation map, then requires threshold-related to be strictly below the result. For
     * example, min 2, max 10 and unchanged 0.5 give u = 6: related 5 passes and 6 fails.
     */
    private boolean validateThresholdOrdering( FuzzyExpr corr, Double related
    , Double unchgd )
    {
        FuzzyMap m = corr.getMap();
        double min = m.getWeightedMin();
        double max = m.getWeightedMax();
        double u = min + unchgd.doubleValue() * (max-min);
        boolean t = related.doubleValue() < u;
        if ( !t )
        {
            error( "threshold-unchanged: unnormalized value: " + u );
            error( "threshold-*: related < unchanged violated" );
        }
        return t;
    }

	private CorrelationScript extractCorrelationScript( InfoGroup group, String key
	, LogFormatHandler h )
	{
		CorrelationScriptImpl c = null;
		InfoGroup g = extractGroup( group, key );
		// Pushed even when g is null, so the popKey at the end always balances it.
		pushKey( key );
		if ( g != null && checkTag( g, "correlation-tag" ) )
		{
			LogField f = extractLogField( h, g, "long-loc" );
			Double vt = extractDouble( g, "versatz-toleranz" );
			Double lt = extractDouble( g, "long-threshold" );
			// The correlation expression and the discrete correlator are read first, because the
			// tag created by the expression extractor names the correlator in the discretes map.
			FuzzyExprExtractor corr = new FuzzyExprExtractor( this );
			corr.extract( h, g, "correlation" );
            Double rel = extractDouble( g, "threshold-related" );
            Double uch = extractDouble( g, "threshold-unchanged" );
            // prepare to read discrete correlators:
            DiscreteCorrExtractor dce = new DiscreteCorrExtractor( this );
            String ct = corr.createTag();
            DiscreteCorrelator cc = dce.extract( h, g, "code-corr"
            , ct );
            LogAttr ri = extractLogAttr( h, g, "insp-richtung" );
            EnumHandler rr = new EnumHandler( this );
            rr.extract( g, "gegenrichtung" );
            // The ordering check runs only when all its inputs were read. A failure clears both
            // thresholds, so ok below becomes false.
            if ( corr.isValid() && rel != null && uch != null )
            {
                if ( !validateThresholdOrdering( corr.getExpr(), rel, uch ) )
                {
                    uch = null;
                    rel = null;
                }
            }
			// Every part is read before this test, so errors from all members are collected
			// together, and the script is built only when none failed.
			boolean ok = f != null && vt != null && lt != null
			&& corr.isValid()
            && cc != null
            && rel != null && uch != null 
			&& ri != null
			&& rr != null && rr.isValid();
			if ( ok )
			{
				// The discrete correlator is added to the map obtained from the expression
				// extractor, under the tag made from that extractor.
				Map dc = corr.getDiscretes();
				dc.put( ct, cc );
                // assume format control for handlers/preprocessing, so
                // no extra type checks needed ...
				c = new CorrelationScriptImpl();
				// vt and lt are safe to unbox here because ok already required them to be
				// non-null.
				c.defineLongitudinalProcessing( vt.doubleValue(), f, cc, lt.doubleValue() );
                c.defineCorrelation( corr.getExpr(), dc, corr.getLongitudinals(), corr.getRadials()
                    , corr.getArithmetics(), corr.getNumZusatzCorrelators(), rel.doubleValue()
                    , uch.doubleValue() );
                // The inspection direction attribute and the opposite-direction enumeration are
                // stored together.
                c.defineDirectionHandling( ri, rr.getEnumeration() );
			}
		}
		popKey();
		return c;
	}

}
