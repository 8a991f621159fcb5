package com.cyteto.status.data.base;

/**
 * Something that has an id and some properties, such as sewers
 * or inlets/ outlets
 */
public interface Fixture {

    /**
     * Generic id; Drain, Manhole and Sewer each add a typed id too.
     */
    FixtureId getFixtureId();

}
