/*
 * Identifies a drain by a tag string, as a fixture id.
 */
package com.cyteto.status.data.base;

public class DrainId implements FixtureId {

    public DrainId(String tag) {
    }

    public String getTag() {
        return null;
    }

}
