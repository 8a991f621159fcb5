/*
 * Creates and queries the header conflict records of inspections. createHeaderConflict builds a
 * HeaderConflictData from the conflict values, saves it, and then links it to the inspection in
 * both directions. findById goes through the inherited doQuery with a parameter map and insists on
 * exactly one match. findForProject optionally pages a named query by project. countForProject
 * reads a single count value. Session methods return their session in finally and wrap
 * HibernateException in ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.project.HeaderConflictManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.Inspection;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HibernateHeaderConflictManager extends BaseHibernateDao
    implements HeaderConflictManager {
    
    private static final Log log = LogFactory.getLog( 
        HibernateHeaderConflictManager.class );
    
    /**
     * The constructor is package-private, so although the class is public, only code in this
     * package can create it.
     */
    HibernateHeaderConflictManager( SessionProvider prov ) {
        super( prov );
    }
    
    /** 
     * @see com.cyteto.status.project.HeaderConflictManager#createHeaderConflict(com.cyteto.status.project.data.Inspection, com.cyteto.status.format.HeaderConflict)
     */
    public HeaderConflictEntity createHeaderConflict( 
            Inspection insp,
            HeaderConflict values ) 
            throws ProjectException {
        
        // The instanceof test rejects both null and Inspection objects of other classes. values is
        // passed to the constructor unchecked.
        if( !(insp instanceof InspectionData) ) {
            log.fatal( "createHeaderConflict: stale inspection" );
            throw new IllegalArgumentException( 
                "stale inspection" );
        }
        
        Session s = null;
        try {
            s = obtainSession();
            HeaderConflictData c = new HeaderConflictData( values );
            // The entity is saved before it is linked to insp and added to insp's header
            // conflicts. The returned object is that saved instance.
            s.save( c );
            c.setInspection( insp );
            insp.getHeaderConflicts().add( c );
            return c;
        }
        catch( HibernateException e ) {
            log.error( "createHeaderConflict: ", e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
    
    }
    
    /** 
     * @see com.cyteto.status.project.HeaderConflictManager#findById(java.lang.Integer)
     */
    public HeaderConflictEntity findById( Integer id )
        throws ProjectException {
        
        // The map key id must match the parameter name in the named query headerById. A null id is
        // not rejected here.
        Map p = new HashMap();
        p.put( "id", id );
        
        Collection r = doQuery( "headerById", p );
        // An empty result raises ProjectStorageException rather than returning null.
        if( r.size() == 0 ) {
            if( log.isErrorEnabled() ) {
                log.error( "findById: not found: " + id );
            }
            throw new ProjectStorageException( "not found" );
        }
        if( r.size() > 1 ) {
            /* This should better not happen. Non-unique key ... */
            log.fatal( "findById: key not unique: " + id );
            throw new ProjectStorageException( "key not unique" );
        }
        
        return (HeaderConflictEntity)r.iterator().next();

    }
    
    /** 
     * @see com.cyteto.status.project.HeaderConflictManager#findForProject(java.lang.Integer, int, int)
     */
    public List findForProject( 
            Integer id, 
            int pageLength, 
            int pageIndex ) throws ProjectException {
        
        if( id == null ) {
            log.fatal( "findForProject: null project id" );
            throw new IllegalArgumentException( 
                "null project id" );
        }

        // A pageLength of zero or less turns paging off and returns every row, so a negative
        // pageIndex is rejected only when paging is on.
        if( ( 0 < pageLength ) && ( pageIndex < 0 ) ) {
            log.fatal( "findForProject: page index negative" );
            throw new IllegalArgumentException( 
                "page index negative" );
        }

        Session s = null;
        try {
            log.trace( "findForProject: enter" );
            s = obtainSession();
            Query q = s.getNamedQuery( "headerForProject" );
            q.setParameter( "projectid", id );
            if( 0 < pageLength ) {
                // Example: with pageLength 20 and pageIndex 2, rows start at offset 40 and at most
                // 20 are returned, which are rows 41 to 60. The product is int arithmetic, so it
                // must stay within int range.
                q.setFirstResult( pageIndex * pageLength );
                q.setMaxResults( pageLength );
            }
            List c = q.list();
            log.trace( "findForProject: exit" );
            return c;
        } catch( HibernateException e ) {
            log.error( "findForProject: ", e );
            throw new ProjectStorageException( e );
        } finally {
            if( s != null ) returnSession( s );
        }
    
    }
    
    /** 
     * @see com.cyteto.status.project.HeaderConflictManager#countForProject(java.lang.Integer)
     */
    public int countForProject( Integer projectId ) throws ProjectException {

        if( projectId == null ) {
            log.fatal( "countForProject: null project ID" );
            throw new IllegalArgumentException( 
                "null project ID" );
        }
        
        Session s = null;
        try {
            log.trace( "countForProject: enter" );
            s = obtainSession();
            Query q = s.getNamedQuery( "countHdrCflForProject" );
            q.setParameter( "prid", projectId );
            // The cast is to Number, so any numeric type the count query returns is accepted.
            // intValue narrows it to int.
            Number cnt = (Number)q.uniqueResult();
            log.trace( "countForProject: exit" );
            return cnt.intValue();
        }
        catch( HibernateException e ) {
            // Storage failures in counting are logged at fatal level and then wrapped like the
            // others.
            log.fatal( "countFor: ", e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
        
    }
    
}
