/*
 * Replacement of the maker's library com.cyteto.techinfo.store, which cannot be had: written
 * from this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.techinfo.store;

/**
 * Entry to the store.
 */
public class TechInfoImpl {

    public static TechInfoManager createManager() {
        return new TechInfoManager();
    }

}
