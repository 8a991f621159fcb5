/*
 * Replacement of the maker's library com.cyteto.infobit.data, which cannot be had: written from
 * this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.infobit.data;

import java.net.URL;

/**
 * Content that is one stream of bytes, read through InfobitManager.getContent.
 */
public class PrimitiveContent implements Content {

    private URL location;

    public PrimitiveContent( URL location ) {
        this.location = location;
    }

    public URL getLocation() {
        return location;
    }

}
