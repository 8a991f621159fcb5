/*
 * Replacement of the maker's library com.cyteto.techinfo.store, which cannot be had: written
 * from this project's callers (FormatImplementor), members they use only.
 */
package com.cyteto.techinfo.store;

/**
 * Stored technical information cannot be read.
 */
public class TechInfoStorageException extends Exception {

    public TechInfoStorageException( String msg ) {
        super( msg );
    }

    public TechInfoStorageException( String msg, Throwable cause ) {
        super( msg, cause );
    }

}
