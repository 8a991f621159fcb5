/*
 * Resolves log format ids against the single format known here. Only an id equal to
 * IsybauFormatDescription.FORMAT_ID exists, and resolving it delegates to the process-wide
 * LogFormatImplementation description. A null id or any other id is rejected with
 * IllegalArgumentException after a fatal log entry.
 */
package com.cyteto.status.data.logic.impl;

import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatId;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.data.logic.LogFormatManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogFormatManagerImpl implements LogFormatManager {

    private static final Log log = LogFactory.getLog( LogFormatManagerImpl.class );


    public boolean exists( LogFormatId id ) {
        if ( id == null ) {
            log.fatal( "exists: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }
        // Because equality is by name, any LogFormatId built from the same name as FORMAT_ID
        // matches.
        return id.equals( IsybauFormatDescription.FORMAT_ID );
    }

    public LogFormat resolve( LogFormatId id ) {
        if ( id == null ) {
            log.fatal( "resolve: null argument" );
            throw new IllegalArgumentException( "null argument" );
        }
        LogFormat f = null;
        if ( id.equals( IsybauFormatDescription.FORMAT_ID ) ) {
            IsybauFormatDescription d =
                LogFormatImplementation.getInstance().getIsybauDescription();
            f = d.getIsybauFormat();
        }
        // Covers both an unknown id and a description that returns no format, so callers never
        // receive null.
        if ( f == null ) {
            log.fatal( "resolve: unknown format id: " + id );
            throw new IllegalArgumentException(
                "unknown format id: " + id );
        }
        return f;
    }

}
