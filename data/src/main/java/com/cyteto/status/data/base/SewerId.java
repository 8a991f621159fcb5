/*
 * Identifies a sewer by a tag string, as a fixture id.
 */
package com.cyteto.status.data.base;

public class SewerId implements FixtureId {

    public SewerId(String tag) {
    }

    public String getTag() {
        return null;
    }

}
