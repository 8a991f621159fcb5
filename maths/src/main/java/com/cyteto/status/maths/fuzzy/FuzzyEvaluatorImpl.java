/*
 * Evaluates fuzzy expression trees with a visitor. Leaves turn a crisp number, taken from a scalar
 * evaluator or a registered context, into a fuzzy value by evaluating one piecewise-linear
 * membership spline per set of the leaf's map. Inference nodes evaluate both children, combine
 * every pair of their sets through the inference table and compensatory operators, defuzzify the
 * class degrees by centroid, and fuzzify that number again. Contexts are read during evaluation,
 * so they must be added before eval.
 */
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

class FuzzyEvaluatorImpl
implements FuzzyEvaluator {

    private static final Log log = LogFactory.getLog( FuzzyEvaluatorImpl.class );
    /**
     * A separate log category traces each fuzzification, each nonzero degree and each defuzzified
     * value at info level.
     */
    private static final Log userLog = LogFactory.getLog( FuzzyEvaluator.class.getName() + ".userLog" );
    /**
     * One spline processor, shared by every evaluator, does all spline evaluation, min, max and
     * moments.
     */
    private static final SplineProcessor splineProcessor = SplineImplementation.getInstance().createProcessor();

    private ScalarEvaluator scalarEval;

    /**
     * Keys are the runtime classes of the contexts, so there is at most one context per class.
     */
    private Map context = new HashMap();

    /**
     * Constructor.
     */
    FuzzyEvaluatorImpl( ScalarEvaluator scalarEval ) {
        this.scalarEval = scalarEval;
    }

    /***************************************************************************
     * FuzzyEvaluator
     **************************************************************************/

    public void addContext( FuzzyEvalContext ctx ) {

        if ( ctx == null ) {
            log.fatal( "addContext: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }

        // A second context of the same class is refused rather than replacing the first;
        // clearContext must be called before swapping one in.
        if ( context.containsKey( ctx.getClass() ) ) {
            log.fatal( "addContext: context already defined" );
            throw new IllegalStateException( "context already defined" );
        }

        context.put( ctx.getClass(), ctx );
    }

    public void clearContext() {
        context.clear();
    }

    public FuzzyValue eval( FuzzyExpr expr ) {

        if ( expr == null ) {
            log.fatal( "eval: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }

        // A fresh operation per call means the nesting level and the result slot never carry over
        // between evaluations; the result is whatever the root node's dispatch left behind.
        EvalOperation op = new EvalOperation();
        expr.apply( op );
        return op.getValue();
    }

    /***************************************************************************
     * Defuzzification
     **************************************************************************/

    private Spline toLeftShoulder( FuzzyMap map ) {

        // Left shoulder: membership is 1 from min to kink 0, falls linearly to 0 at kink 1, and
        // stays 0 up to max; with min 0, kinks 2 and 4 and max 10 the points are (0,1), (2,1),
        // (4,0), (10,0).
        List points = new ArrayList();
        points.add( new Spline.Point( map.getMin(), 1.0 ) );

        Double x1 = ( Double )map.getKinks().get( 0 );
        boolean enclosing = map.getBound( 0 );
        points.add( new Spline.Point( x1.doubleValue(), 1.0, enclosing ) );

        // When both kinks coincide the drop is a vertical step at one x, and the second point
        // takes the flag opposite to the first; otherwise it takes true.
        Double x2  = ( Double )map.getKinks().get( 1 );
        if ( x2.doubleValue() == x1.doubleValue() )
            enclosing = !enclosing;
        else
            enclosing = true;
        points.add( new Spline.Point( x2.doubleValue(), 0.0, enclosing ) );

        points.add( new Spline.Point( map.getMax(), 0.0 ) );

        return Spline.createSplineFromPoints( points );
    }

    private Spline toSpike( FuzzyMap map, int set ) {

        // Middle set j uses kinks 2j-2 to 2j+1: for j = 2 this makes set 3, so kinks 2, 3, 4 and 5
        // give the rising foot, the two plateau ends and the falling foot.
        set = 2*set - 1;

        List points = new ArrayList();
        points.add( new Spline.Point( map.getMin(), 0.0 ) );

        Double x1 = ( Double )map.getKinks().get( set - 1 );
        Double x2 = ( Double )map.getKinks().get( set );
        Double x3 = ( Double )map.getKinks().get( set + 1 );
        Double x4 = ( Double )map.getKinks().get( set + 2 );

        boolean enclosing = map.getBound( set - 1 );
        points.add( new Spline.Point( x1.doubleValue(), 0.0, enclosing ) );

        // Equal foot and peak kinks make a vertical rise, so the peak point takes the flag
        // opposite to the foot's; the falling side below follows the same rule.
        if ( x1.doubleValue() == x2.doubleValue() )
            points.add( new Spline.Point( x2.doubleValue(), 1.0, !enclosing ) );
        else
            points.add( new Spline.Point( x2.doubleValue(), 1.0 ) );

        enclosing = map.getBound( set + 1 );
        if ( x2.doubleValue() != x3.doubleValue() )
            points.add( new Spline.Point( x3.doubleValue(), 1.0, enclosing ) );

        if ( x3.doubleValue() == x4.doubleValue() )
            points.add( new Spline.Point( x4.doubleValue(), 0.0, !enclosing ) );
        else
            points.add( new Spline.Point( x4.doubleValue(), 0.0 ) );
        points.add( new Spline.Point( map.getMax(), 0.0 ) );

        return Spline.createSplineFromPoints( points );
    }

    private Spline toRightShoulder( FuzzyMap map ) {

        List points = new ArrayList();
        // Mirrors the left shoulder on the last two kinks: 0 up to the second-last kink, rising to
        // 1 at the last, then 1 up to max.
        int last = map.getKinks().size() - 1;

        points.add( new Spline.Point( map.getMin(), 0.0 ) );

        Double x1 = ( Double )map.getKinks().get( last - 1 );
        boolean enclosing = map.getBound( last - 1 );
        points.add( new Spline.Point( x1.doubleValue(), 0.0, enclosing ) );

        Double x2  = ( Double )map.getKinks().get( last );
        if ( x2.doubleValue() == x1.doubleValue() )
            enclosing = !enclosing;
        else
            enclosing = true;
        points.add( new Spline.Point( x2.doubleValue(), 1.0, enclosing ) );

        points.add( new Spline.Point( map.getMax(), 1.0 ) );

        return Spline.createSplineFromPoints( points );
    }

    private Spline toSpline( FuzzyMap map, int set ) {

        Spline spline = null;

        // Set 0 is the left shoulder, the last set is the right shoulder and every other set is a
        // spike; with three sets, set 1 passes 1 + 1 < 3 and gets a spike, while set 2 gets the
        // right shoulder.
        if ( set == 0 ) {

            spline = toLeftShoulder( map );

        } else {

            if ( set + 1 < map.getSystem().getSets().size() ) {
                spline = toSpike( map, set );
            } else {
                spline = toRightShoulder( map );
            }
        }

        return spline;
    }

    private FuzzyValue fuzzify( FuzzyMap map, double x ) {

        userLog.info( "fuzzification: begin" );

        Map degrees = new HashMap();

        // A value outside [min, max] only logs a warning and yields a value with no degrees, so
        // every set reads 0.0 while getValue still returns x.
        if ( map.getMin() <= x && x <= map.getMax() ) {

            for ( int j = 0; j < map.getSystem().getSets().size(); j++ ) {

                FuzzySet set = ( FuzzySet )map.getSystem().getSets().get( j );
                Spline primary = toSpline( map, j );

                double degree = splineProcessor.eval( primary, x );
                if (  degree != 0.0 ) {
                    if ( userLog.isInfoEnabled() )
                        userLog.info( "fuzzification: my(" + set.getIndex() + ") = " + degree );
                    degrees.put( set, new Double( degree ) );
                }
            }

        } else {

            if ( log.isWarnEnabled() )
                log.warn( "fuzzify: value out of range" );
        }

        userLog.info( "fuzzification: end" );

        return new FuzzyValueImpl( map.getSystem(), x, degrees );
    }

    /***************************************************************************
     * Fuzzy Inference
     **************************************************************************/

    private Map inferClasses( InferenceTable matrix,
                              CompOpMatrix gammaMatrix,
                              CompensatoryOperator gamma,
                              FuzzyValue left,
                              FuzzyValue right ) {

        // Every pair of a left set and a right set is visited, including sets of degree 0, and
        // each pair's degree is joined by the operator the gamma matrix assigns to that pair.
        Map classes = new HashMap();

        Iterator it1 = left.getSystem().getSets().iterator();
        while ( it1.hasNext() ) {
            FuzzySet a = ( FuzzySet )it1.next();

            Iterator it2 = right.getSystem().getSets().iterator();
            while ( it2.hasNext() ) {
                FuzzySet b = ( FuzzySet )it2.next();

                // combine
                FuzzySet c = matrix.combine( a, b );

                // conditionals
                CompensatoryOperator g = gammaMatrix.getGamma( a, b );
                double degree = g.join( left.getDegree( a ), right.getDegree( b ) );

                // Non-finite degrees only trigger a warning and are still stored, so they reach
                // defuzzification.
                if ( Double.isInfinite( degree ) || Double.isNaN( degree ) ) {
                    log.warn( "inferClasses: indefined degree" );
                }

                // equalities: join with the degree already found for this class
                Double old = ( Double )classes.get( c );
                // Several pairs can map to one result class; their degrees are folded together
                // with the global gamma in iteration order, so degrees 0.2, 0.5 and 0.1 for one
                // class become join(0.1, join(0.5, 0.2)).
                if ( old != null )
                    degree = gamma.join( degree, old.doubleValue() );

                classes.put( c, new Double( degree ) );
            }
        }

        return classes;
    }

    /** degrees denote degrees for specific fuzzy classes (fuzzy sets from
     *  various lingusitic variables)
     *
     * @param    map                 map of the fuzzy classes
     * @param    degrees             degrees for fuzzy classes
     *
     * @return   center
     */
    private double centerClasses( FuzzyMap map, Map degrees ) {

        if ( degrees.size() == 0 && log.isWarnEnabled() )
            log.warn( "centerClasses: empty degrees, resulting"
                    + "in NaN defuzzified value" );

        /* create spline, which is maximum of all kinked splines derived from all
           input degrees */
        Spline global = Spline.createConstantSpline( map.getMin(), map.getMax(), 0.0 );

        // Each set with a degree contributes its membership curve clipped at that degree, and the
        // clipped curves are combined by pointwise maximum; sets without a degree add nothing.
        for ( int j = 0; j < map.getSystem().getSets().size(); j++ ) {

            FuzzySet set = ( FuzzySet )map.getSystem().getSets().get( j );
            Double degree = ( Double )degrees.get( set );

            if ( degree != null ) {

                Spline primary = toSpline( map, j );

                Spline c = Spline.createConstantSpline( map.getMin(),
                                                        map.getMax(),
                                                        degree.doubleValue() );

                Spline kinked = splineProcessor.min( primary, c );
                global = splineProcessor.max( global, kinked );
            }
        }

        // create moments
        double m0 = splineProcessor.zeroMoment( global );
        double m1 = splineProcessor.firstMoment( global );
        // The centre is the ratio of the first to the zeroth moment of the combined curve; with no
        // degrees the curve stays 0 everywhere, giving the NaN the warning above mentions.
        double center = m1/m0;

        if ( userLog.isInfoEnabled() )
            userLog.info( "defuzzification: " + center );

        return center;
    }

    /**
     * Each dispatch method leaves its result in value; level counts nesting depth for the trace
     * log only.
     */
    private class EvalOperation
    implements FuzzyExprOperation {

        private int level;
        private FuzzyValue value;

        public void dispatch( Fuzzification f ) {

            if ( userLog.isInfoEnabled() )
                userLog.info( "eval leaf: begin: level: " + level );

            level++;

            // eval scalar expr
            double x = scalarEval.eval( f.getScalarExpr() );
            value = fuzzify( f.getMap(), x );

            level--;

            if ( userLog.isInfoEnabled() )
                userLog.info( "eval leaf: end: level: " + level );
        }

        public void dispatch( Inference i ) {

            if ( userLog.isInfoEnabled() )
                userLog.info( "eval inference: begin: level: " + level );

            level++;

            /* Step 1: compute left, right fuzzy values */
            i.getLeft().apply( this );
            // Each child's dispatch overwrites the result slot, so the left value must be saved
            // before the right child is visited.
            FuzzyValue left = value;
            i.getRight().apply( this );
            FuzzyValue right = value;

            /* Step 2: compute classes */
            Map classes = inferClasses( i.getMatrix(),
                                        i.getGammaMatrix(),
                                        i.getGamma(),
                                        left,
                                        right );

            /* Step 3: defuzzify classes -> value */
            double x = centerClasses( i.getMap(), classes );
            // The defuzzified number is fuzzified again through the inference's own map, so a
            // parent receives degrees over that map's system, and getValue returns the centre.
            value = fuzzify( i.getMap(), x );

            level--;

            if ( userLog.isInfoEnabled() )
                userLog.info( "eval inference: exit: level: " + level );
        }

        public void dispatch( FuzzyValueSource v ) {

            level++;

            // The lookup key is the value source's space, which must equal the class of a
            // registered context; a miss raises IllegalArgumentException.
            FuzzyEvalContext c = ( FuzzyEvalContext )context.get( v.getSpace() );
            if ( c == null ) {
                String msg = "EvalOperation.dispatch(FuzzyValueSource): undefined evaluator";
                log.fatal( msg );
                throw new IllegalArgumentException( msg );
            }

            double x = c.eval( v.getTag() );
            value = fuzzify( v.getMap(), x );

            level--;
        }

        /* returns fuzzy value of apply expr */
        FuzzyValue getValue() {
            return value;
        }
    }

    private static class FuzzyValueImpl
    implements FuzzyValue {

        private FuzzySetSystem system;
        private double value;
        private Map degrees;

        FuzzyValueImpl( FuzzySetSystem system, double value, Map degrees ) {
            this.system = system;
            this.value = value;
            // Callers cannot change the degrees through this value, and sets absent from the map
            // read as degree 0.0.
            this.degrees = Collections.unmodifiableMap( degrees );
        }

        public FuzzySetSystem getSystem() {
            return system;
        }

        public double getValue() {
            return value;
        }

        public double getDegree( FuzzySet set ) {
            double degree = 0.0;
            Double x = ( Double )degrees.get( set );
            if ( x != null )
                degree = x.doubleValue();
            return degree;
        }
    }

    static class FuzzyImpl
    extends FuzzyImplementation {

        /**
         * Each call makes a new evaluator with its own empty context map.
         */
        public FuzzyEvaluator createEvaluator( ScalarEvaluator eval ) {
            if ( eval == null ) {
                log.fatal( "FuzzyImpl.<init>: null scalar evaluator" );
                throw new IllegalArgumentException( "null scalar evaluator" );
            }
            return new FuzzyEvaluatorImpl( eval );
        }
    }
}
