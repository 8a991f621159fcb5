/*
 * Checked exception thrown when a format lookup by name fails, for example for an unknown
 * attribute or field name.
 */
package com.cyteto.status.data.logic;

public class LogFormatSchemaException extends Exception {

    public LogFormatSchemaException( String msg, Exception cause ) {
        super( msg, cause );
    }

    public LogFormatSchemaException( String message ) {
        super( message );
    }

    public LogFormatSchemaException( Exception cause ) {
        super( cause );
    }

}
