package com.cyteto.status.project;

/**
 * An exception thrown when a security policy is violated.
 * Used for example when an unauthorized user tries to change project data.
 */
public class ProjectSecurityException extends ProjectException
{

    public ProjectSecurityException( String msg, Exception cause )
    {
        super( msg, cause );
    }


    public ProjectSecurityException( String message )
    {
        super( message );
    }

    /**
     * Accepts any Throwable, including Errors, while the two-argument form takes only an
     * Exception.
     */
    public ProjectSecurityException( Throwable cause )
    {
        super( cause );
    }

}
