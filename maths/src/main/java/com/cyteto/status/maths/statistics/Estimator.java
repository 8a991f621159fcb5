/*
 * Contract for fitting a distribution to a Sample via estimate, then reporting isValid and
 * getDistribution.
 */
package com.cyteto.status.maths.statistics;

public interface Estimator {

    void estimate( Sample sample );
    boolean isValid();

    Distribution getDistribution();

};
