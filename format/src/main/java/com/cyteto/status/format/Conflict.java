package com.cyteto.status.format;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormatImplementation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contradictions in {@link com.cyteto.status.data.inspection.InspHeader InspHeader}-s
 * or {@link com.cyteto.status.data.inspection.InspLine InspLine}-s.
 *
 */
public abstract class Conflict
{
	/* Log */
	private static final Log log = LogFactory.getLog (Conflict.class);

	/**
	 * Sorted maps and sets without a comparator: keys and elements must be mutually Comparable, or
	 * putAll/addAll throws ClassCastException.
	 */
	private SortedMap headerContext = new TreeMap ();
	private SortedMap headerErrors = new TreeMap ();
	private SortedSet headerObmissions = new TreeSet ();
	private String explanation;
	/**
	 * Resolved once when the class is initialized; equals compares only this entry of
	 * headerContext.
	 */
	private final static LogField contextMark;

	static
	{
		contextMark = LogFormatImplementation.
				getInstance ()
				.getIsybauDescription ()
				.getH4Kuerzel7 ();
	}


	/**
	 * 
	 * @return
	 * 		an unmodifiable, <code>SortedMap</code>-view
	 * 		on the internal map. Values must be {@link java.lang.Comparable Comparable}
	 */
	public SortedMap getHeaderContext ()
	{
		// A live view, not a snapshot: later setter calls show through it.
		return Collections.unmodifiableSortedMap (headerContext);
	}

	/**
	 * 
	 * @return
	 * 		an unmodifiable, <code>SortedMap</code>-view
	 * 		on the internal map. Values must be {@link java.lang.Comparable Comparable}
	 */
	public SortedMap getHeaderErrors ()
	{
		return Collections.unmodifiableSortedMap (this.headerErrors);
	}

	/**
	 * 
	 * @return
	 * 		an unmodifiable, <code>SortedSet</code>-view
	 * 		on the internal set
	 */
	public SortedSet getHeaderObmissions ()
	{
		return Collections.unmodifiableSortedSet (this.headerObmissions);
	}

	/**
	 * 
	 * @return
	 * 		the explanation assigned to this conflict or <code>null</code> if
	 * 		no explanation was assigned
	 */
	public String getExplanation ()
	{
		return explanation;
	}


	/**
	 * 
	 * @param obmissions
	 * 		a collection of (<code>LogAttr</code>-) obmissions 
	 * @throws IllegalArgumentException
	 * 		<p>if the argument is null</p>
	 */
	public void setHeaderObmissions (Collection obmissions)
	{
		// The argument is checked before clear, so a rejected call leaves the previous contents in
		// place.
		if (obmissions == null)
		{
			log.fatal ("setHeaderObmissions: null argument");
			throw new IllegalArgumentException ("null argument");
		}

		// The contents are replaced, not merged, and copied, so later changes to the argument have
		// no effect here.
		this.headerObmissions.clear ();
		this.headerObmissions.addAll (obmissions);
	}


	/**
	 * 
	 * @param context
	 * 		a map of &lt;<code>Comparable</code>&gt; values
	 * 		to &lt;<code>LogAttr</code>&gt; keys
	 * @throws IllegalArgumentException
	 * 		<p>if the argument is null</p>
	 */
	public void setHeaderContext (Map context)
	{
		if (context == null)
		{
			log.fatal ("setHeaderContext: null argument");
			throw new IllegalArgumentException ("null argument");
		}

		this.headerContext.clear ();
		this.headerContext.putAll (context);
	}


	/**
	 * 
	 * @param errors
	 * 		a map of &lt;<code>LogAttr</code>&gt; 
	 * 		to &lt;<code>LogAttrValue</code>&gt; pairs
	 * @throws IllegalArgumentException
	 * 		<p>if the argument itself or any of it's values is null</p>
	 */
	public void setHeaderErrors (Map errors)
	{
		// A null map or any null value is rejected before clear, so a failing call keeps the
		// previous errors.
		if (errors == null)
		{
			log.fatal ("setHeaderErrors: null argument");
			throw new IllegalArgumentException ("null argument");
		}
		else if (new HashSet (errors.values ()).contains (null))
		{
			log.fatal ("setHeaderErrors: null attribute value");
			throw new IllegalArgumentException ("null attribute value");
		}

		this.headerErrors.clear ();
		this.headerErrors.putAll (errors);
	}


	/**
	 * 
	 * @param explanation
	 * 		any string or <code>null</code>
	 */
	public void setExplanation (String explanation)
	{
		this.explanation = explanation;
	}


	/**
	 * Built only from what equals compares besides the context mark, so equal conflicts hash alike.
	 */
	public int hashCode ()
	{
		return headerErrors.hashCode () ^ headerObmissions.hashCode ();
	}


	public boolean equals (Object obj)
	{
		// Any Conflict subclass may match; the explanation is never compared.
		boolean eq = obj instanceof Conflict;

		if (eq)
		{
			Conflict b = (Conflict) obj;
			Comparable m = (Comparable) this.headerContext.get (contextMark);
			Comparable n = (Comparable) b.headerContext.get (contextMark);
			// Two missing marks are equal, one missing mark is unequal, otherwise compareTo
			// decides, so the values need to be Comparable with each other.
			eq = (m == null) == (n == null) && (m == null || m.compareTo (n) == 0);
			eq = eq && headerErrors.equals (b.headerErrors)
					&& headerObmissions.equals (b.headerObmissions);
		}

		return eq;
	}

}
