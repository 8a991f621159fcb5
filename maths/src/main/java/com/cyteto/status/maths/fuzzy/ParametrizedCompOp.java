/*
 * A compensatory operator whose weight gamma, in [0,1], blends the larger and the smaller input.
 */
package com.cyteto.status.maths.fuzzy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParametrizedCompOp implements CompensatoryOperator {

    private static final Log log = LogFactory.getLog( ParametrizedCompOp.class );

    private double gamma;

    public ParametrizedCompOp( double gamma ) {
        // Written as a negated range test so that NaN, which fails both comparisons, is rejected
        // too.
        if( ! (0 <= gamma && gamma <= 1) ) {
            log.fatal( "<init>: gamma out of range: " + gamma );
            throw new IllegalArgumentException( "gamma out of range: " + gamma );
        }
        this.gamma = gamma;
    }

	public double join( double a, double b ) {
		if( Double.isNaN( a ) || Double.isNaN( b ) ) {
			log.warn( "join: undefined arguments" );
		}

		// weighted geometric mean of the larger and the smaller value
		double min = Math.min( a, b );
		double max = Math.max( a, b );
		// With gamma 0.5, a 0.25 and b 1, this gives 1^0.5 * 0.25^0.5 = 0.5. Gamma 1 yields the
		// max and gamma 0 the min.
		double p =
			Math.pow( max, gamma ) *
			Math.pow( min, 1 - gamma );

		// A NaN result is only logged and is still returned.
		if( Double.isNaN( p ) ) {
			log.warn( "join: undefined result" );
		}

		return p;
	}
}
