/*
 * Evaluates a fuzzy inference from two two-set inputs onto a three-set output, with left 5 and
 * right 0 supplied by tag through a scalar evaluator. It checks the defuzzified value and the
 * output degrees against a hand computation.
 */
package com.cyteto.status.maths.fuzzy;

import static org.junit.Assert.assertEquals;

import com.cyteto.status.maths.scalar.ScalarEvalContext;
import com.cyteto.status.maths.scalar.ScalarEvaluator;
import com.cyteto.status.maths.scalar.ScalarImplementation;
import com.cyteto.status.maths.scalar.ScalarValueSource;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * An inference over two fuzzifications, with maps built the way the format reader builds
 * them (inner kinks doubled).
 */
public class FuzzyEvaluationTest {

    public static class Values implements ScalarEvalContext {
        double left, right;
        /**
         * Any tag other than "left" reads right.
         */
        public double eval( String tag ) {
            return "left".equals( tag ) ? left : right;
        }
    }

    static class Source implements ScalarValueSource {
        String tag;
        Source( String tag ) { this.tag = tag; }
        public Class getSpace() { return Values.class; }
        public String getTag() { return tag; }
    }

    private static FuzzySet set( FuzzySetSystem s, int i ) {
        return (FuzzySet)s.getSets().get( i );
    }

    @Test
    public void inferenceDefuzzifiesTheClippedResultSets() {
        FuzzySetSystem l = new FuzzySetSystem( 2 ), r = new FuzzySetSystem( 2 ), q = new FuzzySetSystem( 3 );
        // Both inputs share kinks 4 and 6 on [0, 10], so their single transition spans 4 to 6.
        List twoSets = Arrays.asList( new Double[] { new Double( 4 ), new Double( 6 ) } );
        // locations 2, 6, 10: the inner one doubled, a triangle peaking at 6
        List threeSets = Arrays.asList( new Double[] { new Double( 2 ), new Double( 6 ), new Double( 6 ), new Double( 10 ) } );
        FuzzyMap lm = new FuzzyMap( l, 0, 10, twoSets, null );
        FuzzyMap rm = new FuzzyMap( r, 0, 10, twoSets, null );
        FuzzyMap qm = new FuzzyMap( q, 0, 12, threeSets, null );
        List table = Arrays.asList( new List[] {
            Arrays.asList( new FuzzySet[] { set( q, 0 ), set( q, 1 ) } ),
            Arrays.asList( new FuzzySet[] { set( q, 1 ), set( q, 2 ) } ) } );
        Inference inf = new Inference( qm,
            new Fuzzification( lm, new Source( "left" ) ),
            new Fuzzification( rm, new Source( "right" ) ),
            new ListInferenceTable( l, r, q, table ),
            new ConstCompOpMatrix( l, r, new ParametrizedCompOp( 0 ) ),
            new ParametrizedCompOp( 1 ) );

        ScalarEvaluator se = ScalarImplementation.getInstance().createEvaluator();
        Values v = new Values();
        // 5 lies halfway between kinks 4 and 6, while right's 0 lies below both.
        v.left = 5;
        v.right = 0;
        se.addContext( v );
        FuzzyValue fv = FuzzyImplementation.getInstance().createEvaluator( se ).eval( inf );

        // q0 and q1 both clipped at 0.5: 0.5 on [0, 8], falling to 0 at 10
        double center = ( 0.5 * 8 * 8 / 2 + 0.5 * ( 8 + 2.0 / 3 ) ) / ( 0.5 * 8 + 0.5 );
        // The centroid adds the flat part (area 4, moment 16) to the falling triangle from 8 to 10
        // (area 0.5, centroid 8 + 2/3). This gives 20.33/4.5, about 4.52.
        assertEquals( center, fv.getValue(), 1e-9 );
        // The center falls in the output transition from kink 2 to 6, of width 4, so q1 is about
        // 0.63 and q0 about 0.37.
        assertEquals( 1 - ( center - 2 ) / 4, fv.getDegree( set( q, 0 ) ), 1e-9 );
        assertEquals( ( center - 2 ) / 4, fv.getDegree( set( q, 1 ) ), 1e-9 );
        // The center lies below kink 6, where q2's transition begins, so q2's degree must be
        // exactly zero.
        assertEquals( 0, fv.getDegree( set( q, 2 ) ), 0 );
    }
}
