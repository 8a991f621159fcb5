/*
 * Checks header conflicts and line conflicts with their groups through a HibernateProjectManager:
 * each test builds its data as user "anna", calls purge, then reads it back through counts and
 * paged finders. The line-conflict test first runs the count and presort steps, then checks the
 * order, positions and line counts that the finders report. A second user, "bert" with role
 * "status-expert", gets a ProjectStorageException or empty lists for the same data. The static
 * inspection helper is also called from ImportRecordManagerTest.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictEntity;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Header conflicts and line conflicts and their groups, against the test database. */
public class ConflictManagerTest {

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    /**
     * Creates a sewer "S1" and an area "A" in project p, then an inspection of that sewer in that
     * area dated at the epoch. Each call adds a new sewer, so call it only once per project.
     * ImportRecordManagerTest relies on it when it looks up "S1" by name.
     */
    static Inspection inspection(HibernateProjectManager m, Project p) throws Exception {
        return m.createInspectionManager().createInspection(
            m.createFixtureManager().createSewer(p, "S1"),
            m.getInspAreaManager().createInspArea(p, "A"), new Date(0));
    }

    /**
     * Joins the IDs in list order, one space apart, and trims the result, so an empty list gives
     * "". An element that is neither a Damage nor a LineConflictGroup is cast to
     * LineConflictEntity, so any other type throws ClassCastException.
     */
    private static String ids(List l) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            Object o = i.next();
            b.append(o instanceof Damage ? ((Damage)o).getId() : o instanceof LineConflictGroup
                ? ((LineConflictGroup)o).getId() : ((LineConflictEntity)o).getId()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void headerConflictsOfAProject() throws Exception {
        HibernateProjectManager anna = TestDb.manager(TestDb.provider(), "anna", "status-user");
        Project p = anna.createProject("P", null, null);
        Inspection i = inspection(anna, p);
        HeaderConflictManager hm = anna.getHeaderConflictManager();
        for (int k = 0; k < 3; k++) {
            HeaderConflict c = new HeaderConflict();
            c.setExplanation("e" + k);
            hm.createHeaderConflict(i, c).setDescription("d" + k);
        }
        Project q = anna.createProject("Q", null, null);
        hm.createHeaderConflict(inspection(anna, q), new HeaderConflict());
        // The fourth conflict belongs to project Q. The queries below run after purge and must not
        // count it for p.
        anna.purge();

        assertEquals(3, hm.countForProject(p.getId()));
        assertEquals(3, hm.findForProject(p.getId(), 0, 0).size());
        // Offset 2 with at most 1 result picks the third conflict, the one with description "d2".
        // The call with 0, 0 above returned all three.
        List page = hm.findForProject(p.getId(), 2, 1);
        assertEquals(1, page.size());
        HeaderConflictEntity c = (HeaderConflictEntity)page.get(0);
        assertEquals("d2", c.getDescription());
        c = hm.findById(c.getId());
        assertEquals("d2", c.getDescription());
        assertEquals(i.getId(), c.getInspection().getId());
        // An unknown ID throws ProjectStorageException instead of returning null.
        assertThrows(ProjectStorageException.class, () -> hm.findById(new Integer(-1)));
    }

    @Test
    public void lineConflictsTheirGroupsAndAffectedLines() throws Exception {
        StatusSessionProvider sp = TestDb.provider();
        HibernateProjectManager anna = TestDb.manager(sp, "anna", "status-user");
        Project p = anna.createProject("P", null, null);
        Inspection i = inspection(anna, p);
        DamageManager dm = anna.createDamageManager();
        Damage[] d = new Damage[] {dm.createDamage(i), dm.createDamage(i), dm.createDamage(i)};
        LineConflictGroupManager gm = anna.createLineConflictGroupManager();
        LineConflictManager cm = anna.createLineConflictManager();
        LineConflictGroup gb = gm.createLineConflictGroup(p, "b");
        LineConflictGroup ga = gm.createLineConflictGroup(p, "a");
        LineConflictEntity small = cm.createLineConflictEntity(gb, new LineConflict());
        small.addInspLine(d[0]);
        LineConflictEntity big = cm.createLineConflictEntity(gb, new LineConflict());
        for (int k = 0; k < 3; k++) {
            big.addInspLine(d[k]);
        }
        cm.createLineConflictEntity(ga, new LineConflict()).addInspLine(d[1]);
        anna.purge();
        // as closeImport does
        cm.countAffectedLines(p.getId());
        gm.countAffectedLinesForProject(p.getId());
        // The presort runs after the affected-line counts. The order checked below puts big, with
        // 3 lines, before small, with 1.
        cm.presortForProject(p.getId());
        gm.presortForProject(p.getId());
        anna.purge();
        // The project is loaded again after the purge, and the group finders below use this copy.
        p = anna.getProject(p.getId());

        // Group "a" is listed before "b" even though "b" was created first. Offset 1 with limit 1
        // then leaves only "b".
        assertEquals(ga.getId() + " " + gb.getId(), ids(gm.findFor(p, 0, 0)));
        assertEquals("" + gb.getId(), ids(gm.findFor(p, 1, 1)));
        gb = gm.findLineConflictGroup(gb.getId());
        assertEquals("b", gb.getLabel());
        // The count is 3, not 4: big covers d0, d1 and d2, and small covers d0 again. Position 1
        // follows group "a" at position 0.
        assertEquals(3, gb.getLineCount());
        assertEquals(1, gb.getPosition());
        assertEquals(2, gm.countLineConflictGroups(p));
        assertEquals(2, cm.countLineConflictsFor(gb));
        // The three conflicts are the two in group b plus the one in group a.
        assertEquals(3, cm.countFor(p));

        // the conflict with more lines first
        assertEquals(big.getId() + " " + small.getId(), ids(cm.findFor(gb, 0, 0)));
        LineConflictEntity b = cm.findLineConflictEntity(big.getId());
        assertEquals(3, b.getCount());
        assertEquals(0, b.getPosition());
        // By damage, the order is small then big, the reverse of the listing by group.
        assertEquals(small.getId() + " " + big.getId(), ids(cm.findFor(d[0])));
        assertEquals(d[0].getId() + " " + d[1].getId() + " " + d[2].getId(),
            ids(cm.fetchAffectedLines(big.getId(), 0, 0)));
        // Offset 2 with limit 1 gives the third damage, d2.
        assertEquals("" + d[2].getId(), ids(cm.fetchAffectedLines(big.getId(), 2, 1)));
        // Positions of affected lines start at 1 (d0 is 1, d2 is 3), while the conflict position
        // checked above starts at 0.
        assertEquals(1, cm.findPositionOfAffectedLine(b, d[0].getId()));
        assertEquals(3, cm.findPositionOfAffectedLine(b, d[2].getId()));

        // another group finds none of them
        HibernateProjectManager bert = TestDb.manager(sp, "bert", "status-expert");
        // gb is reassigned above, so the lambda needs this separate local copy of its ID.
        Integer g = gb.getId();
        assertThrows(ProjectStorageException.class,
            () -> bert.createLineConflictGroupManager().findLineConflictGroup(g));
        assertEquals(0, bert.createLineConflictManager().findFor(gb, 0, 0).size());
        assertEquals(0, bert.createLineConflictManager().fetchAffectedLines(big.getId(), 0, 0).size());
    }
}
