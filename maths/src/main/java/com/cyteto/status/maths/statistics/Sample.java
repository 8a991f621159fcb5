/*
 * Holds an array of double values, the input passed to Estimator.estimate.
 */
package com.cyteto.status.maths.statistics;

public class Sample {

    public Sample( double[] data ) {
    }

    public double[] getData() {
        return null;
    }
}
