package com.cyteto.status.data.base;

/**
 * The identification of some fixture. Fixtures are elements such as manholes (shafts),
 * sewers, inlets/outlets
 */
public interface FixtureId {
}
