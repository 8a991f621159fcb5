package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.LineConflictManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.LineConflictEntity;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hibernate-backed line conflict storage. Most queries are narrowed by the auth context's status
 * group. The bulk count update also requires the current user's name to match.
 */
class HibernateLineConflictManager extends BaseHibernateDao implements LineConflictManager {

    private static final Log log = LogFactory.getLog ( HibernateLineConflictManager.class );
    /**
     * Supplies the status group and user name that scope the queries below.
     */
    private ProjectAuthContext authContext;

    /**
     * Constructor.
     *
     * @param prov Hibernate session provider
     * @param ac project authorization context
     */
    HibernateLineConflictManager ( SessionProvider prov, ProjectAuthContext ac ) {
        super ( prov );
        this.authContext = ac;
    }

    /**
     * Create a new line conflict entity and add it
     * to a line conflict group.
     *
     * @param group group of conflicts
     * @param values conflict values
     *
     * @return instance line conflict entity
     * @throws ProjectException if the entity could not be created
     * @throws IllegalArgumentException if {@code group} or {@code values} are {@code null}
     */
    public LineConflictEntity createLineConflictEntity (
            LineConflictGroup group, LineConflict values )
    throws ProjectException {

        // The instanceof test rejects null and any group type other than LineConflictGroupData in
        // one step, which the cast further down relies on.
        if ( ! ( group instanceof LineConflictGroupData ) ) {
            log.fatal ( "<init>: null or stale line conflict group" );
            throw new IllegalArgumentException ( "null or stale conflict group" );
        }
        if ( values == null ) {
            log.fatal ( "<init>: null line conflict values" );
            throw new IllegalArgumentException ( "null line conflict values" );
        }
        Session s = null;
        try {
            log.trace ( "createLineConflictEntity: enter" );
            s = obtainSession();
            LineConflictGroupData g = ( LineConflictGroupData ) group;
            LineConflictData c = new LineConflictData ( g, values );
            // The conflict is added to the group's in-memory collection before it is saved, so the
            // group already contains it when save runs.
            g.addLineConflict ( c );
            s.save ( c );
            log.trace ( "createLineConflictEntity: exit" );
            return c;
        }
        catch ( HibernateException e ) {
            log.error ( "createLineConflict: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Find a line conflict entity by its unique ID.
     *
     * @param id line conflict's unique ID
     *
     * @return line conflict entity
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code id} is {@code null}
     */
    public LineConflictEntity findLineConflictEntity ( Integer id )
    throws ProjectException {

        if ( id == null ) {
            log.trace ( "findLineConflictEntity: null line conflict ID" );
            throw new IllegalArgumentException( "null line conflict ID" );
        }
        Session s = null;
        try {
            log.trace ( "findLineConflictEntity: enter" );
            s = obtainSession();
            // Unlike get, load does not return null for an unknown ID. A missing row surfaces as a
            // HibernateException, possibly only when the returned object is first used.
            LineConflictEntity e = ( LineConflictData ) s.load ( LineConflictData.class, id );
            log.trace ( "findLineConflictEntity: exit" );
            return e;
        }
        catch ( HibernateException e ) {
            log.error ( "findLineConflictEntity: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Find all line conflicts of a line conflict group.
     * The method is intended for paged listing.
     *
     * @param group line conflict group
     * @param pageLength page length for paged listing
     * @param page page of paged listing
     *
     * @return list of line conflict entities; may have zero size
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code group} is {@code null} or stale,
     * or {@code page} is negative
     */
    public List findFor ( LineConflictGroup group, int pageLength, int page )
    throws ProjectException {

        if ( ! ( group instanceof LineConflictGroupData ) ) {
            log.fatal ( "findFor(LineConflictGroup, ...): null or stale conflict group" );
            throw new IllegalArgumentException ( "null or stale conflict group" );
        }
        // The page index is checked only when paging is on. A pageLength of zero or less returns
        // the whole list and ignores page.
        if ( 0 < pageLength  &&  page < 0 ) {
            log.fatal ( "findFor: page index negative" );
            throw new IllegalArgumentException ( "page index negative" );
        }
        Session s = null;
        try {
            log.trace ( "findFor(LineConflictGroup, ...): enter" );
            s = obtainSession();
            Query q = s.getNamedQuery ( "linCflForGrp" );
            q.setParameter ( "grid", group.getId() );
            // Only conflicts visible to the caller's status group are returned.
            q.setParameter ( "group", authContext.getStatusGroup() );
            if ( 0 < pageLength ) {
                // For example, pageLength 20 and page 3 return rows 60 to 79.
                q.setFirstResult ( page * pageLength );
                q.setMaxResults ( pageLength );
            }
            List c = q.list();
            log.trace ( "findFor(LineConflictGroup, ...): exit" );
            return c;
        }
        catch ( HibernateException e ) {
            log.error ( "findFor(LineConflictGroup, ...): ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Find all line conflicts for an inspection line.
     *
     * @param line inspection line
     *
     * @return List of line conflict entities; may have zero size
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code line} is {@code null}
     */
    public List findFor ( Damage line ) throws ProjectException {

        if ( ! ( line instanceof DamageData ) ) {
            log.fatal ( "findFor(Damage): null or stale insp line" );
            throw new IllegalArgumentException ( "null or stale insp line" );
        }
        Session s = null;
        try {
            log.trace ( "findFor(Damage): enter" );
            s = obtainSession();
            Query q = s.getNamedQuery ( "linCflForInspLine" );
            q.setParameter ( "linid", line.getId() );
            List c = q.list();
            Hibernate.initialize ( c );
            log.trace ( "findFor(Damage): exit" );
            return c;
        }
        catch ( HibernateException e ) {
            log.error ( "findFor(Damage): ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Count all line conflict entities belonging to a project.
     *
     * @param project project
     *
     * @return number of line conflict entities for the project
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code project} is {@code null}
     * or stale
     */
    public int countFor ( Project project ) throws ProjectException {

        if ( ! ( project instanceof ProjectData ) ) {
            log.fatal ( "countFor: null or stale project" );
            throw new IllegalArgumentException ( "null or stale project" );
        }
        Session s = null;
        try {
            log.trace ( "countFor: enter" );
            s = obtainSession();
            Query q = s.getNamedQuery ( "linCflForProjectCount" );
            q.setParameter ( "prid", project.getId() );
            // The aggregate is cast to Number because its concrete type depends on the database
            // driver. intValue truncates a count beyond the int range.
            Number cnt = ( Number ) q.uniqueResult();
            log.trace ( "countFor: exit" );
            return cnt.intValue();
        }
        catch ( HibernateException e ) {
            log.fatal ( "countFor: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Fetch affected lines in order of their position
     * in a line conflict.
     *
     * @param lineConflictId line conflict identifier
     * @param pageLength size of a list page
     * @param page page number
     *
     * @return list of inspection lines ({@link Damage}); maybe of size zero
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code lineConflictId} is {@code null}
     * or {@code pageLength} or {@code page} are negative
     */
    public List fetchAffectedLines ( Integer lineConflictId, int pageLength, int page )
    throws ProjectException {

        if ( lineConflictId == null ) {
            log.fatal ( "fetchAffectedLines: null line conflict ID" );
            throw new IllegalArgumentException ( "null line conflict ID" );
        }
        // Unlike findFor, a negative page is rejected even when pageLength is zero. Zero still
        // means no paging.
        if ( pageLength < 0  ||  page < 0 ) {
            log.fatal ( "fetchAffectedLines: negative pagination parameters" );
            throw new IllegalArgumentException ( "negative page parameters" );
        }
        Session s = null;
        try {
            log.trace ( "fetchAffectedLines: enter" );
            s = obtainSession();
            Query q = s.getNamedQuery ( "linCflInspLinesByConflict" );
            q.setParameter ( "lincflid", lineConflictId );
            q.setParameter ( "group", authContext.getStatusGroup() );
            if ( 0 < pageLength ) {
                q.setFirstResult ( page * pageLength );
                q.setMaxResults ( pageLength );
            }
            List c = q.list();
            Hibernate.initialize ( c );
            log.trace ( "fetchAffectedLines: exit" );
            return c;
        }
        catch ( HibernateException e ) {
            log.error ( "fetchAffectedLines: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Find the position of an affected line in a line conflict.
     *
     * @param lineConflict line conflict that affected the line
     * @param affectedLineId id of the affected inspection line
     *
     * @return position of the inspection line
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code lineConflict} or {@code affectedLineId} are {@code null}
     * or {@code lineConflict} is stale
     */
    public int findPositionOfAffectedLine (
            LineConflictEntity lineConflict, Integer affectedLineId )
    throws ProjectException {

        if ( ! ( lineConflict instanceof LineConflictData ) ) {
            log.fatal ( "findPositionOfAffectedLine: null or stale conflict" );
            throw new IllegalArgumentException ( "null or stale conflict" );
        }
        if ( affectedLineId == null ) {
            log.fatal ( "findPositionOfAffectedLine: null line id" );
            throw new IllegalArgumentException ( "null line id" );
        }
        Session s = null;
        try {
            log.trace ( "findPositionOfAffectedLine: enter" );
            s = obtainSession();
            Query q = s.getNamedQuery ( "linCflInspLinePosOfAffLine" );
            q.setParameter ( "lincflid", lineConflict.getId() );
            q.setParameter ( "linid", affectedLineId );
            q.setParameter ( "group", authContext.getStatusGroup() );
            List l = q.list();
            // The count query always returns one row; it holds 0 if the line is not part of the conflict.
            Number n = ( Number ) l.get ( 0 );
            log.trace ( "findPositionOfAffectedLine: exit" );
            return n.intValue() ;
        }
        catch ( HibernateException e ) {
            log.error ( "findPositionOfAffectedLine: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Count line conflicts for a group.
     *
     * @param group line conflict group
     *
     * @return number of line conflicts in group
     *
     * @throws IllegalArgumentException if {@code group} is {@code null} or stale
     */
    public int countLineConflictsFor ( LineConflictGroup group ) {

        if ( ! ( group instanceof LineConflictGroupData ) ) {
            log.fatal ( "countLineConflictsFor: null or stale group" );
            throw new IllegalArgumentException ( "null or stale group" );
        }
        log.trace ( "countLineConflictsFor: enter" );
        LineConflictGroupData g = ( LineConflictGroupData ) group;
        // The count comes from the group's loaded collection, without a query and without the
        // status group restriction.
        int n = g.countLineConflicts();
        log.trace ( "countLineConflictsFor: exit" );
        return n ;
    }

    /**
     * Determine the number of affected lines for all
     * line conflicts of a project.
     *
     * @param projectId project ID
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code projectId} is {@code null}
     */
    public void countAffectedLines ( Integer projectId )
    throws ProjectException {

        if ( projectId == null ) {
            log.fatal ( "countAffectedLines: null project ID" );
            throw new IllegalArgumentException ( "null project ID" );
        }
        Session s = null;
        try {
            log.trace ( "countAffectedLines: enter" );
            s = obtainSession();
            // Plain JDBC on the session's own connection makes the update run in the same
            // connection as the session. Entities already loaded in the session keep their old
            // lincnt until they are reloaded.
            Connection conn = s.connection();
            // Sets lincnt of each conflict to its number of rows in lincfl_insplins. Only
            // conflicts whose group belongs to the given project are updated, and the project must
            // be owned by the current user and have procstate other than 99. If no project
            // matches, nothing is updated and no error is raised.
            PreparedStatement p = conn.prepareStatement (
                    " update lincfl set lincnt = (" +
                    "\t\t\t\t    select count(cl.insplinid)" +
                    "\t\t\t\t    from   lincfl_insplins cl" +
                    "\t\t\t\t    where  cl.lincflid = lincfl.lincflid)" +
                    "\t\t where exists (" +
                    "\t\t\t\t\t    select 1" +
                    "\t\t\t\t\t\t    from   lincflgrp g" +
                    "\t\t\t\t\t\t    join project p on p.id = g.projectid" +
                    "\t    where  lincfl.lincflgrpid = g.lincflgrpid and                 p.id = ? and p.user_name = ? and                       p.procstate <> 99)" +
                    "\t\t\t\t"
            );
            try {
                p.setInt ( 1, projectId.intValue() );
                // Binding the user name means another user's project ID updates nothing.
                p.setString ( 2, authContext.getUser() );
                p.executeUpdate();
            }
            finally {
                // Closing in finally releases the statement even when executeUpdate throws.
                p.close();
            }
            log.trace ( "countAffectedLines: exit" );
        }
        catch ( SQLException e ) {
            log.error ( "countAffectedLines: ", e );
            throw new ProjectStorageException ( e );
        }
        catch ( HibernateException e ) {
            log.error ( "countAffectedLines: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }

    /**
     * Pre-sort all line conflicts within their respective groups,
     * using belonging group for grouping and then number of members
     * descending and then ID ascending for ordering.
     *
     * @param projectId project ID
     *
     * @throws ProjectException if the operation fails
     * @throws IllegalArgumentException if {@code projectId} is {@code null}
     */
    public void presortForProject ( Integer projectId )
    throws ProjectException {

        if ( projectId == null ) {
            log.fatal ( "presortForProject: null project ID" );
            throw new IllegalArgumentException ( "null project ID" );
        }
        Session s = null;
        try {
            log.trace ( "presortForProject: enter" );
            s = obtainSession();
            Connection conn = s.connection();
            // Sets pos of each conflict to the number of conflicts in the same group that rank
            // ahead of it. A conflict ranks ahead if it has more affected lines, or the same
            // number and a smaller ID, so positions start at zero. For example, with A (ID 5, 3
            // lines), B (ID 7, 3 lines) and C (ID 2, 1 line), A gets 0, B gets 1 and C gets 2.
            // Unlike countAffectedLines, only the project ID restricts the update, with no user
            // condition.
            PreparedStatement p = conn.prepareStatement (
                    " update lincfl set pos = (                                     select count(*)                                            from (select lincfl.lincflid as c1, count(*) as cnt1             from lincfl_insplins l                                     where l.lincflid = lincfl.lincflid) as t1,                (select c.lincflid as c2,"+
                    "\t\t\t                     count(l.insplinid) as cnt2                          from lincfl c"+
                    "\t\t\t\t                   join lincfl_insplins l using (lincflid)               where c.lincflgrpid = lincfl.lincflgrpid                   group by c.lincflid) as t2                           where cnt1 < cnt2 or (cnt1 = cnt2 and c2 < c1))         where lincfl.lincflgrpid in ("+
                    "\t\t\t\t        select g.lincflgrpid                                       from   lincflgrp g"+
                    "\t\t\t\t\t        where  g.projectid = ?)"+
                    "\t\t\t\t    "
            );
            try {
                p.setInt ( 1, projectId.intValue() );
                p.executeUpdate();
            }
            finally {
                // Closing in finally releases the statement even when executeUpdate throws.
                p.close();
            }
            log.trace ( "presortForProject: exit" );
        }
        catch ( SQLException e ) {
            log.error ( "presortForProject: ", e );
            throw new ProjectStorageException ( e );
        }
        catch ( HibernateException e ) {
            log.error ( "presortForProject: ", e );
            throw new ProjectStorageException ( e );
        }
        finally {
            if ( s != null ) returnSession ( s );
        }
    }
}
