/*
 * Replacement of the maker's library com.cyteto.infobit, which cannot be had: written from this
 * project's callers (InspectionProcessorFactory, FormatImplementor, InspectionFormatCache),
 * members they use only.
 */
package com.cyteto.infobit;

/**
 * Access to an infobit is refused. A classpath pool refuses nothing, so it is declared only.
 */
public class InfobitSecurityException extends Exception {

    public InfobitSecurityException( String msg ) {
        super( msg );
    }

}
