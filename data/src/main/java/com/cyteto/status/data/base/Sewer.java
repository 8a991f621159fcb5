/*
 * A pipeline fixture exposing its sewer id and property-keyed values.
 */
package com.cyteto.status.data.base;

/**
 * A connected pipeline
 */
public interface Sewer extends Fixture {

    SewerId getSewerId();

    Object getValue( SewerProperty sewerProperty );

}
