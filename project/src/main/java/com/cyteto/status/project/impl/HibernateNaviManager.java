package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.NaviManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.navi.AreaOutline;
import com.cyteto.status.project.data.navi.SewerOutline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds navigation outlines of a project's areas and sewers from flat query rows, limited to the
 * caller's status group.
 */
class HibernateNaviManager extends BaseHibernateDao implements NaviManager {

    private static final Log log = LogFactory.getLog ( HibernateNaviManager.class );
    private ProjectAuthContext authContext;

    /**
     * Constructor.
     *
     * @param prov Hibernate session provider
     * @param ac project authorization context
     */
    HibernateNaviManager ( SessionProvider prov, ProjectAuthContext ac ) {
        super ( prov );
        // The auth context is required up front because every outline query binds its status
        // group.
        if ( ac == null ) {
            log.fatal ( "<init>: null auth context" );
            throw new IllegalArgumentException ( "null auth context" );
        }
        this.authContext = ac;
    }

    /**
     * List all outlines of areas belonging to a project, with
     * textual outlines of their respective sewers.
     *
     * @param project ID of a project
     *
     * @return list of area outlines, each outline features
     *         the ID and location of an area and holds a list
     *         of outlines of sewers (identifier and name of sewer).
     *         The list may be empty.
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code project} is {@code null}
     */
    public List outlineAll ( Integer project ) throws ProjectException {

        // The null check on the project ID happens in queryOutline.
        log.trace ( "outlineAll: enter" );
        List l = queryOutline ( "naviOutlineAll", project );
        log.trace ( "outlineAll: exit" );
        return l;
    }

    /**
     * List all outlines of areas belonging to a project, with
     * textual outlines of their respective valid sewers.
     *
     * @param proj ID of a project
     *
     * @return list of area outlines, each outline features
     *         the ID and location of an area and holds a list
     *         of outlines of sewers (identifier and name of sewer).
     *         The list may be empty.
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code proj} is {@code null}
     */
    public List outlineValidSewers ( Integer proj ) throws ProjectException {

        log.trace ( "outlineValidSewers: enter" );
        List l = queryOutline ( "naviOutlineValid", proj );
        log.trace ( "outlineValidSewers: exit" );
        return l;
    }

    /**
     * List all outlines of areas belonging to a project, with
     * textual outlines of their respective invalid sewers.
     *
     * @param proj ID of a project
     *
     * @return list of area outlines, each outline features
     *         the ID and location of an area and holds a list
     *         of outlines of sewers (identifier and name of sewer).
     *         The list may be empty.
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code proj} is {@code null}
     */
    public List outlineInvalidSewers ( Integer proj ) throws ProjectException {

        log.trace ( "outlineInvalidSewers: enter" );
        List l = queryOutline ( "naviOutlineInvalid", proj );
        log.trace ( "outlineInvalidSewers: exit" );
        return l;
    }

    /**
     * @see #outlineAll(Integer)
     * @see #outlineValidSewers(Integer)
     * @see #outlineInvalidSewers(Integer)
     */
    private List queryOutline ( String queryName, Integer pid ) throws ProjectException {

        if ( pid == null ) {
            log.fatal ( "queryOutline: null id" );
            throw new IllegalArgumentException ( "null id" );
        }
        Session s = null;
        try {
            log.trace ( "queryOutline: enter" );
            List sewers = new ArrayList();
            List areas = new ArrayList();
            // Track the area whose sewers are currently being collected. Null means no row has
            // been read yet.
            Integer currAid = null;
            String currLoc = null;
            s = obtainSession();
            Query q = s.getNamedQuery ( queryName );
            q.setParameter ( "projectid", pid );
            q.setParameter ( "group", authContext.getStatusGroup() );
            // Each row is an Object array of area ID, location, sewer ID and sewer name, in that
            // order. The casts below fail with ClassCastException if a named query returns other
            // columns. Grouping assumes all rows of one area arrive consecutively, so the named
            // queries must order by area. Otherwise the same area would appear as several
            // outlines.
            Iterator i = q.iterate();
            while ( i.hasNext() ) {
                Object[] row = ( Object[] ) i.next();
                Integer aid = ( Integer ) row[0];
                String loc = ( String ) row[1];
                Integer sid = ( Integer ) row[2];
                String nm = ( String ) row[3];
                SewerOutline sew = new SewerOutline ( sid, nm );
                // When the area ID changes, the sewers collected so far are wrapped into an
                // outline for the previous area. For example, rows (1,a,10), (1,a,11), (2,b,12)
                // give area 1 with sewers 10 and 11, then area 2 with sewer 12.
                if ( currAid != null  &&  ! currAid.equals ( aid )  &&  sewers.size() > 0 ) {
                    areas.add ( new AreaOutline ( currAid, currLoc, sewers ) );
                    // A new list is started rather than clearing the old one, because the previous
                    // AreaOutline was given that list.
                    sewers = new ArrayList();
                }
                sewers.add ( sew );
                currAid = aid;
                currLoc = loc;
            }
            // Flush the last area, since no later ID change triggers it. For an empty result
            // currAid stays null and an empty list is returned.
            if ( currAid != null  &&  sewers.size() > 0 ) {
                areas.add ( new AreaOutline ( currAid, currLoc, sewers ) );
            }
            log.trace ( "queryOutline: exit" );
            return areas;
        }
        catch ( HibernateException e ) {
            log.error ( "queryOutline: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }
}
