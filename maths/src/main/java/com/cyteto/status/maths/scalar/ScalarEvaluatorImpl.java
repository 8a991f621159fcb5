/*
 * Evaluates scalar expressions that are value sources by looking up a matching context. Contexts
 * are registered in a list. For each source, exactly one registered context must be an instance of
 * the source's space class. That context then resolves the source's tag to a number.
 */
package com.cyteto.status.maths.scalar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ScalarEvaluatorImpl implements ScalarEvaluator {

    /**
     * The factory that ScalarImplementation exposes as its singleton; each call yields a new
     * evaluator with an empty context list.
     */
    static class ScalarImpl extends ScalarImplementation {

        public ScalarEvaluator createEvaluator() {
            return new ScalarEvaluatorImpl();
        }
    }

    private static final Log log = LogFactory.getLog( ScalarEvaluatorImpl.class );

    /**
     * Duplicates are kept, so adding the same context twice makes every lookup that matches it
     * fail as not unique.
     */
    private List context = new ArrayList();

	public void addContext( ScalarEvalContext c) {
        context.add( c );
	}

	public void clearContext() {
		context.clear();
	}

	public double eval( ScalarExpr expr ) {
		if( expr instanceof ScalarValueSource ) {
            return eval( (ScalarValueSource)expr );
        } else {
			log.fatal( "eval: unsupported expression class" );
			throw new IllegalArgumentException( "unsupported expression class" );
		}
	}

	private double eval( ScalarValueSource expr ) {
        if( expr.getSpace() == null ) {
			log.fatal( "eval(ScalarValueSource): null space" );
			throw new IllegalArgumentException( "null space" );
		}

        ScalarEvalContext ctx = null;
        for( Iterator i = context.iterator(); i.hasNext(); ) {
            ScalarEvalContext cand = (ScalarEvalContext)i.next();
            // A context matches when its runtime class is the space class or a subtype of it.
            if( expr.getSpace().isAssignableFrom( cand.getClass() ) ) {
                // A second match aborts evaluation rather than picking one of the matches.
                if( ctx != null ) {
                    log.fatal( "eval(ScalarValueSource): context not unique" );
                    throw new RuntimeException( "context not unique" );
                }

                ctx = cand;
            }
        }

		if( ctx != null ) {
			double v = ctx.eval( expr.getTag() );

            // Infinite and NaN values are only warned about; the caller still receives them.
            if( Double.isNaN( v ) || Double.isInfinite( v ) )
                if( log.isWarnEnabled() ) log.warn( "eval(ScalarValueSource): undefined value" );

			return v;
		} else {
			log.fatal( "eval(ScalarValueSource): no context: " + expr.getTag() );
			throw new IllegalArgumentException( "no context" );
		}
	}
}
