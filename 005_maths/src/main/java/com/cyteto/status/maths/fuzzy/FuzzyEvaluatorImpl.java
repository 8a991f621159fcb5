package com.cyteto.status.maths.fuzzy;

import com.cyteto.status.maths.scalar.ScalarEvaluator;
import com.cyteto.status.maths.spline.Spline;
import com.cyteto.status.maths.spline.SplineImplementation;
import com.cyteto.status.maths.spline.SplineProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns <em>Zadeh's minimax approximative reasoning</em> into
 * a runtime evaluator. The algorithm consists of the Fuzzification,
 * inference and defuzzification steps implemented each individually
 * assuming incoming values fuzzified to the local fuzzy system.</p>
 *
 * <p>Each of these steps takes place for inference operation filling up
 * the inference tree from bottom to the top. Evaluation is also
 * done during pass through the tree resulting always in a fuzzy value.
 * Consequently the final evaluation result is a fuzzy value.</p>
 *
 */
class FuzzyEvaluatorImpl implements FuzzyEvaluator
{

    private static final Log log = LogFactory.getLog( FuzzyEvaluatorImpl.class );

    private static final Log userLog = LogFactory.getLog( FuzzyEvaluator.class.getName()
       + ".userLog" );


        /**
         * One processor, created when the class loads, is shared by every evaluator instance.
         */
        private static final SplineProcessor splineProcessor =
            SplineImplementation.getInstance().createProcessor();

    private ScalarEvaluator scalarEval;
    /**
     * Maps a context's Class to the context, so at most one context per class is held.
     */
    private Map context;


    FuzzyEvaluatorImpl( ScalarEvaluator e )
    {
        context = new HashMap();
        scalarEval = e;
    }


