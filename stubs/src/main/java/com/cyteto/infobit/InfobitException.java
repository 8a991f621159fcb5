/*
 * Replacement of the maker's library com.cyteto.infobit, which cannot be had: written from this
 * project's callers (InspectionProcessorFactory, FormatImplementor, InspectionFormatCache),
 * members they use only.
 */
package com.cyteto.infobit;

/**
 * An infobit is missing or cannot be read.
 */
public class InfobitException extends Exception {

    public InfobitException( String msg ) {
        super( msg );
    }

    public InfobitException( String msg, Throwable cause ) {
        super( msg, cause );
    }

}
