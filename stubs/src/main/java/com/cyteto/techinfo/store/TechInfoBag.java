/*
 * Replacement of the maker's library com.cyteto.techinfo.store, which cannot be had: written
 * from this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.techinfo.store;

import com.cyteto.techinfo.data.Bindable;

/**
 * What one read gives: its root.
 */
public class TechInfoBag {

    private Bindable content;

    TechInfoBag( Bindable content ) {
        this.content = content;
    }

    public Bindable getContent() {
        return content;
    }

}
