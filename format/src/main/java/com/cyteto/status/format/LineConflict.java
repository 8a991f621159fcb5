package com.cyteto.status.format;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * Contradictions between description fields and/or derived attributes in an 
 * <code>InspLine</code> (formal or logical inconsistency of <code>InspLine</code>-s). 
 * Also holds the context of 
 * the {@link com.cyteto.status.data.inspection.InspHeader InspHeader} this <code>Line</code> 
 * belongs to.
 * </p>
 *
 */
public class LineConflict extends Conflict
{
	/* Log */
	private static final Log log = LogFactory.getLog (LineConflict.class);
	
	/**
	 * Keys are sorted, so they must be mutually Comparable, or putAll throws ClassCastException.
	 */
	private SortedMap lineContext = new TreeMap ();
	private SortedMap lineErrors = new TreeMap ();
	private SortedSet lineObmissions = new TreeSet ();
	
	
	
	/**
	 * 
	 * @return
	 * 		an unmodifiable, <code>SortedMap</code>-view
	 * 		on the internal map. Values must be {@link java.lang.Comparable Comparable}
	 */
	public SortedMap getLineContext ()
	{
		return Collections.unmodifiableSortedMap (lineContext);
	}

	/**
	 * 
	 * @return
	 * 		an unmodifiable, <code>SortedMap</code>-view
	 * 		on the internal map. Values must be {@link java.lang.Comparable Comparable}
	 */
	public SortedMap getLineErrors ()
	{
		return Collections.unmodifiableSortedMap (this.lineErrors);
	}

	/**
	 * 
	 * @return
	 * 		an unmodifiable, <code>SortedSet</code>-view
	 * 		on the internal set
	 */
	public SortedSet getLineObmissions ()
	{
		return Collections.unmodifiableSortedSet (this.lineObmissions);
	}

	
	/**
	 * 
	 * @param obmissions
	 * 		a collection of (<code>LogField</code>-) obmissions 
	 * @throws IllegalArgumentException
	 * 		<p>if the argument is null</p>
	 */
	public void setLineObmissions (Collection obmissions)
	{
		// The argument is checked before clear, so a rejected call keeps the previous obmissions.
		if (obmissions == null)
		{
			log.fatal ("setLineObmissions: null argument");
			throw new IllegalArgumentException ("null argument");
		}
		
		this.lineObmissions.clear ();
		this.lineObmissions.addAll (obmissions);
	}
	

	/**
	 * 
	 * @param context
	 * 		a map of &lt;<code>Comparable</code>&gt; values
	 * 		to &lt;<code>LogField</code>&gt; keys
	 * @throws IllegalArgumentException
	 * 		<p>if the argument is null</p>
	 */
	public void setLineContext (Map context)
	{
		if (context == null)
		{
			log.fatal ("setLineContext: null argument");
			throw new IllegalArgumentException ("null argument");
		}
		
		this.lineContext.clear ();
		this.lineContext.putAll (context);
	}
	

	/**
	 * 
	 * @param errors
	 * 		a map of &lt;<code>LogField</code>&gt; 
	 * 		to &lt;<code>String</code>&gt; pairs
	 * @throws IllegalArgumentException
	 * 		<p>if the argument is null</p>
	 */
	public void setLineErrors (Map errors)
	{
		// Unlike setHeaderErrors, null values inside the map are accepted here; only a null map is
		// rejected.
		if (errors == null)
		{
			log.fatal ("setLineErrors: null argument");
			throw new IllegalArgumentException ("null argument");
		}

		// The contents are replaced and copied; later changes to the argument have no effect here.
		this.lineErrors.clear ();
		this.lineErrors.putAll (errors);
	}


	public int hashCode ()
	{
		// Extends the header-level hash with the line context and errors; lineObmissions do not
		// contribute.
		return super.hashCode () ^ lineContext.hashCode () ^ lineErrors.hashCode ();
	}


	public boolean equals (Object obj)
	{
		// The header-level checks run first; then the line context and errors must match exactly.
		// lineObmissions are not compared, and neither is the explanation.
		boolean eq = obj instanceof LineConflict && super.equals (obj); 

		if (eq)
		{
			LineConflict b = (LineConflict) obj;
			eq = lineContext.equals (b.lineContext) && lineErrors.equals (b.lineErrors);
		}

		return eq;
	}

}
