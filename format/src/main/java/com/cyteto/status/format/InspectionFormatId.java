package com.cyteto.status.format;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>InspFormat</code>-s are identified by a name. Currently this
 * can be anything, but we can expect needing some richer structure:
 * <p>
 * E.g. some structure of sub-levels, "DiBt/ISYBAU/should/must/Niedersachsen"
 * like etc. It seems obvious that the format ID structure better should be
 * something like a namespace include path--for that we need a corresponding
 * format storage and a means of automatically managing the resp. include tree
 * </p>
 *
 */
public class InspectionFormatId
{
	/* Log */
	private static final Log log = LogFactory.getLog (InspectionFormatId.class);

	/**
	 * Only set in the constructor and never null, so hashCode, equals and toString need no null
	 * checks.
	 */
	private String name;
	
	
	public InspectionFormatId (String name)
	{
		if (name == null)
		{
			log.fatal ("<ctor>: null arg");
			throw new IllegalArgumentException ("null");
		}
		
		this.name = name; 
	}


	public String toString ()
	{
		return this.name;
	}


	/**
	 * Hash and equality depend on the name alone, compared case-sensitively, so two IDs with equal
	 * names are interchangeable as map keys.
	 */
	public int hashCode ()
	{
		return this.name.hashCode ();
	}


	public boolean equals (Object o)
	{
		boolean eq = false;
		
		if (o instanceof InspectionFormatId)
		{
			InspectionFormatId that = (InspectionFormatId) o;
			eq = this.name.equals (that.name);
		}
		
		return eq;
	}
	
	
}
