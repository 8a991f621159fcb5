/*
 * Stores and looks up import errors for projects through Hibernate. Each method that touches the
 * database takes a session from the base class and gives it back in a finally block, logging any
 * HibernateException and rethrowing it as ProjectStorageException. Creating an error saves it and
 * also adds it to the project's loaded error collection, while removeFor only clears that
 * collection and opens no session. Listing and counting go by project ID through named queries
 * that take the ID as the parameter "prid".
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.ImportErrorManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.ImportErrorEntity;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.parser.ParseMessage;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HibernateImportErrorManager
	extends BaseHibernateDao
	implements ImportErrorManager {
	
	private static final Log log =
		LogFactory.getLog( HibernateImportErrorManager.class );
	
	HibernateImportErrorManager( SessionProvider p ) {
		
		super( p );
		
	}
	
	public ImportErrorEntity createImportErrorEntity(
				Project project,
				ParseMessage message ) throws ProjectException {
		
		// instanceof is false for null, so this one check rejects both a missing project and any
		// Project that is not a ProjectData.
		if( ! (project instanceof ProjectData) ) {
			
			log.fatal( "createImportErrorEntity: null or stale project" );
			throw new IllegalArgumentException(
					"null or stale project" );
			
		}
		
		if( message == null ) {
			
			log.fatal( "createImportErrorEntity: null message" );
			throw new IllegalArgumentException(
					"null message" );
			
		}
		
		Session s = null;
		try {
			
			ProjectData p = (ProjectData)project;
			s = obtainSession();
			ImportErrorData e =
				new ImportErrorData( p, message );
			// The error is saved and then added to the project's collection, so the project in
			// memory sees it without a reload, and a failed save leaves it out.
			s.save( e );	
			p.getImportErrors().add( e );
			return e;
			
		}
		catch( HibernateException e ) {
			
			log.error( "createImportErrorEntity: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {
			
			// s stays null if obtainSession throws, so only a session that was actually obtained
			// is handed back.
			if( s != null ) returnSession( s );
			
		}
		
	}
	
	@SuppressWarnings( "unchecked" )
	public List findForProject(
				final Integer projectId,
				final int pageLength, final int pageIndex )
				throws ProjectException {
		
		if( projectId == null ) {
			
			log.fatal(
				"findForProject: null project ID" );
			throw new IllegalArgumentException(
					"null project ID" );
			
		}

		// A negative index is only an error when paging is on; with pageLength zero or below the
		// index is ignored and every matching row is returned.
		if( 0 < pageLength  && pageIndex < 0 ) {
			
			log.fatal(
				"findFor: page index negative" );
			throw new IllegalArgumentException(
					"page index negative" );
			
		}
				
		Session s = null;
		try {
			
			log.trace( "findForProject: enter" );
			s = obtainSession();
			Query q =
				s.getNamedQuery(
					"importErrorsForProject" );
			q.setParameter( "prid", projectId );
			if( 0 < pageLength ) {
				
				// Pages count from zero: pageLength 20 and pageIndex 2 skip 40 rows and return at
				// most rows 41 to 60.
				q.setFirstResult( pageIndex * pageLength );
				q.setMaxResults( pageLength );
				
			}
			List e = q.list();
			log.trace( "findForProject: exit" );
			return e;
			
		}
		catch( HibernateException e ) {
			
			log.error( "findForProject: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {
			
			if( s != null ) returnSession( s );
			
		}
		
	}

	public void removeFor( Project project ){
				
		if( ! ( project instanceof ProjectData ) ) {
			
			log.fatal(
				"removeFor(Project): null or stale project" );
			throw new IllegalArgumentException(
					"null or stale project" );
			
		}
		
		ProjectData p = (ProjectData)project;
		// Only the in-memory collection of the project passed in is cleared, and no session is
		// used here.
		p.getImportErrors().clear();
	
	}
	
	public int countForProject( Integer projectId )
			throws ProjectException {
	
		if( projectId == null ) {
			
			log.fatal(
				"countForProject: null project ID" );
			throw new IllegalArgumentException(
					"null project ID" );
			
		}
		
		Session s = null;
		try {
			
			log.trace( "countForProject: enter" );
			s = obtainSession();
			Query q =
				s.getNamedQuery(
					"importErrorCountForProject" );
			q.setParameter( "prid", projectId );
			// The named query must yield one numeric row; casting to Number accepts whichever
			// numeric type it returns.
			Number cnt = (Number)q.uniqueResult();
			log.trace( "countForProject: exit" );
			return cnt.intValue();
			
		}
		catch( HibernateException e ) {
			
			log.fatal( "countFor: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {
			
			if( s != null ) returnSession( s );
			
		}
		
	}	
	
}
