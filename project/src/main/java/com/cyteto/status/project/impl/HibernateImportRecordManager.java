/*
 * Creates, loads and counts import records of a project, and flags records that conflict data
 * refers to. Its session provider and auth context come from the project manager passed to the
 * constructor, and the three count methods share performCount, which runs a named query with the
 * project ID and the context's status group. Creation saves the record and adds it to the
 * project's loaded collection; removeFor clears that collection. denormalizeForProject runs one
 * SQL update over the session's JDBC connection instead of a Hibernate query. Every database
 * method returns its session in a finally block and rethrows failures as ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.ImportRecordManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.ImportRecord;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Project;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HibernateImportRecordManager
	extends BaseHibernateDao
	implements ImportRecordManager {
	
	private static final Log log =
		LogFactory.getLog( HibernateImportRecordManager.class );
	private ProjectAuthContext authContext;
	private Set victims = new HashSet();
	                                     
	/**
	 * Taking the project manager's session provider and auth context means the counts run under
	 * that manager's status group.
	 */
	HibernateImportRecordManager( HibernateProjectManager pm ) {
		
		super( pm.getSessionProvider() );
		this.authContext = pm.getAuthContext();
		
	}

	public ImportRecord createImportRecord(
				Project project,
				ImportRecordType t ) throws ProjectException {
	
		// instanceof is false for null, so this one check rejects both a missing project and any
		// Project that is not a ProjectData.
		if( ! ( project instanceof ProjectData ) ) {
			
			log.fatal( "createImportRecord: null or stale data" );
			throw new IllegalArgumentException(
					"null or stale data" );
			
		}

		if( ! ( t instanceof ImportRecordTypeData ) ) {
			
			log.fatal( "createImportRecord: null or stale type" );
			throw new IllegalArgumentException(
					"null or stale type" );
			
		}
		
		Session s = null;
		try {
			
			ProjectData p = (ProjectData)project;
			s = obtainSession();
			ImportRecordData r =
				new ImportRecordData( p, t );
			// Saving first means a failed save throws before the record reaches the project's
			// collection.
			s.save( r );
			p.getImportRecords().add( r );	
			return r;
			
		}
		catch( HibernateException e ) {
			
			log.error( "createImportRecord: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {

			if( s != null ) returnSession( s );

		}
		
	}
	
	public ImportRecord findImportRecord(
						Integer id ) throws ProjectException {
		
		if( id == null ) {
			
			log.fatal( "findImportRecord: null ID" );
			throw new IllegalArgumentException(
					"null ID" );
			
		}
		
		Session s = null;
		try {
			
			log.trace( "findImportRecord: enter" );
            s = obtainSession();
            // Loads by the primary key of ImportRecordData and returns the result as the
            // ImportRecord interface the caller sees.
            ImportRecord r =
            	(ImportRecord)s.load(
            		ImportRecordData.class,
                    id );
            log.trace( "findImportRecord: exit" );
            return r;
            
		}
		catch( HibernateException e ) {
			
			log.error( "findImportRecord: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {

			if( s != null ) returnSession( s );

		}
			
	}

	public void removeFor( Project project ) {
		
		if( ! ( project instanceof ProjectData ) ) {
			
			log.fatal(
				"removeForProject: null or stale project" );
			// Unlike the create methods, a bad project here is reported as IllegalStateException.
			throw new IllegalStateException(
					"null or stale project" );
			
		}
	
		ProjectData p = (ProjectData)project;
		p.getImportRecords().clear();
		
	}
	
	public int countAllSewerBaseRecords( Integer projectId )
			throws ProjectException {
		
		log.trace( "countAllSewerBaseRecords: enter" );
		
		if( projectId == null ) {
			
			log.fatal(
				"countAllSewerBaseRecords: null project ID" );
			throw new IllegalArgumentException(
					"null project ID" );
			
		}
		
		// The three counts differ only in the named query, and each checks the ID before
		// performCount, so no session is opened for a null ID.
		int n = performCount(
					projectId, "totalSewerBaseRecordCount" );
		log.trace( "countAllSewerBaseRecords: exit" );
		return n;
		
	}
	
	public int countAllSewerInspRecords( Integer projectId )
	throws ProjectException {
	
		log.trace( "countAllSewerInspRecords: enter" );
		
		if( projectId == null ) {
			
			log.fatal(
				"countAllSewerRecords: null project ID" );
			throw new IllegalArgumentException(
					"null project ID" );
			
		}
		
		int n = performCount(
					projectId, "totalSewerInspRecordCount" );
		log.trace( "countAllSewerInspRecords: exit" );
		return n;
		
	}
	
	public int countInvalidSewerInspRecords(
			final Integer projectId )
			throws ProjectException {
		
		if( projectId == null ) {
			
			log.fatal(
				"countInvalidSewerRecords: null project ID" );
			throw new IllegalArgumentException(
					"null project ID" );
			
		}

		log.trace( "countInvalidSewerInspRecords: enter" );
		int n = performCount(
					projectId, "invalSewerInspRecordCount" );
		log.trace( "countInvalidSewerInspRecords: exit" );
		return n;
		
	}
	
	public void denormalizeForProject(
					final Integer projectId )
					throws ProjectException {
		
		if( projectId == null ) {
			
			log.fatal(
				"denormalizeForProject: null project ID" );
			throw new IllegalArgumentException(
					"null project ID" );
			
		}

		Session s = null;
		try {

			log.trace(
				"denormalizeForProject: enter" );
			s = obtainSession();
			// The update runs on the JDBC connection behind the session, so record objects already
			// loaded through Hibernate do not see the new invalid value.
			Connection conn = s.connection();
			// marks records of the project invalid when a conflict
			// value refers to one of their record type's properties
			PreparedStatement p =
				conn.prepareStatement(
					"update importrec set invalid = ?" +
					"\t\t\twhere projectid = ? and exists (" +
					"\t\t\t   select 1" +
					"\t\t\t\t\t\t   from imprectyp t" +
					"\t\t\t\t\t\t      join imprectyp_propnms tn on" +
					"\t\t\t        t.imprectypid = tn.imprectypid" +
					"\t\t\t      left join imprecinsp r_i on " +
					"\t\t\t        importrec.importrecid = r_i.imprecid" +
					"\t\t      left join impreclin r_l on" +
					"\t\t\t        importrec.importrecid = r_l.imprecid" +
					"\t\t      left join hdrcfl hc on" +
					"\t\t\t\t        hc.inspectionid = r_i.inspectionid" +
					"\t\t      left join lincfl_insplins l_lc on" +
					"\t\t        l_lc.insplinid = r_l.damageid" +
					"\t\t\t      left join lincfl lc on" +
					"\t\t\t\t        l_lc.lincflid = lc.lincflid" +
					"\t\t\t      left join conflict_hdrerr hc_he on" +
					"\t\t        hc_he.conflictid = hc.rawcflid" +
					"\t\t\t      left join conflict_hdrobm hc_ho on" +
					"\t\t        hc_ho.conflictid = hc.rawcflid" +
					"\t\t\t      left join conflict_linerr lc_le on" +
					"\t\t        lc_le.conflictid = lc.rawcflid" +
					"\t\t\t      left join conflict_linobm lc_lo on" +
					"\t\t        lc_lo.conflictid = lc.rawcflid" +
					"\t\t\t      left join value he on" +
					"\t\t\t\t        he.valueid = hc_he.valueid and" +
					"\t\t\t          he.keystring = tn.propnm" +
					"\t\t\t      left join value ho on" +
					"\t\t\t\t        ho.valueid = hc_ho.valueid and" +
					"\t\t\t          ho.keystring = tn.propnm" +
					"\t\t\t      left join value le on" +
					"\t\t\t\t        le.valueid = lc_le.valueid and" +
					"\t\t\t          le.keystring = tn.propnm" +
					"\t\t\t      left join value lo on" +
					"\t\t\t\t        lo.valueid = lc_lo.valueid and" +
					"\t\t\t          lo.keystring = tn.propnm" +
					"\t\t\t   where t.imprectypid = importrec.imprectypid and" +
					"           (he.valueid is not null or" +
					"\t\t\t       ho.valueid is not null or" +
					"\t\t\t       le.valueid is not null or" +
					"\t\t\t       lo.valueid is not null)" +
					"\t\t\t\t)" +
					"\t\t\t\t\t\t\t" );
			try {
				
				// Parameter 1 is the value written to invalid and 2 is the project; only true is
				// ever written, so records already flagged stay flagged and records with no match
				// are left as they are.
				p.setBoolean( 1, true );
				p.setInt( 2, projectId.intValue() );
				p.executeUpdate();
				
			}
			finally {
				
				// The inner finally releases the statement even when executeUpdate throws, before
				// the outer handlers wrap the SQLException.
				p.close();
				
			}
			log.trace(
				"denormalizeForProject: exit" );
			
		} catch (SQLException e) {
			
			// JDBC errors and Hibernate errors are both wrapped in the same
			// ProjectStorageException, so callers need not tell them apart.
			log.error( "denormalizeForProject: ", e );
			throw new ProjectStorageException( e );
			
		} catch (HibernateException e) {
			
			log.error( "denormalizeForProject: ", e );
			throw new ProjectStorageException( e );
			
		} finally {

			if( s != null ) returnSession( s );

		}
		
	}

	/**
	 * Runs the named query with the project ID as "prid" and the auth context's status group as
	 * "group", then reads the first row of the result as a Number. Each named query must therefore
	 * declare both parameters and return its count as the first row.
	 */
	private int performCount( final Integer projectId,
			String queryName ) throws ProjectStorageException {
		
		Session s = null;
		try {
			
			s = obtainSession();
			
			Query q =
				s.getNamedQuery( queryName );
			q.setParameter( "prid", projectId );
			q.setParameter(
					"group", authContext.getStatusGroup() );
			// Casting to Number rather than one numeric type lets the same code read the count
			// whatever numeric type the query yields.
			Number n = (Number)q.list().get( 0 );
			return n.intValue();
			
		}
		catch( HibernateException e ) {
			
			log.error( "performCount: ", e );
			throw new ProjectStorageException( e );
			
		}
		finally {

			if( s != null ) returnSession( s );

		}
	
	}
	
}
