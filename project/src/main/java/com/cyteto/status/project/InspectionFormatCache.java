/*
 * Resolves one InspectionFormat from a pool name and a format name when it is constructed, then
 * hands out that same instance through getFormat, so the lookup runs only once per instance. Both
 * constructors go through init. init fetches the named InfobitPool from the configuration, builds
 * an InspectionFormatManager for it, and resolves an InspectionFormatId made from the format name.
 * Every lookup failure surfaces as an unchecked RuntimeException thrown from the constructor, so
 * an instance that exists always holds a non-null format.
 */
package com.cyteto.status.project;

import com.cyteto.infobit.InfobitConfiguration;
import com.cyteto.infobit.InfobitPool;
import com.cyteto.status.format.InspFormatStorageException;
import com.cyteto.status.format.InspectionFormat;
import com.cyteto.status.format.InspectionFormatId;
import com.cyteto.status.format.InspectionFormatImplementation;
import com.cyteto.status.format.InspectionFormatManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InspectionFormatCache
{

    private Log log = LogFactory.getLog( InspectionFormatCache.class );

    private String poolName;
    private String formatName;

    private InspectionFormat format;


    /**
     * Resolves against the shared InfobitConfiguration instance.
     */
    public InspectionFormatCache( String poolName, String formatName )
    {
        log.trace( "<init>(2): enter" );
        this.poolName = poolName;
        this.formatName = formatName;
        init( InfobitConfiguration.getInstance(), poolName, formatName );
        log.trace( "<init>(2): exit" );
    }


    /**
     * Resolves against the configuration the caller passes in, instead of the shared instance.
     */
    public InspectionFormatCache( InfobitConfiguration config, String poolName, String formatName )
    {
        log.trace( "<init>(3): enter" );
        init( config, poolName, formatName );
        log.trace( "<init>(3): exit" );
    }


    /**
     * No lookup happens here; this returns the format fixed at construction.
     */
    public InspectionFormat getFormat()
    {
        return format;
    }


    private void init( InfobitConfiguration config, String poolName, String formatName )
    {
        try
        {
            log.trace( "init: enter" );

            InfobitPool pool = config.getPool( poolName );
            // A missing pool ends construction here, before any format manager is created.
            if ( pool == null )
            {
                log.fatal( "init: cannot get pool: " + poolName );
                throw new RuntimeException( "cannot get pool" );
            }

            // get InspectionFormat implementation
            InspectionFormatImplementation impl = InspectionFormatImplementation.getInstance();
            InspectionFormatManager m = impl.createManager( pool );
            InspectionFormatId id = new InspectionFormatId( formatName );

            format = m.resolve( id );
            // A null from resolve means the name matched no format; failing here keeps getFormat
            // from ever returning null.
            if ( format == null )
            {
                log.fatal( "createProcessor: unresolvable format ID: " + formatName );
                throw new RuntimeException( "unresolvable format ID" );

            }

            log.trace( "init: exit" );
        }
        catch ( InspFormatStorageException e )
        {
            log.fatal( "init: format: " + formatName, e );
            throw new RuntimeException( e );
        }
    }
}