    /* (non-Javadoc)
     * @see com.cyteto.status.maths.fuzzy.FuzzyEvaluator#addContext(com.cyteto.status.maths.fuzzy.FuzzyEvalContext)
     */
    public void addContext( FuzzyEvalContext ctx )
    {
        if ( ctx == null )
        {
            log.fatal( "addContext: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }

        // A second context of the same class is refused, even if it is a different instance. Call
        // clearContext before replacing it.
        if ( context.containsKey( ctx.getClass() ) )
        {
            log.fatal( "addContext: context already defined" );
            throw new IllegalStateException( "context already defined" );
        }

        context.put( ctx.getClass(), ctx );
    }


    /* (non-Javadoc)
     * @see com.cyteto.status.maths.fuzzy.FuzzyEvaluator#clearContext()
     */
    public void clearContext()
    {
        context.clear();
    }


    /* (non-Javadoc)
     * @see com.cyteto.status.maths.fuzzy.FuzzyEvaluator#eval(com.cyteto.status.maths.fuzzy.FuzzyExpr)
     */
    public FuzzyValue eval( FuzzyExpr expr )
    {
        if ( expr == null )
        {
            log.fatal( "eval: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }

        // A fresh operation per call, so depth and result never carry over between evaluations.
        EvalOperation op = new EvalOperation();
        expr.apply( op );
        return op.getValue();
    }


    /**
     * Tree walker. After each dispatch, value holds the result of the node just visited, and level
     * counts the current nesting depth for the user log.
     */
    private class EvalOperation implements FuzzyExprOperation
    {

    private int level;

        private FuzzyValue value;

        EvalOperation() {}


        /**
         * Evaluates the scalar expression and fuzzifies its result.
         */
        public void dispatch( Fuzzification f )
        {
            if ( userLog.isInfoEnabled() )
                userLog.info( "eval leaf: begin: level: " + level );

            ++level;
            double v = scalarEval.eval( f.getScalarExpr() );
            value = fuzzify( f.getMap(), v );
            --level;

            if ( userLog.isInfoEnabled() )
                userLog.info( "eval leaf: end: level: " + level );
        }


        /**
         * Looks up the value in the matching context and fuzzifies it.
         */
        public void dispatch( FuzzyValueSource v )
        {
            ++level;

            // Contexts are stored under their class, so this finds one only when getSpace()
            // returns that Class object.
            FuzzyEvalContext c = ( FuzzyEvalContext )context.get( v.getSpace() );

            if ( c == null )
            {
                log.fatal( "EvalOperation.dispatch(FuzzyValueSource): undefined evaluator" );
                throw new IllegalArgumentException(
                    "EvalOperation.dispatch(FuzzyValueSource): undefined evaluator" );
            }

            double d = c.eval( v.getTag() );
            value = fuzzify( v.getMap(), d );
            --level;
        }


        /**
         * Evaluates both operands, infers the resulting classes,
         * defuzzifies them and fuzzifies the result again.
         */
        public void dispatch( Inference f )
        {
            if ( userLog.isInfoEnabled() )
                userLog.info( "eval inference: begin: level: " + level );

            ++level;

            // Each apply overwrites value, so the left result must be saved before the right
            // operand is evaluated.
            f.getLeft().apply( this );
            FuzzyValue left = value;
            f.getRight().apply( this );
            FuzzyValue right = value;

            Map classes = infereClasses( f.getMatrix(), f.getGammaMatrix(),
                f.getGamma(), left, right );

            // The inferred degrees are collapsed to one crisp number, then fuzzified again with
            // this node's map, so every node yields a FuzzyValue.
            double v = centerClasses( f.getMap(), classes );
            value = fuzzify( f.getMap(), v );

            --level;

            if ( userLog.isInfoEnabled() )
                userLog.info( "eval inference: exit: level: " + level );
        }


        FuzzyValue getValue()
        {
            return value;
        }
    }


    /**
     * Membership of the first set: 1 from min up to kink 0, falling to 0 at kink 1, and 0 to max.
     * Needs at least two kinks.
     */
    private Spline toLeftShoulder( FuzzyMap map )
    {
        List l = new ArrayList();
        l.add( new Spline.Point( map.getMin(), 1.0 ) );
        Double x = ( Double )map.getKinks().get( 0 );
        l.add( new Spline.Point( x.doubleValue(), 1.0 ) );
        x = ( Double )map.getKinks().get( 1 );
        l.add( new Spline.Point( x.doubleValue(), 0.0 ) );
        l.add( new Spline.Point( map.getMax(), 0.0 ) );
        return Spline.createSpline( l );
    }


    /**
     * Membership of an inner set i: 0 up to kink i-1, peak 1 at kink i, back to 0 at kink i+1.
     * Valid only for 1 <= i <= n-2.
     */
    private Spline toSpike( FuzzyMap map, int i )
    {
        List l = new ArrayList();
        l.add( new Spline.Point( map.getMin(), 0.0 ) );
        Double x = ( Double )map.getKinks().get( i - 1 );
        l.add( new Spline.Point( x.doubleValue(), 0.0 ) );
        x = ( Double )map.getKinks().get( i );
        l.add( new Spline.Point( x.doubleValue(), 1.0 ) );
        x = ( Double )map.getKinks().get( i + 1 );
        l.add( new Spline.Point( x.doubleValue(), 0.0 ) );
        l.add( new Spline.Point( map.getMax(), 0.0 ) );
        return Spline.createSpline( l );
    }


    /**
     * Membership of the last set: 0 up to kink n-2, rising to 1 at kink n-1, and 1 to max.
     */
    private Spline toRightShoulder( FuzzyMap map )
    {
        List l = new ArrayList();
        int i = map.getSystem().getSets().size() - 1;
        l.add( new Spline.Point( map.getMin(), 0.0 ) );
        Double x = ( Double )map.getKinks().get( i - 1 );
        l.add( new Spline.Point( x.doubleValue(), 0.0 ) );
        x = ( Double )map.getKinks().get( i );
        l.add( new Spline.Point( x.doubleValue(), 1.0 ) );
        l.add( new Spline.Point( map.getMax(), 1.0 ) );
        return Spline.createSpline( l );
    }


    /**
     * Set 0 is a left shoulder, set n-1 a right shoulder, and every set between is a spike.
     */
    private Spline toSpline( FuzzyMap map, int i )
    {
        Spline p = null;

        if ( i == 0 )
            p = toLeftShoulder( map );
        else if ( i + 1 < map.getSystem().getSets().size() )
            p = toSpike( map, i );
        else
            p = toRightShoulder( map );

        return p;
    }


    private FuzzyValue fuzzify( FuzzyMap m, double v )
    {
        userLog.info( "fuzzification: begin" );

        Map degrees = new HashMap();

        // Values outside [min, max] get no degrees at all, but the crisp value is still kept in
        // the result.
        if ( ( m.getMin() <= v ) && ( v <= m.getMax() ) )
        {
            for ( int i = 0; i < m.getSystem().getSets().size(); i++ )
            {
                FuzzySet s = ( FuzzySet )m.getSystem().getSets().get( i );
                Spline p = toSpline( m, i );

                double d = splineProcessor.eval( p, v );
                // Only nonzero degrees are stored. FuzzyValueImpl.getDegree reports 0 for the
                // rest.
                if ( d != 0.0 )
                {
                    if ( userLog.isInfoEnabled() )
                        userLog.info( "fuzzification: my(" + s.getIndex() + ") = " + d );

                    degrees.put( s, new Double( d ) );
                }
            }
        }
        else
        {
            if ( log.isWarnEnabled() )
                log.warn( "fuzzify: value out of range" );
        }

        userLog.info( "fuzzification: end" );

        return new FuzzyValueImpl( m.getSystem(), v, degrees );
    }


    /**
     * Runs over every pair (s, t) of left and right sets. Each pair maps through the table to a
     * result set u. Its degree is the pair's operator applied to the two input degrees. Pairs with
     * zero degrees still produce an entry.
     */
    private Map infereClasses( InferenceTable table, CompOpMatrix matrix,
        CompensatoryOperator gamma, FuzzyValue left, FuzzyValue right )
    {
        Map cl = new HashMap();

        Iterator i = left.getSystem().getSets().iterator();
        while ( i.hasNext() )
        {
            FuzzySet s = ( FuzzySet )i.next();

            Iterator j = right.getSystem().getSets().iterator();
            while ( j.hasNext() )
            {
                FuzzySet t = ( FuzzySet )j.next();
                FuzzySet u = table.combine( s, t );
                // A ConstCompOpMatrix throws here unless both values belong to the systems the
                // matrix was built for.
                CompensatoryOperator g = matrix.getGamma( s, t );
                double d = g.join( left.getDegree( s ), right.getDegree( t ) );

                // Only logged. The NaN or infinite degree is still stored and propagates into the
                // defuzzified result.
                if ( Double.isInfinite( d ) || Double.isNaN( d ) )
                {
                    log.warn( "inferClasses: indefined degree" );
                }

                // Several pairs can map to the same result set. Their degrees are merged pairwise
                // with the global operator, in iteration order.
                Double p = ( Double )cl.get( u );
                if ( p != null )
                    d = gamma.join( d, p.doubleValue() );

                cl.put( u, new Double( d ) );
            }
        }

        return cl;
    }


    /**
     * Centroid defuzzification. Each set's membership is clipped at its degree, the clipped shapes
     * are joined by pointwise maximum, and the centre of that area is returned.
     */
    private double centerClasses( FuzzyMap m, Map degrees )
    {
        if ( ( degrees.size() == 0 ) && log.isWarnEnabled() )
            log.warn( "centerClasses: empty degrees, resulting" +
                "in NaN defuzzified value" );

        // A zero baseline over [min, max], so the maximum is defined even when no set has a
        // degree.
        Spline max = Spline.createConstantSpline( m.getMin(),
            m.getMax(), 0.0 );

        for ( int i = 0; i < m.getSystem().getSets().size(); i++ )
        {
            FuzzySet s = ( FuzzySet )m.getSystem().getSets().get( i );
            Double d = ( Double )degrees.get( s );

            if ( d != null )
            {
                Spline p = toSpline( m, i );
                Spline c = Spline.createConstantSpline( m.getMin(), m.getMax(), d.doubleValue() );
                Spline pc = splineProcessor.min( p, c );

                max = splineProcessor.max( max, pc );
            }
        }

        double m0 = splineProcessor.zeroMoment( max );
        double m1 = splineProcessor.firstMoment( max );
        // Centre = first moment / area. When no degrees are given, or all are zero, the area is 0
        // and the result is NaN.
        double d = m1 / m0;

        if ( userLog.isInfoEnabled() )
            userLog.info( "defuzzification: " + d );

        return d;
    }
 
    static class FuzzyImpl extends FuzzyImplementation
    {
        public FuzzyEvaluator createEvaluator( ScalarEvaluator e )
        {
            if ( e == null )
            {
                log.fatal( "FuzzyImpl.<init>: null scalar evaluator" );
                throw new IllegalArgumentException( "null scalar evaluator" );
            }

            return new FuzzyEvaluatorImpl( e );
        }
    }


    private static class FuzzyValueImpl implements FuzzyValue
    {

        private FuzzySetSystem system;
        private double value;
        private Map degrees;


        FuzzyValueImpl( FuzzySetSystem s, double v, Map d )
        {
            system = s;
            value = v;
            // A read-only view of the map. fuzzify builds a new map per call, so no one else holds
            // a writable reference.
            degrees = Collections.unmodifiableMap( d );
        }


        /** @see FuzzyValue#getSystem() */
        public FuzzySetSystem getSystem()
        {
            return system;
        }


        public double getValue()
        {
            return value;
        }


        /**
         * @see com.cyteto.status.maths.fuzzy.FuzzyValue#getDegree(com.cyteto.status.maths.fuzzy.FuzzySet)
         */
        public double getDegree( FuzzySet s )
        {
            // Sets without a stored degree, including those of other systems, count as degree 0.
            double d = 0.0;

            Double c = ( Double )degrees.get( s );

            if ( c != null )
                d = c.doubleValue();

            return d;
        }

    }


}
