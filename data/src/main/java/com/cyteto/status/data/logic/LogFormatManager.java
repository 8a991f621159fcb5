/*
 * Looks up log formats by id: an existence check and resolution.
 */
package com.cyteto.status.data.logic;

public interface LogFormatManager {

    boolean exists( LogFormatId id );
    LogFormat resolve( LogFormatId id );

}
