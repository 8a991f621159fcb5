/*
 * Gives a manhole's typed property values by converting the raw strings held in its inherited
 * parameter map. A static initializer runs once when the class loads and builds two unmodifiable
 * maps over the properties from getEnumList. One map gives each property's parameter key, which is
 * the property name. The other gives a converter chosen from the property's Fortran format.
 * getValue looks up both maps, reads the raw string under the key and returns the converter's
 * result. The manhole id is the trimmed fixture name.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.common.FortranFormat;
import com.cyteto.status.data.base.FixtureId;
import com.cyteto.status.data.base.ManholeId;
import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.util.IsybauFortranFormatMap;
import com.cyteto.status.project.util.IsybauFortranFormatMapImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ManholeData extends FixtureData implements Manhole 
{
	private static final Log	
	log = LogFactory.getLog( ManholeData.class );
	
	// Maps manhole property to parameter key
	
	
	private static Map	manholePropToKey;
	
	
	// Maps manhole property to its raw data converter
	
	private static Map	manholePropToType;
	
	// Fills the maps
	
	static {
		Map	myMap = new HashMap();
		
		Iterator	i = ManholeProperty.getEnumList().iterator();
		
		while( i.hasNext() ) {
			ManholeProperty	prop = (ManholeProperty) i.next();
			
			// Use the property name as key
			
			myMap.put( prop, prop.getName() );
		}
		
		manholePropToKey = Collections.unmodifiableMap( myMap );
		
		myMap = new HashMap();
		
		IsybauFortranFormatMap formatMap = IsybauFortranFormatMapImpl.getInstance();
		
		i = ManholeProperty.getEnumList().iterator();
		
		while( i.hasNext() ) {
			ManholeProperty	prop = (ManholeProperty) i.next();
			
			// ALPHA maps to a text converter of the format's length, INTEGER to a fixed converter
			// with precision -1, and FIXED to a fixed converter with the format's own precision.
			// Any other designator throws here, which makes loading of the class fail.
			FortranFormat	format = formatMap.getFormat( prop );
			
			DataConverter	converter;
			
			switch( format.getDesignator() ) {
				case FortranFormat.ALPHA:
					converter = new IsybauAlphaConverter( format.getLength() );
					break;
					
				case FortranFormat.INTEGER:
					converter = new IsybauFixedConverter( format.getLength(), -1 );
					break;
					
				case FortranFormat.FIXED:
					converter = new IsybauFixedConverter( format.getLength(), format.getPrecision() );
					break;
					
				default:
					log.fatal( "<clinit>: unknown format for: " + prop.getName() );
					throw new RuntimeException( "unknown format" );
			}
			
			myMap.put( prop, converter );
		}
		
		manholePropToType = Collections.unmodifiableMap( myMap );
	}
	
	public ManholeId	getManholeId() {
		// Trims the inherited name before wrapping it, so padding around the name does not end up
		// in the id; the name must not be null.
		return new ManholeId( getName().trim() );
	}
	
	public Object	getValue( ManholeProperty prop )
	{
		if( prop == null ) {
			log.fatal( "getValue: null prop" );
			throw new IllegalArgumentException( "null prop" );
		}
		
		String	key = (String) manholePropToKey.get( prop );
		
		DataConverter	converter = (DataConverter) manholePropToType.get( prop );
		
		// Both maps are filled from getEnumList, so this catches a property that was not in that
		// list when the class loaded.
		if( key == null || converter == null ) {
			log.fatal( "getValue: unrecognized property: " + prop.getName() );
			throw new RuntimeException( "unrecognized property" );
		}
				
		// Retrieve raw data
		
		String	valStr = (String) getParameters().get( key );
		
		// Convert to Java object
		
		return converter.fromRaw( valStr );
	}	
	
	/**
	 * Returns the same value as getManholeId, which builds a new id object on each call.
	 */
	public FixtureId	getFixtureId()
	{
		return getManholeId();
	}
}
