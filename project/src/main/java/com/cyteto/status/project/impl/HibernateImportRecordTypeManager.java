/*
 * Creates, finds and detaches import record types of a project through Hibernate. Creation builds
 * the type, sets its project and name, saves it in a session from the base class and adds it to
 * the project's loaded collection; removeFor only clears that collection. Lookup loads by primary
 * key, and Hibernate failures are logged and rethrown as ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.ImportRecordTypeManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Project;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HibernateImportRecordTypeManager
	extends BaseHibernateDao
	implements ImportRecordTypeManager {
	
	private static final Log log =
		LogFactory.getLog( HibernateImportRecordTypeManager.class );
	private ProjectAuthContext authContext;
	
	HibernateImportRecordTypeManager(
				SessionProvider prov,
				ProjectAuthContext ac ) {
		
		super( prov );
		this.authContext = ac;
		
	}
	
	public ImportRecordType createImportRecordType(
				Project project,
				String name ) throws ProjectStorageException {
		
		// instanceof also rejects null, so callers get IllegalArgumentException for a missing
		// project as well as for one that is not a ProjectData.
		if( ! ( project instanceof ProjectData ) ) {
			
			log.fatal(
				"createImportRecordType: null or stale project" );
			throw new IllegalArgumentException(
					"null or stale project" );
			
		}

		// Only null is refused; an empty name passes and is saved as given.
		if( name == null ) {
			
			log.fatal(
				"createImportRecordType: null name" );
			throw new IllegalArgumentException(
					"null name" );
			
		}

		Session s = null;
		try {
			
			ProjectData p = (ProjectData)project;
			s = obtainSession();
			ImportRecordTypeData t =
				new ImportRecordTypeData();
			// Project and name are set before save so the stored row carries both, and the type
			// joins the project's collection only after the save succeeds.
			t.setProject( project );
			t.setName( name );
			s.save( t );
			p.getImportRecordTypes().add( t );	
			return t;
			
		}
		catch( HibernateException e ) {
			
			log.error( "createImportRecordType: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {

			if( s != null ) returnSession( s );

		}
		
	}

	
	public void removeFor( Project project ) {
		
		if( ! ( project instanceof ProjectData ) ) {
			
			log.fatal(
				"removeFor(Project): null or stale project" );
			throw new IllegalArgumentException(
					"null or stale project" );
			
		}
		
		ProjectData p = (ProjectData)project;
		p.getImportRecordTypes().clear();
		
	}
	
	public ImportRecordType findImportRecordType(
						Integer id ) throws ProjectException {
		
		if( id == null ) {
			
			log.fatal( "findImportRecordType: null ID" );
			throw new IllegalArgumentException(
					"null ID" );
			
		}
		
		Session s = null;
		try {
			
			log.trace( "findImportRecordType: enter" );
            s = obtainSession();
            // Loads by the primary key of ImportRecordTypeData and returns it as the
            // ImportRecordType interface.
            ImportRecordType t =
            	(ImportRecordType)s.load(
            		ImportRecordTypeData.class,
                                     id );
            log.trace( "findImportRecordType: exit" );
            return t;
            
		}
		catch( HibernateException e ) {
			
			log.error( "findImportRecordType: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {

			// s is null when obtainSession throws, so only a session that was actually obtained is
			// handed back.
			if( s != null ) returnSession( s );

		}

		
	}

}
