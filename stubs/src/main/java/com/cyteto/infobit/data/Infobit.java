/*
 * Replacement of the maker's library com.cyteto.infobit.data, which cannot be had: written from
 * this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.infobit.data;

/**
 * A piece of stored content; only its actual version is kept.
 */
public class Infobit {

    private Version actual;

    public Infobit( Version actual ) {
        this.actual = actual;
    }

    public Version getActualVersion() {
        return actual;
    }

}
