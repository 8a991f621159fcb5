/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of keyed properties. One group may stand under several keys as the same object.
 */
public class InfoGroup implements InfoGroupMember, Bindable {

    private Map members = new LinkedHashMap();

    /**
     * Key to {@link InfoGroupProperty}, in document order.
     */
    public Map getMembers() {
        return members;
    }

}
