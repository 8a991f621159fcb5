/*
 * Replacement of the maker's library com.cyteto.infobit, which cannot be had: written from this
 * project's callers (InspectionProcessorFactory, FormatImplementor, InspectionFormatCache),
 * members they use only.
 */
package com.cyteto.infobit;

import com.cyteto.infobit.data.Infobit;
import com.cyteto.infobit.data.PrimitiveContent;
import com.cyteto.infobit.data.Version;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Gives access to the infobits of one pool. The infobit named N is the file N.xml in the pool's
 * folder; it has one version, the actual one, whose content is the whole file.
 */
public class InfobitManager {

    private String folder;

    InfobitManager( String folder ) {
        this.folder = folder.endsWith( "/" ) ? folder : folder + "/";
    }

    public boolean hasInfobit( String name ) throws InfobitException, InfobitSecurityException {
        return locate( name ) != null;
    }

    public Infobit getInfobit( String name ) throws InfobitException, InfobitSecurityException {
        URL u = locate( name );
        if ( u == null )
            throw new InfobitException( "no such infobit: " + name );
        return new Infobit( new Version( new PrimitiveContent( u ) ) );
    }

    /**
     * The caller closes the stream.
     */
    public InputStream getContent( PrimitiveContent content )
    throws InfobitException, InfobitSecurityException
    {
        try {
            return content.getLocation().openStream();
        } catch ( IOException e ) {
            throw new InfobitException( "cannot open " + content.getLocation(), e );
        }
    }

    private URL locate( String name ) {
        return InfobitManager.class.getClassLoader().getResource( folder + name + ".xml" );
    }

}
