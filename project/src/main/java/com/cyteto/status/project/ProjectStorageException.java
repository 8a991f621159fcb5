package com.cyteto.status.project;

/**
 * An exception from the Project persistence layer. This may occur
 * when invalid data or parameters are passed to persistence layer
 * methods.
 */
public class ProjectStorageException extends ProjectException
{

    public ProjectStorageException( String msg, Exception cause )
    {
        super( msg, cause );
    }


    public ProjectStorageException( String message )
    {
        super( message );
    }

    /**
     * Accepts any Throwable, including Errors, while the two-argument form takes only an
     * Exception.
     */
    public ProjectStorageException( Throwable cause )
    {
        super( cause );
    }

}
