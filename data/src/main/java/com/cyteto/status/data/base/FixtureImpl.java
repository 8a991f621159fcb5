/*
 * Abstract entry point whose subclasses create the FixtureManager used for fixtures.
 */
package com.cyteto.status.data.base;

public abstract class FixtureImpl {

    public static FixtureImpl getInstance() {
        return null;
    }

    public abstract FixtureManager createManager();

}
