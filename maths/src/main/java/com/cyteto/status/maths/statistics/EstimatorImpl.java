/*
 * Abstract factory whose subclasses create WeibullEstimator instances, reached through the static
 * getInstance.
 */
package com.cyteto.status.maths.statistics;

public abstract class EstimatorImpl {

    public abstract WeibullEstimator createWeibullEstimator();

    public static EstimatorImpl getInstance() {
        return null;
    }

}
