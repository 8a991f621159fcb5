/*
 * Replacement of the maker's library com.cyteto.infobit, which cannot be had: written from this
 * project's callers (InspectionProcessorFactory, FormatImplementor, InspectionFormatCache),
 * members they use only.
 */
package com.cyteto.infobit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The configured content pools. The classpath resource {@link #RESOURCE} names them, one line per
 * pool: its name, then the classpath folder that holds its infobits (status=some/folder).
 */
public class InfobitConfiguration {

    public static final String RESOURCE = "infobit-pools.properties";

    private static InfobitConfiguration instance;

    private Properties pools = new Properties();

    private InfobitConfiguration() {
        InputStream s = InfobitConfiguration.class.getClassLoader().getResourceAsStream( RESOURCE );
        if ( s != null ) {
            try {
                pools.load( s );
                s.close();
            } catch ( IOException e ) {
                throw new RuntimeException( "cannot read " + RESOURCE, e );
            }
        }
    }

    public static synchronized InfobitConfiguration getInstance() {
        if ( instance == null )
            instance = new InfobitConfiguration();
        return instance;
    }

    /**
     * Null for a pool the configuration does not name.
     */
    public InfobitPool getPool( String name ) {
        String folder = pools.getProperty( name );
        return folder == null ? null : new InfobitPool( folder.trim() );
    }

}
