/*
 * Estimator that also returns its fitted result typed as a WeibullDist.
 */
package com.cyteto.status.maths.statistics;

public interface WeibullEstimator extends Estimator {

    WeibullDist getWeibullDist();

}
