/*
 * Contract for evaluating a distribution by density and probabilty, and inverting it with
 * quantile.
 */
package com.cyteto.status.maths.statistics;

public interface Distribution {

    double density( double x );
    double probabilty( double x );
    double quantile( double p );

}
