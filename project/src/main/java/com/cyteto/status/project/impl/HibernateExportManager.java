/*
 * Writes a project's records as text lines to a caller-supplied writer. Each of the three public
 * methods rejects a null project ID or writer and then passes its own named query to export.
 * export binds the project ID and the auth context's status group to that query and prints one
 * line per result row. It appends the invalid-annotation text to a line when the row's flag is
 * set, and ends every line with the bundle's separator. The writer is neither flushed nor closed
 * here, so the caller keeps ownership of it.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.ExportManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.ResourceBundle;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HibernateExportManager extends BaseHibernateDao 
    implements ExportManager {
    
    private static final Log log = LogFactory.getLog( 
        HibernateExportManager.class );
    
    /**
     * The bundle is named after this class's fully qualified name and loaded during class
     * initialisation. If the bundle or either key is missing, getBundle or getString throws
     * MissingResourceException and the class fails to initialise.
     */
    private static final ResourceBundle messages = ResourceBundle
        .getBundle( 
            HibernateExportManager.class.getName() );
    
    private static final String annotInvalid = messages.getString( 
        "annot.invalid" );
    
    /**
     * The separator comes from the bundle, not from the platform, so exported line endings are the
     * same on every host.
     */
    private static final String lineSeparator = messages.getString( 
        "lineSeparator" );
    
    /**
     * Taken from the project manager at construction. Its status group is bound to every export
     * query, so the rows that come back depend on the caller's group.
     */
    private ProjectAuthContext authContext;
    
    HibernateExportManager( HibernateProjectManager pm ) {
        super( pm.getSessionProvider() );
        authContext = pm.getAuthContext();
    }
    
    /** 
     * @see com.cyteto.status.project.ExportManager#exportIsybauProject(java.lang.Integer, java.io.PrintWriter)
     */
    public void exportIsybauProject(Integer projectId, PrintWriter dest) 
        throws ProjectException {
    
        // Null arguments are rejected with IllegalArgumentException before a session is taken, not
        // with ProjectException.
        if( projectId == null ) {
            log.fatal( "exportIsybauProject: null project id" );
            throw new IllegalArgumentException( 
                "null project id" );
        }
        
        if( dest == null ) {
            log.fatal( "exportIsybauProject: null destination" );
            throw new IllegalArgumentException( 
                "null destination" );
        }
        
        // The named query must accept the parameters prid and group, and each row must hold a
        // String in column 1 and a Boolean in column 2.
        export( "queryExport", projectId, dest );
        
    }
    
    /** 
     * @see com.cyteto.status.project.ExportManager#exportIsybauSewerInspRecords(java.lang.Integer, java.io.PrintWriter)
     */
    public void exportIsybauSewerInspRecords(Integer projectId, 
            PrintWriter dest) throws ProjectException {

        if( projectId == null ) {
            log.fatal( "exportIsybauSewerInspRecords: null project id" );
            throw new IllegalArgumentException( 
                "null project id" );
        }
        
        if( dest == null ) {
            log.fatal( "exportIsybauSewerInspRecords: null destination" );
            throw new IllegalArgumentException( 
                "null destination" );
        }
        
        // Same contract as the other exports, but over the inspection-record query.
        export( "querySewerInspExport", projectId, dest );

        
    }
    
    /** 
     * @see com.cyteto.status.project.ExportManager#exportIsybauSewerBaseRecords(java.lang.Integer, java.io.PrintWriter)
     */
    public void exportIsybauSewerBaseRecords(Integer projectId, PrintWriter dest) 
        throws ProjectException {
        
        if( projectId == null ) {
            log.fatal( "exportIsybauSewerBaseRecords: null project id" );
            throw new IllegalArgumentException( 
                "null project id" );
        }
        
        if( dest == null ) {
            log.fatal( "exportIsybauSewerBaseRecords: null destination" );
            throw new IllegalArgumentException( 
                "null destination" );
        }
        
        // Same contract again, this time over the base-record query.
        export( "querySewerBaseExport", projectId, dest );

        
    }
    
    /**
     * Internal implementation.
     * 
     * @param query
     * @param projectId
     * @param dest
     * @throws ProjectException
     */
    private void export( String query, Integer projectId, PrintWriter dest )
        throws ProjectException {
        
        Session s = null;
        try {
            log.trace( "export: enter" );
            s = obtainSession();
            Query q = s.getNamedQuery( query );
            q.setParameter( "prid", projectId );
            q.setParameter( "group", authContext.getStatusGroup() );
            // Rows are pulled one at a time and printed straight away. Column 0 is never read. A
            // null in column 2 would fail at booleanValue.
            Iterator i = q.iterate();
            while( i.hasNext() ) {
                Object[] row = (Object[])i.next();
                String l = (String)row[1];
                Boolean inv = (Boolean)row[2];
                dest.print( l );
                // Example: for the row (x, "A 1", TRUE), this prints "A 1", a space, the
                // annotation and then the separator. If the flag is FALSE, only "A 1" and the
                // separator are printed.
                if( inv.booleanValue() ) {
                    dest.print( " " );
                    dest.print( annotInvalid );
                }
                dest.print( lineSeparator );
            }
            log.trace( "export: exit" );
        }
        catch( HibernateException e ) {
            log.error( "export: ", e );
            // Storage failures reach callers as ProjectStorageException. Lines already printed
            // stay in the writer.
            throw new ProjectStorageException( e );
        }
        finally {
            // s is null only when obtainSession itself threw, so only a session that was actually
            // obtained gets returned.
            if( s != null ) returnSession( s );
        }
        
    }

}
