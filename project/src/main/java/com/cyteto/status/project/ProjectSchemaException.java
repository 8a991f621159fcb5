package com.cyteto.status.project;

/**
 * This exception is thrown if the function of the software is limited due to
 * a missing or incompatible database schema.
 * Specifically, certain tables or columns are not available in the database,
 * and limited or no access to Project data is possible.
 */
public class ProjectSchemaException extends ProjectException
{


    /**
     * ProjectSchemaException accepts only an Exception as cause, unlike the security and storage
     * exceptions, which accept any Throwable.
     */
    public ProjectSchemaException( String msg, Exception cause )
    {
        super( msg, cause );
    }


    public ProjectSchemaException( String message )
    {
        super( message );
    }

    public ProjectSchemaException( Exception cause )
    {
        super( cause );
    }
}
