package com.cyteto.status.format;

import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.inspection.InspHeader;

import java.util.Set;

/**
 * Cross-validation information in an {@link com.cyteto.status.data.inspection.HeaderDump HeaderDump}. 
 * Reports combinations of {@link com.cyteto.status.data.inspection.InspHeader Header}-s where 
 * {@link com.cyteto.status.data.base.SewerGuid Id}-s are common, but the first validation 
 * fails or any of the properties in {@link com.cyteto.status.data.base.SewerGuid Id} or 
 * {@link com.cyteto.status.data.base.SewerProperty SewerBaseDesc} is conflicting
 * <p>
 * Obmissions: normally result in invalid <code>Header</code>
 * Conflicts: result in an invalid <code>Header</code> if 
 * any {@link com.cyteto.status.data.logic.LogAttr LogAttr} is requested
 * that does not comply with a {@link com.cyteto.status.data.base.SewerProperty SewerBaseProperty}
 * 
 * </p>
 *
 */
public interface HeaderCrossValResult
{
	/**
	 * 
	 * @return
	 * 		the invalid <code>Header</code>-s
	 */
	public Set getInvalidHeaders ();
	
	/**
	 * 
	 * @return
	 * 		the first plane of obmissions: <code>Header</code>-s where an obmission is
	 * 		led back to a <code>SewerBaseProperty</code> that does not occur 
	 * 		in any other <code>Header</code>. 
	 * 		Normally results in an invalid <code>Header</code>
	 */
	public Set getObmissionHeaders ();
	
	/**
	 * 
	 * @param header
	 * 		any <code>InspHeader</code>
	 * @return
	 * 		the set of {@link com.cyteto.status.data.base.SewerProperty SewerProperty}-s
	 * 		conflicting with the given <code>Header</code> or <code>null</code>
	 * 		if the given <code>Header</code> does not appear 
	 * 		in any conflict
	 */
	public Set conflictsOf (InspHeader header);
	
	
	/**
	 * 
	 * @return
	 * 		the set of inferred properties, obtained by {@link com.cyteto.status.data.inspection.InspHeader Header}
	 * 		comparison. Members in every {@link com.cyteto.status.data.base.SewerBaseDesc SewerBaseDesc} 
	 * 		owning the same {@link com.cyteto.status.data.base.SewerProperty SewerBaseProperty} 
	 */
	public Set getInferredBaseProperties ();
	
	
	/**
	 * 
	 * @param property
	 * 		the underlying <code>SewerBaseProperty</code>
	 * @return
	 * 		the inferred value of the given <code>SewerProperty</code> or <code>null</code>
	 * 		if the given property is not in the set <p>
	 * 		<code>getInferredBaseProperties ()</code>
	 */
	public Object inferredValueOf (SewerProperty property);
}
