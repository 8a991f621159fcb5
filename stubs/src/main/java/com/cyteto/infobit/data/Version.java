/*
 * Replacement of the maker's library com.cyteto.infobit.data, which cannot be had: written from
 * this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.infobit.data;

/**
 * One version of an infobit.
 */
public class Version {

    private Content content;

    public Version( Content content ) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

}
