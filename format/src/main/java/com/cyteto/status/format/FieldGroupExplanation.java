package com.cyteto.status.format;

import java.util.Collections;
import java.util.SortedMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Conflict explanation component. Will hold field suffixes 
 * from the groups found in the string returned by 
 * <code>InspLine.getCycloBewertung ()</code> or 
 * <code>InspHeader.getZustandProtokoll ()</code>, 
 * grouped by field headers.
 *
 */
public class FieldGroupExplanation {

	/* Log */
	private static final Log log = LogFactory.getLog (FieldGroupExplanation.class);
	
	private String header;
	private SortedMap fieldSuffixes;
	
	
	/**
	 * Both arguments are required; null fails at once, before any field is set.
	 */
	public FieldGroupExplanation (String header, SortedMap fieldSuffixes)
	{
		if (header == null || fieldSuffixes == null)
		{
			log.fatal ("<init>: null arguments");
			throw new IllegalArgumentException ("null arguments");
		}
		
		this.header = header;
		// Wrapped, not copied: callers cannot change the map through the getter, but changes the
		// caller makes to the passed map still show.
		this.fieldSuffixes = Collections.unmodifiableSortedMap (fieldSuffixes);
	}

	/**
	 * @return Returns the header.
	 */
	public String getHeader ()
	{
		return header;
	}

	/**
	 * @return the fieldSuffixes
	 */
	public SortedMap getFieldSuffixes ()
	{
		return fieldSuffixes;
	}

}
