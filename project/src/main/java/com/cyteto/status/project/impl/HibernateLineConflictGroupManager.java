/*
 * Creates, lists, counts and finds a project's line conflict groups, and keeps two derived columns
 * of the lincflgrp table up to date with raw SQL. Creation and removal also adjust the project's
 * in-memory group collection. Finds run named queries bound to the project or group id and to the
 * auth context's status group. countAffectedLinesForProject fills linecount, and presortForProject
 * derives pos from label and linecount, so counting should run before presorting for pos to use
 * current counts.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.LineConflictGroupManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements {@link LineConflictGroupManager} in
 * Hibernate.
 */

class HibernateLineConflictGroupManager extends BaseHibernateDao
                                        implements LineConflictGroupManager {

    private static final Log log =
        LogFactory.getLog(HibernateLineConflictGroupManager.class);

    /**
     * Taken from the project manager at construction. It supplies the status group bound into each
     * named query.
     */
    private ProjectAuthContext authContext;

    /**
     * Instantiates this manager.
     *
     * @param pm the {@link HibernateProjectManager project manager}
     *           to access sessions, auth contexts etc.
     */
    HibernateLineConflictGroupManager(final HibernateProjectManager pm) {
        // Both the session provider and the auth context come from pm, so pm must not be null.
        super(pm.getSessionProvider());
        authContext = pm.getAuthContext();
    }

    public LineConflictGroup
        createLineConflictGroup(final Project project,
                                final String label)
            throws ProjectException {

        final ProjectData p;
        final LineConflictGroupData g;

        if(!(project instanceof ProjectData)) {

            log.fatal("createLineConflictGroup: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        if(null == label) {

            log.fatal("createLineConflictGroup: null label");
            throw new IllegalArgumentException("null label");
        }

        Session s = null;
        try {

            log.trace("createLineConflictGroup: enter");
            p = (ProjectData)project;

            s = obtainSession();

            g = new LineConflictGroupData(p, label);

            // The group is saved before it joins the project's collection, so a failed save leaves
            // the collection unchanged.
            s.save(g);
            p.getLineConflictGroups().add(g);

            log.trace("createLineConflictGroup: exit");
        }
        catch(HibernateException e) {

            log.error("createLineConflictGroup: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }

        return g;
    }

    public void removeFor(final Project project) {

        final ProjectData p;

        if(!(project instanceof ProjectData)) {

            log.fatal("removeFor: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        log.trace("removeFor: enter");
        p = (ProjectData)project;

        // Only the in-memory collection is cleared; no session is used and no rows are deleted
        // here.
        p.getLineConflictGroups().clear();

        log.trace("removeFor: exit");
    }

    public List findFor(final Project p,
                        final int pageLength,
                        final int pageIndex)
            throws ProjectException {

        final List l;
        final Query q;

        if(!(p instanceof ProjectData)) {

            log.fatal("findFor: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        // Zero is allowed for both values; only negatives are rejected.
        if(!((pageLength >= 0) &&
             (pageIndex >= 0))) {

            log.fatal("findFor: negative paging parameters");
            throw new IllegalArgumentException("negative paging parameters");
        }

        Session s = null;
        try {
            log.trace("findFor: enter");
            s = obtainSession();

            q = s.getNamedQuery("linCflGrpFindForProject");

            q.setParameter("prid", p.getId());
            q.setParameter("group", authContext.getStatusGroup());

            // A pageLength of 0 disables paging and returns every row. Otherwise pageLength 20 and
            // pageIndex 3 start at row 60 and return at most 20 rows. The product is computed in
            // int, so very large values wrap around.
            if(0 < pageLength) {

                q.setFirstResult(pageIndex * pageLength);
                q.setMaxResults(pageLength);
            }

            l = q.list();

            log.trace("findFor: exit");
        }
        catch(HibernateException e) {

            log.error("findFor: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }

        return l;
    }

    public LineConflictGroup
        findLineConflictGroup(final Integer linCflGrpId)
            throws ProjectException {

        final List l;
        final LineConflictGroupData g;

        if(null == linCflGrpId) {

            log.fatal("findLineConflictGroup: null line conflict group ID");
            throw new IllegalArgumentException("null line conflict group ID");
        }

        Session s = null;
        try {
            log.trace("findLineConflictGroup: enter");
            s = obtainSession();

            final Query q = s.getNamedQuery("linCflGrpFindById");

            q.setParameter("id", linCflGrpId);
            q.setParameter("group", authContext.getStatusGroup());

            l = q.list();

            // An empty result throws ProjectStorageException. This includes a group whose status
            // group differs from the auth context's. If several rows come back, the first is
            // taken.
            if(0 == l.size()) {

                log.error("findLineConflict: not found");
                throw new ProjectStorageException("not found");
            }

            g = (LineConflictGroupData)l.get(0);

            log.trace("findLineConflictGroup: exit");
        }
        catch(HibernateException e) {

            log.error("createLineConflictGroup: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }

        return g;
    }

    public int countLineConflictGroups(final Project project) {

        final ProjectData p;
        final int n;

        if(!(project instanceof ProjectData)) {

            log.fatal("countLineConflictGroups: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        log.trace("countLineConflictGroups: enter");
        p = (ProjectData)project;

        // Counts the in-memory collection without a query and without any status group filter.
        n = p.getLineConflictGroups().size();

        log.trace("countLineConflictGroups: exit");

        return n;
    }

    public void countAffectedLinesForProject(final Integer projectId)
        throws ProjectException {

        if(null == projectId) {

            log.fatal("countAffectedLinesForProject: null project ID");
            throw new IllegalArgumentException("null project ID");
        }

        Session s = null;
        try {
            log.trace("countAffectedLinesForProject: enter");
            s = obtainSession();
            // The SQL runs on the session's JDBC connection, outside Hibernate. Already loaded
            // LineConflictGroupData objects do not see the new linecount values.
            final Connection conn = s.connection();
            final PreparedStatement p = conn.prepareStatement(

              " update lincflgrp set linecount = (" +
              "                            select count(distinct cl.insplinid)" +
              "                        from   lincfl c" +
              "                                                   join lincfl_insplins cl on" +
              "                                   cl.lincflid = c.lincflid" +
              "                          where  c.lincflgrpid = lincflgrp.lincflgrpid)" +
              "           where projectid = ?                                       ");

            try {

                p.setInt(1, projectId.intValue());
                p.executeUpdate();
            }
            finally {
                // The statement is closed even if executeUpdate throws. The connection is left to
                // the session and is not closed here.
                p.close();
            }

            log.trace("countAffectedLinesForProject: exit");
        }
        catch(SQLException e) {

            log.error("countAffectedLinesForProject: ", e);
            throw new ProjectStorageException(e);
        }
        catch(HibernateException e) {

            log.error("countAffectedLinesForProject: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }
    }

    public void presortForProject(final Integer projectId)
        throws ProjectException {

        if(null == projectId) {

            log.fatal("presortForProject: null project ID");
            throw new IllegalArgumentException("null project ID");
        }

        Session s = null;
        try {
            log.trace("presortForProject: enter");
            s = obtainSession();
            final Connection conn = s.connection();
            // pos becomes the number of groups in the same project that sort before this one: AND
            // binds tighter than OR, so "before" means a lower label, or an equal label with a
            // lower linecount. Labels A(5), B(2), B(7) get pos 0, 1 and 2, and groups tied on both
            // get the same pos. A comparison with NULL is never true, so a NULL label or linecount
            // never counts as lower.
            final PreparedStatement p = conn.prepareStatement(

              " update lincflgrp set pos = (" +
              "     select count(*)" +
              "     from   lincflgrp g1," +
              "            lincflgrp g2" +
              "     where  g1.lincflgrpid = lincflgrp.lincflgrpid and" +
              "            g2.projectid = g1.projectid and (" +
              "              g2.label < g1.label or" +
              "              g2.label = g1.label and" +
              "                g2.linecount < g1.linecount))" +
              "  where projectid = ? ");

            try {

                // The project id fills the only placeholder, which limits the update to that
                // project's groups.
                p.setInt(1, projectId.intValue());
                p.executeUpdate();
            }
            finally {
                p.close();
            }

            log.trace("presortForProject: exit");
        }
        catch(SQLException e) {

            log.error("presortForProject: ", e);
            throw new ProjectStorageException(e);
        }
        catch(HibernateException e) {

            log.error("presortForProject: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }
    }
}
