package com.cyteto.status.project;

/**
 * Exception thrown when the StatusEnvironment is improperly
 * configured or initialized.
 */
public class StatusEnvironmentException extends Exception
{

  /**
   * Extends Exception directly, not ProjectException, so catch blocks for ProjectException do not
   * catch it.
   */
  public StatusEnvironmentException( String msg, Exception cause )
  {
    super( msg, cause );
  }


  public StatusEnvironmentException( String message )
  {
    super( message );
  }

  public StatusEnvironmentException( Throwable cause )
  {
    super( cause );
  }

}
