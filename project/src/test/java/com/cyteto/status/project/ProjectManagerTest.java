/*
 * Checks how J2EEAuthContext resolves a user and a group, and the access rules
 * HibernateProjectManager applies to projects owned by different users. Each test builds managers
 * for named users with given roles over one TestDb provider, so all of them share one connection
 * and one transaction, which end() rolls back. The second test covers listing, ownership, updates,
 * the REMOVED state and deletion. The third stores a project's state change and monitor and
 * reloads them.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.project.data.ProcessingChangeState;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectChange;
import com.cyteto.status.project.data.ProjectMonitor;
import com.cyteto.status.project.data.ProjectProcessingState;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;
import com.cyteto.status.project.proc.ImportPhase;
import com.cyteto.status.project.util.J2EEAuthContext;

import java.util.Collection;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

/** Projects and auth context, against the test database. */
public class ProjectManagerTest {

    @After
    public void end() throws Exception {
        // Rolls back whatever the test wrote.
        TestDb.end();
    }

    /**
     * Joins the names with single spaces in the collection's own order; an empty collection gives
     * "". The list comparisons therefore rely on the order in which the managers return projects.
     */
    private static String names(Collection projects) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = projects.iterator(); i.hasNext(); ) {
            b.append(((Project)i.next()).getName()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void authContextTakesTheFirstListedRoleHeld() {
        // The user holds both status-user and status-admin yet gets status-admin as its group, so
        // the context takes the first held role in its own order. A user who holds no role gets
        // "nogroup".
        J2EEAuthContext c = new J2EEAuthContext(() -> "anna",
            r -> r.equals("status-user") || r.equals("status-admin"));
        assertEquals("anna", c.getUser());
        assertEquals("status-admin", c.getStatusGroup());
        assertEquals("nogroup", new J2EEAuthContext(() -> "bert", r -> false).getStatusGroup());
    }

    @Test
    public void projectsOfTwoUsers() throws Exception {
        StatusSessionProvider p = TestDb.provider();
        HibernateProjectManager anna = TestDb.manager(p, "anna", "status-user");
        HibernateProjectManager bert = TestDb.manager(p, "bert", "status-expert");
        // carl holds both roles, including status-expert as bert does.
        HibernateProjectManager carl = TestDb.manager(p, "carl", "status-user", "status-expert");
        Integer a = anna.createProject("A", "first", "town").getId();
        Integer b = bert.createProject("B", "second", "county").getId();
        anna.createProject("A2", null, null);
        anna.purge();

        // anna lists and owns her two projects. carl lists bert's project B but neither of anna's,
        // and owns none.
        assertEquals("A A2", names(anna.getProjects()));
        assertEquals("A A2", names(anna.getOwnProjects()));
        assertEquals("B", names(carl.getProjects()));
        assertEquals("", names(carl.getOwnProjects()));

        Project pa = anna.getProject(a);
        assertEquals("first", pa.getDescription());
        assertEquals("town", pa.getClient());
        assertEquals("anna", pa.getUser());
        assertEquals(ProjectProcessingState.CREATED, pa.getProcessingState());
        // Only the owner may change a project. For bert, reads and changes of anna's project throw
        // ProjectSecurityException, queryLoadProject returns null instead, and an id with no
        // project throws ProjectStorageException.
        assertTrue(anna.canChange(pa));
        assertFalse(bert.canChange(pa));
        assertThrows(ProjectSecurityException.class, () -> bert.getProject(a));
        assertThrows(ProjectSecurityException.class, () -> bert.checkChange(pa));
        assertThrows(ProjectSecurityException.class, () -> bert.updateProject(pa));
        assertThrows(ProjectSecurityException.class, () -> bert.delete(pa));
        assertNull(bert.queryLoadProject(a));
        assertThrows(ProjectStorageException.class, () -> anna.getProject(new Integer(-1)));

        pa.setName("A1");
        pa.setClient("city");
        // The renamed and re-clienteled project is saved by update, and after a purge both
        // getProject and queryLoadProject see the new values.
        anna.updateProject(pa);
        anna.purge();
        assertEquals("city", anna.getProject(a).getClient());
        assertEquals("A1", anna.queryLoadProject(a).getName());

        Project pb = carl.getProject(b);
        // carl loads B, but bert, its owner, stores the REMOVED state. After that B drops out of
        // the lists and the ordinary lookups, and only its owner's findRemovedProject still
        // returns it.
        pb.setProcessingState(ProjectProcessingState.REMOVED);
        bert.updateProject(pb);
        bert.purge();
        assertEquals("", names(carl.getProjects()));
        assertNull(bert.queryLoadProject(b));
        assertThrows(ProjectStorageException.class, () -> bert.getProject(b));
        assertEquals("B", bert.findRemovedProject(b).getName());
        assertNull(anna.findRemovedProject(b));

        // Deleting the removed project also removes its monitor, whose lookup then throws
        // ProjectStorageException.
        bert.delete(bert.findRemovedProject(b));
        bert.purge();
        assertNull(bert.findRemovedProject(b));
        assertThrows(ProjectStorageException.class, () -> bert.getMonitorForProject(b));
        // anna's renamed A1 is still listed, ahead of A2.
        assertEquals("A1 A2", names(anna.getOwnProjects()));
    }

    @Test
    public void stateChangeAndMonitorOfAProject() throws Exception {
        StatusSessionProvider p = TestDb.provider();
        HibernateProjectManager anna = TestDb.manager(p, "anna", "status-user");
        Integer id = anna.createProject("A", null, null).getId();
        anna.purge();

        // A new project starts with a change that has reached CREATED and with a monitor that has
        // no abort and no phase.
        ProjectChange c = anna.getStateChangeForProject(id);
        assertEquals(ProjectProcessingState.CREATED, c.getTargetState());
        assertEquals(ProcessingChangeState.REACHED, c.getStateChange());
        ProjectMonitor m = anna.getMonitorForProject(id);
        assertFalse(m.isAbortRequested());
        assertFalse(m.isAbortAcknowledged());
        assertNull(m.getImportPhase());

        // The change and the monitor are only edited in place, with no update call, and the
        // reloaded values still match after the purge.
        c.setTargetState(ProjectProcessingState.LOADED);
        c.setStateChange(ProcessingChangeState.REQUESTED);
        c.incrementSequenceNumber();
        m.setAbortRequested(true);
        m.setAbortAcknowledged(true);
        m.setImportPhase(ImportPhase.VALIDATING);
        m.setTotalOfPhase(7);
        anna.purge();

        c = anna.getStateChangeForProject(id);
        assertEquals(ProjectProcessingState.LOADED, c.getTargetState());
        assertEquals(ProcessingChangeState.REQUESTED, c.getStateChange());
        // One increment on a fresh change reads back as 1.
        assertEquals(1, c.getSequenceNumber());
        m = anna.getMonitorForProject(id);
        assertTrue(m.isAbortRequested());
        assertTrue(m.isAbortAcknowledged());
        assertEquals(ImportPhase.VALIDATING, m.getImportPhase());
        assertEquals(7, m.getTotalOfPhase());
    }
}
