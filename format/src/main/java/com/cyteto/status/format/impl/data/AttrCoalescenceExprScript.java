package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.logic.LogAttr;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** An expression that is a coalesce of attributes of one
* inspection header. All actual attribute values have to be
* the same or nil. If any two actual attribute values
* are different, or no attribute values are found at all,
* this will result in a nil value.
*/
class AttrCoalescenceExprScript
		implements AttrExprScript
{

	private static final Log log = LogFactory.getLog( AttrCoalescenceExprScript.class );
	
	

	private Datatype type;
	/**
	 * Holds LogAttr elements; each resolved value must be Comparable, or the cast in apply fails.
	 */
	private List sourceAttrs;



		
		
	/** Creates a new instance for the given (return) type and
	* list of attribute sources.
	*/
	AttrCoalescenceExprScript( Datatype type, List sourceAttrs ) {
		
		this.type = type;
		this.sourceAttrs = sourceAttrs;
		
	}
	
	

	public Datatype getType() {
		return type;
	}



	public Object apply( InspHeader h ) {
		
		// A null header is logged and rejected rather than yielding nil.
		if ( h == null ) {
			log.fatal( "apply: null inspection header" );
			throw new IllegalArgumentException( "null inspection header" );
		}

		boolean fail = false;
		Comparable v = null;
		Iterator i = sourceAttrs.iterator();
		// Stops at the first conflict; null values are skipped and never count as a conflict.
		while ( ! fail && i.hasNext() ) {
			LogAttr a = (LogAttr)i.next();
			Comparable w = (Comparable)h.getValue( a );
			if ( v == null ) {
				v = w;
			} else {
				// For values 5, null, 5 the result is 5; for 5, 6 it is nil. Values must be
				// mutually comparable.
				if ( w != null ) fail = ( v.compareTo( w ) != 0 );
			}
		}
		if ( fail ) v = null;

		return v;
		
	}


}
