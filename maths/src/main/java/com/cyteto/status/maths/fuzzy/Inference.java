/*
 * An expression node that combines a left and a right fuzzy expression into a result on its own
 * map. It pairs an inference table, which maps set pairs to result sets, with a per-pair operator
 * matrix and a compensatory operator. The constructor checks that the table and the matrix are
 * indexed by the systems of the two operands' maps. Evaluation is left to a FuzzyExprOperation,
 * which apply hands this node to.
 */
package com.cyteto.status.maths.fuzzy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Inference implements FuzzyExpr {

    private static final Log log = LogFactory.getLog( Inference.class );

    private FuzzyMap map;
    private FuzzyExpr left;
    private FuzzyExpr right;
    private InferenceTable matrix;
    private CompOpMatrix gammaMatrix;
    private CompensatoryOperator gamma;

    public Inference(
        FuzzyMap map,
        FuzzyExpr left,
        FuzzyExpr right,
        InferenceTable matrix,
        CompOpMatrix gammaMatrix,
        CompensatoryOperator gamma ) {
        if( map == null ||
            left == null || right == null ||
            matrix == null ||
            gamma == null ) {
            log.fatal( "<init>: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }

        // The table's left and right systems must be exactly the systems behind the left and right
        // operands' maps, or lookups would use sets from the wrong system.
        if( ! left.getMap().getSystem().equals( matrix.getLeftSystem() ) ||
            ! right.getMap().getSystem().equals( matrix.getRightSystem() ) ) {
            log.fatal( "<init>: incompatible inference table" );
            throw new IllegalArgumentException( "incompatible inference table" );
        }

        // The gamma matrix must be indexed by the same two systems as the table.
        if( ! left.getMap().getSystem().equals( gammaMatrix.getLeftSystem() ) ||
            ! right.getMap().getSystem().equals( gammaMatrix.getRightSystem() ) ) {
            log.fatal( "<init>: incompatible gamma matrix" );
            throw new IllegalArgumentException( "incompatible gamma matrix" );
        }

        this.map = map;
        this.left = left;
        this.right = right;
        this.matrix = matrix;
        this.gammaMatrix = gammaMatrix;
        this.gamma = gamma;
    }

    public FuzzyExpr getLeft() {
        return left;
    }

    public FuzzyExpr getRight() {
        return right;
    }

    public InferenceTable getMatrix() {
        return matrix;
    }

    public CompOpMatrix getGammaMatrix() {
        return gammaMatrix;
    }

    public CompensatoryOperator getGamma() {
        return gamma;
    }

    public FuzzyMap getMap() {
        return map;
    }

    /**
     * Double dispatch: the operation picks its Inference-specific handling through this call.
     */
    public void apply( FuzzyExprOperation op ) {
        op.dispatch( this );
    }
}
