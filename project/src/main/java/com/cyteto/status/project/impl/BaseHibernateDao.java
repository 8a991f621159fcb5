package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.ProjectStorageException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for Hibernate DAOs.
 */
abstract class BaseHibernateDao {
    
    private static final Log _log = LogFactory.getLog( BaseHibernateDao.class );
    
    
    private SessionProvider _sessionProvider;
    
    
    private List victims = new ArrayList();
    
    
    /**
     * Constructor to initialize a DAO to work with a specific session provider.
     * @param sessionProvider A session provider.
     * @throws java.lang.IllegalArgumentException
     *         when the session provider is null.
     */
    BaseHibernateDao( SessionProvider sessionProvider ) {
        
        // The provider is rejected here, so later methods use it without further checks.
        if (sessionProvider == null) {
            _log.trace( "<init>: null session provider" );
            throw new IllegalArgumentException( "null session provider" );
        }
        _sessionProvider = sessionProvider;
    }

    
    /**
     * @throws com.cyteto.status.project.ProjectStorageException
     */
    public void flush() throws ProjectStorageException {
        
        _log.trace( "flush: enter" );
        
        Session s = null;
        try {
            s = _sessionProvider.getSession();
            s.flush();
        }
        catch (HibernateException ex) {

            _log.error( "error while flushing session", ex );
            throw new ProjectStorageException( "error while acquiring session", ex );
        }
        finally {
            // The session goes back to the provider whether or not flush succeeds. A failure is
            // wrapped in ProjectStorageException.
            if (s != null) returnSession( s );
        }

        _log.trace( "flush: exit" );
    }
    
    
    /**
     * Return the session provider, as set using the constructor argument.
     * @return A session provider.
     */
    SessionProvider getSessionProvider() {
        return _sessionProvider;
    }
    
    
    /**
     * Convenience method for retriving a session from the provider.
     * @return A session.
     * @throws com.cyteto.status.project.ProjectStorageException
     */
    Session obtainSession()
    throws ProjectStorageException {
        
        try {
            return _sessionProvider.getSession();
        }
        catch (HibernateException ex) {
            
            _log.error( "error while retrieving session", ex );
            throw new ProjectStorageException( "error while acquiring session", ex );
        }
    }
    
    
    /**
     * Convenience method for returning a session to the provider.
     * @param session A session.
     * @throws com.cyteto.status.project.ProjectStorageException
     */
    void returnSession( Session session )
      throws ProjectStorageException {
        
        try {
            // Any HibernateException from the provider surfaces as ProjectStorageException.
            getSessionProvider().returnSession( session );
        }
        catch (HibernateException ex) {
            
            _log.error( "error while returning session", ex );
            throw new ProjectStorageException( ex );
        }
    }
    
    
    /**
     * Convenience method for executing a simple query.
     * @param queryName Name of the named query to execute.
     * @param parameters Query parameters as a map. Guys, try not to use 
     *        SQL injectables.
     * @return The query result.
     * @throws ProjectStorageException 
     */
    Collection doQuery( String queryName, Map parameters )
      throws ProjectStorageException {

        Session session = null;
        try {

            session = obtainSession();

            Query query = session.getNamedQuery( queryName );

            // parameters must not be null, and every key is cast to String, so a non-String key
            // throws ClassCastException. An empty map runs the query with no bindings.
            Iterator iter = parameters.keySet().iterator();
            while (iter.hasNext()) {

                String param = (String)iter.next();
                query.setParameter( param, parameters.get( param ) );
            }

            // The result is read before the session is returned. A failing query still returns
            // the session and is rethrown as ProjectStorageException.
            return query.list();

        }
        catch (HibernateException ex) {

            _log.error( "error performing query", ex );
            throw new ProjectStorageException( ex );
        }
        finally {

            if (session != null) returnSession( session );
        }
    }
    
}
