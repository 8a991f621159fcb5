package com.cyteto.status.format;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Discrete expression for time-related information: time period, partially overlapping
 * time ranges, evidence for unquantified temporal (pre- / post- / co-) succession or 
 * precedence, etc.
 * </p>
 * 
 * <p>
 * Always the same between line-to-line correlations and between spans. Correlated items
 * are of a sort, allowing for a mapping on the values below:
 * </p>
 * 
 * <p>
 * 	<dl>
 * <dt> UNCHANGED
 *       <dd>items with the same characteristics in substance are closer together in time 
 *       	representation than those that do not have the same characteristics or than those 
 *          that can be assumed to be broken off small pieces of the former. (Principle of 
 *          Gestalt or German <em>prägnante Form</em>)
 * </dd>
 * <dt> EVOLVED
 *        <dd>the wider the chronological interval between two events belonging to the same, total
 *          life -&gt; the more difference in substance is bound to appear (law of nature), at 
 *     				the first approximation following a process of III. order with respect to time
 * </dd>
 * <dt> NEW
 *        <dd>two successive events are in a chronological relationship = closer relationship between these 
 *            two events than with any other event not preceeding the earlier one or succeeding the later one  
 * </dd>
 * <dt> CLEARED
 *        <dd>two successive events are in a chronological relationship = closer relationship between these 
 *            two events than with any other event not preceeding the earlier one or succeeding the later one
 * </dd>
 * </dl>
 * </p>
 *
 */
public final class InspectionCorrelation extends org.apache.commons.lang.enums.Enum implements PersistentEnum
{
	/* Log */
	private static final Log log = LogFactory.getLog (InspectionCorrelation.class);

	/**
	 * Holds the constants in creation order; a constant's position here equals its index, so
	 * fromInt (toInt ()) returns the same instance.
	 */
	private static List values; 
	
	private int index;

	public static final InspectionCorrelation UNRELATED;
	public static final InspectionCorrelation UNCHANGED; 
	public static final InspectionCorrelation NEW;
	public static final InspectionCorrelation CLEARED;
    public static final InspectionCorrelation REPLACED;
	public static final InspectionCorrelation EVOLVED;

	private static int order;

	

	/**
	 * values and order must be set before the first constructor call, which adds to the list and
	 * reads the counter. The textual order of the constants fixes the stored ints: UNRELATED 0,
	 * UNCHANGED 1, NEW 2, CLEARED 3, REPLACED 4, EVOLVED 5. Inserting or reordering constants
	 * changes the meaning of values already persisted.
	 */
	static
	{
		values = new ArrayList ();
		order = 0;
		UNRELATED = new InspectionCorrelation ("unrelated");
		UNCHANGED = new InspectionCorrelation ("unchanged");
		NEW = new InspectionCorrelation ("new");
		CLEARED = new InspectionCorrelation ("cleared");
        REPLACED = new InspectionCorrelation ("replaced");
		EVOLVED = new InspectionCorrelation ("evolved");
	}
	

	private InspectionCorrelation (String name)
	{
		super (name);
		// Post-increment: the first constant gets 0, the next one 1.
		index = order++;
		values.add (this);
	}

	
	/**
	 * Inverse of toInt, used by the PersistentEnum mapping. Any index outside 0 to 5, including a
	 * negative one, ends in IllegalArgumentException.
	 */
	public static PersistentEnum fromInt (int idx)
	{
		PersistentEnum res = null;
		
		try
        {
            res = (InspectionCorrelation) values.get (idx);
        }
        catch (IndexOutOfBoundsException ioobex)
        {
            log.fatal ("fromInt: illegal index: " + idx);
            throw new IllegalArgumentException ("illegal index");
        }
		
		return res;
	}

	
	public int toInt ()
	{
		return this.index;
	}
	
}
