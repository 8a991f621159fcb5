/*
 * Distribution that also exposes its scale, location and shape parameters.
 */
package com.cyteto.status.maths.statistics;

public interface WeibullDist extends Distribution {

    double getScale();
    double getLocation();
    double getShape();

}
