/*
 * Gives the current user access to stored projects through Hibernate sessions, and hands out the
 * other project managers. Every data method takes a session from the base class, runs a named
 * query or a load, and returns the session in a finally block. A HibernateException becomes a
 * ProjectStorageException. The auth context given at construction decides what is visible (same
 * group or same user) and what may be changed (same user only). A project is created together with
 * its change and monitor records and deleted together with them.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.CorrMappingManager;
import com.cyteto.status.project.DamageManager;
import com.cyteto.status.project.DataStoreManager;
import com.cyteto.status.project.ExportManager;
import com.cyteto.status.project.ExtendedDamageManager;
import com.cyteto.status.project.FixtureManager;
import com.cyteto.status.project.HeaderConflictManager;
import com.cyteto.status.project.ImportErrorManager;
import com.cyteto.status.project.ImportRecordManager;
import com.cyteto.status.project.ImportRecordTypeManager;
import com.cyteto.status.project.InspAreaManager;
import com.cyteto.status.project.InspectionManager;
import com.cyteto.status.project.LineConflictGroupManager;
import com.cyteto.status.project.LineConflictManager;
import com.cyteto.status.project.NaviManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.ProjectSecurityException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectChange;
import com.cyteto.status.project.data.ProjectMonitor;
import com.cyteto.status.project.data.ProjectProcessingState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HibernateProjectManager extends BaseHibernateDao
    implements ProjectManager {
    private static final Log _log = LogFactory.getLog(HibernateProjectManager.class);
    private static final int VICT_THRESHOLD = Integer.MAX_VALUE;
    /**
     * The caller's identity, read by canSee, canChange and createProject and passed on to several
     * sub-managers; it is never null after construction.
     */
    private ProjectAuthContext _authContext;
    private List victims = new ArrayList();

    // *---------------------------------------------------------
    public HibernateProjectManager(SessionProvider sessionProvider,
        ProjectAuthContext authContext) {
        super(sessionProvider);

        // A null context is refused up front because every visibility and ownership check
        // dereferences it later.
        if (authContext == null) {
            _log.fatal("<init>: null auth context");
            throw new IllegalArgumentException("null auth context");
        }

        _authContext = authContext;

        // The guard skips building the message string when debug logging is off.
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuffer().append("instantiated:")
                       .append(authContext).append(" / ").append(sessionProvider)
                       .toString());
        }
    }


    // *---------------------------------------------------------
    void checkSee(ProjectData project) throws ProjectSecurityException {
        // Turns a failed canSee into a checked ProjectSecurityException so loaders can abort.
        if (!canSee(project)) {
            throw new ProjectSecurityException("not allowed");
        }
    }

    // *---------------------------------------------------------
    boolean canSee(ProjectData pd) {
        // A project is visible if its group equals the caller's status group or its user equals
        // the caller. For example, a colleague's project in the same group passes on the first
        // test. The project's group is dereferenced first, so the project must carry a group.
        return pd.getGroup().equals(_authContext.getStatusGroup()) ||
        pd.getUser().equals(_authContext.getUser());
    }

    // *---------------------------------------------------------
    public ProjectAuthContext getAuthContext() {
        return _authContext;
    }

    // *---------------------------------------------------------
    public Collection getProjects() throws ProjectStorageException {
        Session s = null;
        try {
            s = obtainSession();
            // Only the caller's group is passed to the query; the user half of canSee plays no
            // part in this list.
            Query q = s.getNamedQuery("vievableByGroup");
            q.setParameter("group", getAuthContext().getStatusGroup());

            List l = q.list();
            // Runs while the session is still held, before the finally block returns it.
            Hibernate.initialize(l);

            return l;
        } catch (HibernateException e) {
            _log.error("getProjects: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
    }

    // *---------------------------------------------------------
    public Collection getOwnProjects() throws ProjectStorageException {
        Session s = null;
        try {
            s = obtainSession();
            // Selects by the caller's user, the same key that canChange tests.
            Query q = s.getNamedQuery("editableByUser");
            q.setParameter("user", getAuthContext().getUser());

            List l = q.list();
            Hibernate.initialize(l);

            return l;
        } catch (HibernateException e) {
            _log.error("getProjects: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
    }

    // *---------------------------------------------------------
    public Project getProject(Integer id) throws ProjectException {
        Session session = null;
        try {
            _log.trace("getProject: enter");

            session = obtainSession();
            // In Hibernate 2, load may return a proxy, so a missing row can first raise
            // ObjectNotFoundException when getProcessingState is called below; either way it ends
            // in the "not found" branch.
            ProjectData pd = (ProjectData) session.load(ProjectData.class, id);

            // Removed projects are rejected before the visibility test. So a removed project of
            // another group reports "removed", not "not allowed".
            if (pd.getProcessingState().equals(ProjectProcessingState.REMOVED)) {
                _log.error("getProject: removed");
                throw new ProjectStorageException("removed");
            }

            checkSee(pd);
            _log.trace("getProject: exit");

            return pd;
        } catch (ObjectNotFoundException ex) {
            throw new ProjectStorageException("not found");
        } catch (HibernateException ex) {
            _log.error("exception while loading project", ex);
            throw new ProjectStorageException(ex);
        } finally {
            if (session != null) returnSession(session);
        }
    }

    /**
     * Unlike getProject, ignores the processing state and returns removed and live projects alike.
     * It returns null instead of throwing when the row is missing or not visible.
     */
    public Project findRemovedProject(Integer projectId)
        throws ProjectException {
        if (projectId == null) {
            _log.fatal("findRemovedProject: null project ID");
            throw new IllegalArgumentException("null project ID");
        }

        Session s = null;
        try {
            s = obtainSession();
            // get returns null for a missing row instead of throwing, which the null check below
            // relies on.
            ProjectData p = (ProjectData) s.get(ProjectData.class, projectId);

            if ((p != null) && !canSee(p)) {
                p = null;
            }

            return p;
        } catch (HibernateException e) {
            _log.error("findRemovedProject: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
    }

    // *---------------------------------------------------------
    public FixtureManager createFixtureManager() {
        // Each factory call builds a new sub-manager. Some receive this manager and so its auth
        // checks; others get the session provider, with or without the auth context.
        return new HibernateFixtureManager(getSessionProvider(), this);
    }

    // *---------------------------------------------------------
    public InspectionManager createInspectionManager() {
        return new HibernateInspectionManager(getSessionProvider(), this);
    }

    // *---------------------------------------------------------
    public DamageManager createDamageManager() {
        return new HibernateDamageManager(getSessionProvider(), this);
    }

    public ExtendedDamageManager createExtendedDamageManager() {
        return new HibernateExtendedDamageManager(getSessionProvider(),
            _authContext);
    }

    public HeaderConflictManager getHeaderConflictManager() {
        return new HibernateHeaderConflictManager(getSessionProvider());
    }

    public LineConflictGroupManager createLineConflictGroupManager() {
        return new HibernateLineConflictGroupManager(this);
    }

    public LineConflictManager createLineConflictManager() {
        return new HibernateLineConflictManager(getSessionProvider(),
            _authContext);
    }

    public NaviManager getNaviManager() throws ProjectException {
        return new HibernateNaviManager(getSessionProvider(), _authContext);
    }

    public InspAreaManager getInspAreaManager() {
        return new HibernateInspAreaManager(getSessionProvider(), _authContext);
    }

    public ImportRecordManager createImportRecordManager() {
        return new HibernateImportRecordManager(this);
    }

    public CorrMappingManager createCorrMappingManager() {
        return new HibernateCorrMappingManager(getSessionProvider(),
                _authContext);
    }

    // *---------------------------------------------------------
    public DataStoreManager createDataStoreManager() {
        return new HibernateDataStoreManager(getSessionProvider());
    }

    /* (non-Javadoc)
     * @see com.cyteto.status.project.ProjectManager#createImportErrorManager()
     */
    public ImportErrorManager createImportErrorManager() {
        return new HibernateImportErrorManager(getSessionProvider());
    }

    /* (non-Javadoc)
     * @see com.cyteto.status.project.ProjectManager#createExportManager()
     */
    public ExportManager createExportManager() {
        return new HibernateExportManager(this);
    }

    /* (non-Javadoc)
     * @see com.cyteto.status.project.ProjectManager#createImportRecordTypeManager()
     */
    public ImportRecordTypeManager createImportRecordTypeManager() {
        return new HibernateImportRecordTypeManager(getSessionProvider(),
                _authContext);
    }

    // *---------------------------------------------------------
    public Project queryLoadProject(Integer id) throws ProjectStorageException {
        // Returns null instead of throwing in three cases: no row, not visible, or state REMOVED.
        // For example, a visible removed project passes the first test and is nulled by the
        // second.
        Session s = null;
        try {
            s = obtainSession();
            ProjectData pd = (ProjectData) s.get(ProjectData.class, id);

            if ((pd != null) && !canSee(pd)) {
                pd = null;
            }

            if ((pd != null) &&
                    pd.getProcessingState().equals(ProjectProcessingState.REMOVED)) {
                pd = null;
            }

            return pd;
        } catch (HibernateException e) {
            _log.error("queryLoadProject: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
    }

    // *---------------------------------------------------------
    public ProjectChange getStateChangeForProject(Integer projectId)
        throws ProjectException {
        if (projectId == null) {
            _log.fatal("getStateChangeFor: null project ID");
            throw new IllegalArgumentException("null project ID");
        }

        Session s = null;
        try {
            _log.trace("getStateChangeForProject: enter");

            s = obtainSession();

            Query q = s.getNamedQuery("findProjectChange");
            q.setParameter("prid", projectId);

            List l = q.list();

            // Exactly one change row is expected per project; zero rows and several rows both
            // raise "missing".
            if (l.size() != 1) {
                _log.error("getProjectChangeForProject: missing");
                throw new ProjectStorageException("missing");
            }

            _log.trace("getStateChangeForProject: exit");

            return (ProjectChange) l.get(0);
        } catch (HibernateException e) {
            _log.error("getProjectChangeForProject: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
    }

    // *---------------------------------------------------------
    public ProjectMonitor getMonitorForProject(Integer projectId)
        throws ProjectException {
        if (projectId == null) {
            _log.fatal("getProjectMonitorForProject: null project ID");
            throw new IllegalArgumentException("null project ID");
        }

        Session s = null;
        try {
            _log.trace("getMonitorForProject: enter");

            s = obtainSession();

            Query q = s.getNamedQuery("findProjectMonitor");
            q.setParameter("prid", projectId);

            List l = q.list();

            // Same one-row rule as for the change record: anything but a single monitor raises
            // "missing".
            if (l.size() != 1) {
                _log.error("getProjectMonitorForProject: missing");
                throw new ProjectStorageException("missing");
            }

            _log.trace("getMonitorForProject: exit");

            return (ProjectMonitor) l.get(0);
        } catch (HibernateException e) {
            _log.error("getProjectMonitorForProject: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
    }

    // *---------------------------------------------------------
    public Project createProject(String name, String description,
        String client) throws ProjectStorageException {
        Session session = null;
        try {
            session = obtainSession();
            ProjectData pd = new ProjectData();
            // The new project is owned by the caller and placed in the caller's status group, so
            // both canSee and canChange pass for its creator.
            pd.setUser(_authContext.getUser());
            pd.setGroup(_authContext.getStatusGroup());
            pd.setName(name);
            pd.setDescription(description);
            pd.setClient(client);

            // Saved first so the project exists before the change and monitor records are built
            // from it; delete later loads both of them by the project's id.
            session.save(pd);

            ProjectChangeData change = new ProjectChangeData(pd);
            ProjectMonitorData monitor = new ProjectMonitorData(pd);

            session.save(change);
            session.save(monitor);

            return pd;
        } catch (HibernateException ex) {
            _log.error("exception while creating new project", ex);
            throw new ProjectStorageException(ex);
        } finally {
            if (session != null) returnSession(session);
        }
    }

    // *---------------------------------------------------------
    public void delete(Project project) throws ProjectException {
        Session session = null;
        try {
            session = obtainSession();

            // Only the owning user may delete. The session is already held here, but the finally
            // block still returns it when the check throws.
            checkChange(project);

            Integer id = project.getId();

            ProjectChangeData change = (ProjectChangeData) session.load(ProjectChangeData.class,
                    id);
            ProjectMonitorData monitor = (ProjectMonitorData) session.load(ProjectMonitorData.class,
                    id);
            // The project and both companion records are deleted in one session, mirroring the
            // three saves in createProject.
            session.delete(project);
            session.delete(change);
            session.delete(monitor);
        } catch (HibernateException ex) {
            _log.error("exception while creating new project", ex);
            throw new ProjectStorageException(ex);
        } finally {
            if (session != null) returnSession(session);
        }
    }

    // *---------------------------------------------------------
    public void updateProject(Project project) throws ProjectException {
        Session session = null;
        try {
            // Ownership is checked before a session is taken, so a refused update never obtains
            // one.
            checkChange(project);

            session = obtainSession();
            session.update(project);
        } catch (HibernateException ex) {
            _log.error("exception while creating new project", ex);
            throw new ProjectStorageException(ex);
        } finally {
            if (session != null) returnSession(session);
        }
    }

    // *---------------------------------------------------------
    public boolean canChange(Project project) {
        // Only the owning user may change a project; group membership, which is enough for canSee,
        // does not count. The cast requires a ProjectData.
        return ((ProjectData) project).getUser().equals(_authContext.getUser());
    }

    // *---------------------------------------------------------
    public void checkChange(Project project) throws ProjectSecurityException {
        if (!canChange(project)) {
            throw new ProjectSecurityException("not allowed");
        }
    }

    /**
     * Flushes pending changes, returns the session, then resets the provider's session.
     */
    public void purge() throws ProjectException {
        _log.trace("purge: enter");

        Session s = null;
        try {
            s = obtainSession();

            _log.trace("purge/flush: enter");
            s.flush();
            _log.trace("purge/flush: exit");
        } catch (HibernateException e) {
            _log.error("purge: ", e);
            throw new ProjectStorageException(e);
        } finally {
            if (s != null) returnSession(s);
        }
        // Reached only when the flush succeeded, since a failure throws out of the catch block. It
        // runs after the session has been returned.
        getSessionProvider().resetSession();

        _log.trace("purge: exit");
    }
}
