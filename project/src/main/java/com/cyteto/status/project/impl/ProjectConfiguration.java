/*
 * Builds a Hibernate configuration in a single constructor call. It loads a properties file from
 * the thread's context class loader and adds those properties. It then registers each persistent
 * class of this package so that Hibernate loads its mapping. Loading or mapping failures surface
 * as IOException or HibernateException from the constructor.
 */
package com.cyteto.status.project.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectConfiguration extends Configuration {
	
	private final static Log	
	_log = LogFactory.getLog( ProjectConfiguration.class );
	
	
	
	public	ProjectConfiguration( String propertiesPath ) throws HibernateException,
		IOException
	{
		if( _log.isDebugEnabled() ) {
			_log.debug( "configuring from properties: " + propertiesPath );
		}
		
		Properties	props = new Properties();
		
		// Resolves the path as a classpath resource, not a file path. If the resource is missing
		// the stream is null and props.load throws, while the finally block skips the close.
		InputStream	in = Thread.currentThread().getContextClassLoader().
			getResourceAsStream(propertiesPath);
		try {
			props.load( in );
		}
		finally {
			if( in != null ) {
				in.close();
			}
		}
			
		this.addProperties( props );
		
		// addClass looks up the mapping resource named after each class, so every entity here
		// needs a matching mapping beside it. A missing mapping raises HibernateException.
		addClass( ConflictRecord.class );
		addClass( CorrMappingData.class );
		addClass( DamageData.class );
		addClass( DataStoreData.class );
		addClass( ExtendedDamageData.class );
		addClass( FixtureData.class );
		addClass( HeaderConflictData.class );
		addClass( ImportErrorData.class );
		addClass( ImportInfoData.class );
		addClass( ImportObjectInfoData.class );
		addClass( ImportRecordData.class );
		addClass( ImportRecordTypeData.class );
		addClass( InspAreaData.class );
		addClass( InspLineCorrData.class );
		addClass( InspectionData.class );
		addClass( LineConflictData.class );
		addClass( LineConflictGroupData.class );
		addClass( ProjectChangeData.class );
		addClass( ProjectData.class );
		addClass( ProjectMonitorData.class );
		addClass( ValueShadow.class );
		
		if( _log.isDebugEnabled() ) {
			_log.debug( "done." );
		}
	}

}
