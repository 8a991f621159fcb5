/*
 * Adds a drain-specific id and property-keyed value lookup to a fixture.
 */
package com.cyteto.status.data.base;

/**
 * An inlet/ outlet.
 */
public interface Drain extends Fixture {

    DrainId getDrainId();

    Object getValue( DrainProperty drainProperty );

}
