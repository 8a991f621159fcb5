package com.cyteto.status.project;

/**
 * The common base of the exceptions of the project layer.
 */
public class ProjectException extends Exception
{

    public ProjectException( String message )
    {
        super( message );
    }


    public ProjectException( String msg, Throwable cause )
    {
        super( msg, cause );
    }


    public ProjectException( Throwable cause )
    {
        super( cause );
    }

}
