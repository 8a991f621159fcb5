/*
 * A manhole (shaft) fixture exposing its manhole id and property-keyed values.
 */
package com.cyteto.status.data.base;

public interface Manhole extends Fixture {

    ManholeId getManholeId();

    Object getValue( ManholeProperty manholeProperty );

}
