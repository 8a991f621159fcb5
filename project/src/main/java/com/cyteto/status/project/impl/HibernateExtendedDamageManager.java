/*
 * Creates, loads and lists extended damage records. createExtendedDamage builds an
 * ExtendedDamageData for a DamageData, adds it to that damage's in-memory collection and saves it.
 * findById loads one record by ID. findForInspection runs a named query filtered by inspection ID
 * and by the status group from the auth context. Every method borrows a session from the provider,
 * returns it in finally, and wraps HibernateException in ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.ExtendedDamageManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ExtendedDamageEntity;

import java.math.BigDecimal;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HibernateExtendedDamageManager
    extends BaseHibernateDao
    implements ExtendedDamageManager {
    
    private static final Log log = LogFactory.getLog(
        HibernateExtendedDamageManager.class );
    
    /**
     * Supplied at construction. Its status group limits which records findForInspection returns.
     */
    private ProjectAuthContext authContext;
    
    HibernateExtendedDamageManager( 
            SessionProvider prov,
            ProjectAuthContext ac ) {
        super( prov );
        this.authContext = ac;
    }
    
    /** 
     * @see com.cyteto.status.project.ExtendedDamageManager#createExtendedDamage(com.cyteto.status.project.data.Damage, int, java.math.BigDecimal, java.math.BigDecimal)
     */
    public ExtendedDamageEntity createExtendedDamage( 
            Damage line, 
            int index, 
            BigDecimal start, 
            BigDecimal end ) throws ProjectException {
        
        // The instanceof test rejects both null and Damage objects that are not DamageData. start
        // and end must be non-null. Neither index nor the order of start and end is checked.
        if( !(line instanceof DamageData) ||
            ( start == null ) || ( end == null ) ) {
            log.fatal( "<init>: null or stale arguments" );
            throw new IllegalArgumentException( 
                "null or stale arguments" );
        }
        
        Session s = null;
        try {
            DamageData l = (DamageData)line;
            ExtendedDamageData d = new ExtendedDamageData( 
                l, index, start, end );
            // The in-memory collection changes before any session is opened. If obtainSession or
            // save throws, d stays in l's collection.
            l.getExtendedDamages().add( d );
            s = obtainSession();
            // The returned object is the same instance that was just saved, not a freshly loaded
            // copy.
            s.save( d );
            return d;
        }
        catch( HibernateException e ) {
            log.error( "createExtendedDamage: ", e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
        
    }
    
    /** 
     * @see com.cyteto.status.project.ExtendedDamageManager#findById(java.lang.Integer)
     */
    public ExtendedDamageEntity findById( Integer id ) 
        throws ProjectException {
        
        Session s = null;
        try {
            s = obtainSession();
            // When no row exists for the ID, the HibernateException that load raises is wrapped as
            // ProjectStorageException.
            return (ExtendedDamageEntity)s
                .load( ExtendedDamageData.class, id );
        }
        catch( HibernateException e ) {
            log.error( "findById: ", e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
    
    }
    
    /**
     * This method retrieves all ExtendedDamageData objects for a given
     * SewerInspectionData objectt.
     * 
     * @param inspId the SewerInspectionData entity ID
     * @throws ProjectStorageException if data access failed
     */
    public List findForInspection( Integer inspId ) 
        throws ProjectStorageException {
        
        if( inspId == null ) {
            log.fatal( "findForInspection: null inspection ID" );
            throw new IllegalArgumentException( 
                "null inspection ID" );
        }
        
        Session s = null;
        try {
            log.trace( "findForInspection: enter" );
            s = obtainSession();
            // The named query must declare the parameters group and insp. The list is returned
            // exactly as Hibernate produces it.
            Query q = s.getNamedQuery( "extDamageForInsp" );
            q.setParameter( "group", authContext.getStatusGroup() );
            q.setParameter( "insp", inspId );
            List d = q.list();
            log.trace( "findForInspection: exit" );
            return d;
        }
        catch( HibernateException e ) {
            log.error( "findForInspection: ", e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
    
    }
    
}
