package com.cyteto.status.maths.fuzzy;

import com.cyteto.status.maths.scalar.ScalarExpr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transforms the result of a subordinated
 * <code>ScalarExpr</code> into a fuzzy value, that is
 * a <code>FuzzyValue</code>.
 *
 */
public class Fuzzification implements FuzzyExpr
{
    
            private static final Log log = LogFactory.getLog( Fuzzification.class );
    
    private FuzzyMap map;
    private ScalarExpr scalarExpr;

        
    /**
    @param map Fuzzification map.
    @param scalarExpr Expression to fuzzify.
    */
    public Fuzzification( FuzzyMap map, ScalarExpr scalarExpr )
    {
        // Both arguments are required, so the evaluator can read them without null checks.
        if ( ( map == null ) || ( scalarExpr == null ) )
        {
            log.fatal( "<init>: null arguments" );
            throw new IllegalArgumentException( "null arguments" );
        }
        
        this.map = map;
        this.scalarExpr = scalarExpr;
    }
    
    
    /**
        @return Fyzzification map.
     */
    public FuzzyMap getMap() 
    { 
        return map; 
    }
    
    
    /**
        Invoke <code>FuzzyExprOperation.dispatch(Fuzzification f)</code>
        on the calling expression.

        @param op Operation to invoke.
     */
    public void apply( FuzzyExprOperation op )
    {
        // Double dispatch: this selects the dispatch(Fuzzification) overload of the operation.
        op.dispatch( this );
    }
    
    
    /**
        @return Expression to fuzzify.
     */
    ScalarExpr getScalarExpr() 
    { 
        // Package-private, so only code in this package, such as the evaluator, reads the scalar
        // expression.
        return scalarExpr; 
    }
}
