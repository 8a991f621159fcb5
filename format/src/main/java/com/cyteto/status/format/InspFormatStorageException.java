package com.cyteto.status.format;

/**
 * Storage exception for {@link InspectionFormatManager} resolution of
 * composite {@link InspectionFormat} implementations. Covers both:
 * 	storage access errors and data consistency hazards 
 *
 */
public class InspFormatStorageException extends Exception
{
	public InspFormatStorageException (String msg)
	{
		super (msg);
	}
	
	/**
	 * Keeps the cause, so a storage access failure stays visible in the stack trace.
	 */
	public InspFormatStorageException (String msg, Exception cause)
	{
		super (msg, cause);
	}
	
	public InspFormatStorageException (Exception cause)
	{
		super (cause);
	}
	
}
