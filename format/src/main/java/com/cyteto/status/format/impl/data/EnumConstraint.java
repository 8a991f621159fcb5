package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** A constraint enforcing the attribute to return
* a value matching one from a given set of enum
* values, AND also a value from the enumeration itself.
*/
class EnumConstraint
		implements Constraint
{

	private static final Log log = LogFactory.getLog( EnumConstraint.class );
	
	

	private EnumerationScript script;
	private EnumeratorScript match;
	private String resolvedText;
		
		
	
	/** Creates a new instance for the given enum script.
	*/
	EnumConstraint( EnumerationScript script ) {
		this.script = script;
	}
	
	

	public Datatype getType() {
		return script.getType();
	}



	public String getResolvedText() {
		return resolvedText;
	}



	public boolean appliesTo( Object v ) {
		// Only match is reset per call. resolvedText keeps the previous call's text when v is null
		// or no enumerator applies.
		match = null;
		if ( v != null ) {
			EnumeratorScript n = null;
			// The first enumerator of the base enumeration that applies wins.
			Iterator i = script.getBase().getValues().iterator();
			while ( n == null && i.hasNext() ) {
				EnumeratorScript e = (EnumeratorScript)i.next();
				if ( e.applies( v ) ) n = e;
			}
			// The text is set even if the enumerator is outside this subset, in which case
			// appliesTo still returns false.
			if ( n != null ) resolvedText = n.getName();
			if ( n != null && script.getValues().contains( n ) ) match = n;
		}
		return ( match != null );
	}



	/** Gets the enumeration script.
	*/
	EnumerationScript getEnum() {
		return script;
	}
	
	
	
}
