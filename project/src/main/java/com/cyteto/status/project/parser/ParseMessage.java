package com.cyteto.status.project.parser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Container for parsing errors.
 */
public class ParseMessage {	

	private static final Log log = LogFactory.getLog( ParseMessage.class );

	private String name;
	private int line;
	private String message;

	/**
	 * Create error container. Parameters may not be null.
	 * 
	 * @param name Name of file with error
	 * @param line Number of line with error
	 * @param message Readable error message
	 */
	public ParseMessage( String name, int line, String message ){
		// Line 0 is accepted; only a negative line or a null name or message is rejected, so the
		// getters never return null.
		if( name == null || line < 0 || message == null ){
			// Logged before throwing so the rejection still shows if the caller swallows the
			// exception.
			log.fatal( "<init>: null or invalid properties" );
			throw new IllegalArgumentException( "null or invalid properties" ); 
		}
		this.name = name;
		this.line = line;
		this.message = message;
	}

	/**
	 * Name of file with error.
	 */
	public String getName(){
		return name;
	}

	/**
	 * Number of line in file with error.
	 */
	public int getLine(){
		return line;
	}

	/**
	 * Read-able error message. 
	 */
	public String getMessage(){
		return message;
	}
}
