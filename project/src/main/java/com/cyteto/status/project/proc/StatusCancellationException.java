/*
 * Checked exception with no message or cause, built through its single no-argument constructor.
 */
package com.cyteto.status.project.proc;

public class StatusCancellationException extends Exception
{

	public StatusCancellationException ()
	{
		super ();
	}

}
