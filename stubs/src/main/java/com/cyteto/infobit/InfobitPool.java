/*
 * Replacement of the maker's library com.cyteto.infobit, which cannot be had: written from this
 * project's callers (InspectionProcessorFactory, FormatImplementor, InspectionFormatCache),
 * members they use only.
 */
package com.cyteto.infobit;

/**
 * A named content pool: the infobits in one classpath folder.
 */
public class InfobitPool {

    private InfobitManager manager;

    InfobitPool( String folder ) {
        manager = new InfobitManager( folder );
    }

    public InfobitManager getInfobitManager() {
        return manager;
    }

}
