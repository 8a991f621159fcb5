/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.util.Locale;

/**
 * One entry of a group: its value, or null for a bare tag, and an optional description text.
 */
public class InfoGroupProperty {

    private InfoGroupMember member;
    private String description;

    public InfoGroupProperty( InfoGroupMember member, String description ) {
        this.member = member;
        this.description = description;
    }

    public InfoGroupMember getMember() {
        return member;
    }

    /**
     * There is one text for all locales; null gives it as well.
     */
    public String getDescription( Locale locale ) {
        return description;
    }

}
