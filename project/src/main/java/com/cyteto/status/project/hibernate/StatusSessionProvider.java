/*
 * Implements SessionProvider by opening Hibernate sessions on a connection the caller supplies
 * instead of one the factory picks. setConnection must run before getSession, which otherwise
 * throws IllegalStateException. One session is opened lazily, cached and handed out again on every
 * later getSession until resetSession or stop closes it and clears the field. returnSession does
 * nothing, so callers keep sharing the cached session, while returnCloseSession and rollback throw
 * UnsupportedOperationException.
 */
package com.cyteto.status.project.hibernate;

import com.cyteto.pico.hibernate.SessionProvider;

import java.sql.Connection;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A <em>session provider</em> which expects the client code to provide
 * a specific DB connection.
 */
public class StatusSessionProvider implements SessionProvider {
    
    private static final Log log
      = LogFactory.getLog( StatusSessionProvider.class );
    
    private SessionFactory factory;
    private Session session;
    private Connection connection;

    
    /**
     * Create a new session provider.
     * @param fact The session factory.
     * @throws java.lang.IllegalArgumentException null arg
     */
    public StatusSessionProvider( SessionFactory fact ) {
	
	if (fact == null) {
	    log.fatal( "<init>: null factory" );
	    throw new IllegalArgumentException( "null factory" );
	}
	factory = fact;
    }
    

    /**
     * Set the database connection to use.
     * @param conn The connection.
     * @throws java.lang.IllegalArgumentException null arg
     */
    public void setConnection( Connection conn ) {
	
	if (conn == null) {
	    log.fatal( "setConnection: null connection" );
	    throw new IllegalArgumentException( "null connection" );
	}
	connection = conn;
    }
    

    /**
     * Opens the session only on the first call after a reset. Later calls return the cached
     * session even if setConnection has since supplied a different connection.
     */
    public Session getSession() throws HibernateException {
	
	if (connection == null) {
	    log.fatal( "getSession: connection not set" );
	    throw new IllegalStateException( "connection not set" );
	}
	
	if (session == null) {
	    session = factory.openSession( connection );
	}
	return session;
    }


    /**
     * Left empty so a handed-back session stays open and cached for the next getSession.
     */
    public void returnSession( Session sess ) throws HibernateException {
    }


    public void returnCloseSession( Session session ) {
	throw new UnsupportedOperationException();
    }


    /**
     * The finally clears the field even when close fails, so the next getSession opens a fresh
     * session. A close error is logged, not thrown.
     */
    public void resetSession() {
	if (session != null) {
	    try {
		log.trace( "resetSession.close: enter" );
		session.close();
		log.trace( "resetSession.close: exit" );
	    }
	    catch (HibernateException e) {
		log.error( "returnCloseSession: ", e );
	    }
	    finally {
		session = null;
	    }
	}
    }

    
    public void rollback() throws HibernateException {
	throw new UnsupportedOperationException();
    }


    public void start() {
	log.trace( "start: " );
    }


    /**
     * Flush and close each catch their own HibernateException, so a failed flush still leads to a
     * close. Both errors are logged rather than thrown.
     */
    public void stop() {
	log.trace( "stop: enter" );
	if (session != null) {
	    try {
		if (session != null) {
		    session.flush();
		}
	    }
	    catch (HibernateException e) {
		log.error( "stop: ", e );
	    }
	    try {
		session.close();
	    }
	    catch (HibernateException e) {
		log.error( "stop: ", e );
	    }
	    session = null;
	}
	log.trace( "stop: exit" );
    }

}
