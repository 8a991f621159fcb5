/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

/**
 * A name.
 */
public class Symbol implements InfoGroupMember {

    private String value;

    public Symbol( String value ) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
