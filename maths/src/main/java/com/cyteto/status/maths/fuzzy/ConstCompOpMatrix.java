package com.cyteto.status.maths.fuzzy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
    A compensatory operator matrix, that consistes of
    an operator for all pairs of fuzzy sets (which is
    usually the case in practice).
 */
public class ConstCompOpMatrix
    implements CompOpMatrix
{

    private static final Log log = LogFactory.getLog( ConstCompOpMatrix.class );
    
    private FuzzySetSystem leftSystem;
    private FuzzySetSystem rightSystem;
    private CompensatoryOperator constant;


    /**
        @param left System of the left arguments.
        @param right System of the right arguments.
        @param gamma Compensatory operator for means product system. By
            definition one can have only one global compensatory operator
            based on any product system.
    */
    public ConstCompOpMatrix( FuzzySetSystem left, FuzzySetSystem right,
        CompensatoryOperator gamma )
    {
        
        // All arguments are required, so getGamma never returns null.
        if ( ( left == null ) || ( right == null ) || ( gamma == null ) )
        {
            log.fatal( "<init>: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }
        
        this.leftSystem = left;
        this.rightSystem = right;
        this.constant = gamma;
    }

    
    public FuzzySetSystem getLeftSystem()
    {
        return leftSystem;
    }
    
    
    public FuzzySetSystem getRightSystem()
    {
        return rightSystem;
    }
    
    
    /**
        @param s A set of the left system.
        @param t A set of the right system.
        @return Constant value.
     */
    public CompensatoryOperator getGamma( FuzzySet s, FuzzySet t )
    {
        // The same operator serves every pair, but sets from other systems are still rejected.
        // Membership is checked with equals on the set's system. A null set throws
        // NullPointerException here rather than IllegalArgumentException.
        if ( !s.getSystem().equals( leftSystem ) || !t.getSystem().equals(
            rightSystem ) )
        {
            log.fatal( "getGamma: foreign sets" );
            throw new IllegalArgumentException( "foreign sets" );
        }
        
        return constant;
    }
}
