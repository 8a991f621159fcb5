/*
 * Identifies a manhole by a tag string, as a fixture id.
 */
package com.cyteto.status.data.base;

public class ManholeId implements FixtureId {

    public ManholeId(String tag) {
    }

    public String getTag() {
        return null;
    }

}
