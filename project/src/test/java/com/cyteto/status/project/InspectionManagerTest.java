/*
 * Creates an inspection with three damage lines (plain, control code and excluded), extended
 * damages and a line conflict, then reads them back after a purge. It checks which lines count as
 * pre-excluded or ignorable, and how testChangedIgnorables responds as flags change. User "bert"
 * gets empty results. The second test shows that a presort by a user other than the project's
 * creator leaves a sewer added later at the end.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.format.ExtendedDamage;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ExtendedDamageEntity;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictEntity;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Inspections, damage lines and extended damages, against the test database. */
public class InspectionManagerTest {

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    /**
     * Anything that is not a Sewer is cast to InspArea. Names are joined with spaces and trimmed.
     */
    static String names(Collection c) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = c.iterator(); i.hasNext(); ) {
            Object o = i.next();
            b.append(o instanceof Sewer ? ((Sewer)o).getName() : ((InspArea)o).getName()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void inspectionWithLinesAndExtendedDamages() throws Exception {
        StatusSessionProvider sp = TestDb.provider();
        HibernateProjectManager anna = TestDb.manager(sp, "anna", "status-user");
        Project p = anna.createProject("P", null, null);
        Sewer s = anna.createFixtureManager().createSewer(p, "S1");
        InspArea a = anna.getInspAreaManager().createInspArea(p, "Main St");
        InspectionManager im = anna.createInspectionManager();
        DamageManager dm = anna.createDamageManager();
        Inspection i = im.createInspection(s, a, new Date(0));
        im.setParameter(i, "h-3-video", "V1");
        Damage plain = dm.createDamage(i);
        dm.setParameter(plain, "h-4-kuerzel-7", "BAB");
        Damage control = dm.createDamage(i);
        control.setControlCode(true);
        control.setIgnored(true);
        Damage excluded = dm.createDamage(i);
        excluded.setExcluded(true);
        ExtendedDamageManager em = anna.createExtendedDamageManager();
        // Extended damages are created in the reverse of line order, yet plain's comes back at
        // index 0.
        em.createExtendedDamage(excluded, 1, new BigDecimal("4.00"), new BigDecimal("9.50"));
        em.createExtendedDamage(plain, 0, new BigDecimal("1.00"), new BigDecimal("3.00"));
        LineConflictGroupManager gm = anna.createLineConflictGroupManager();
        LineConflictEntity c = anna.createLineConflictManager().createLineConflictEntity(
            gm.createLineConflictGroup(p, "g"), new LineConflict());
        c.addInspLine(plain);
        c.addInspLine(excluded);
        im.update(i);
        anna.purge();

        i = im.getInspection(i.getId());
        im.loadInspLines(i);
        List lines = i.getDamages();
        // loadInspLines returns the lines in the order they were created.
        assertEquals(Arrays.asList(new Object[] {plain.getId(), control.getId(), excluded.getId()}),
            Arrays.asList(new Object[] {((Damage)lines.get(0)).getId(),
                ((Damage)lines.get(1)).getId(), ((Damage)lines.get(2)).getId()}));
        assertEquals("V1", i.getParameters().get("h-3-video"));
        assertEquals("BAB", dm.getDamage(plain.getId()).getParameters().get("h-4-kuerzel-7"));

        HashSet ex = new HashSet(Arrays.asList(new Object[] {excluded.getId()}));
        // The conflict holds plain and excluded, but only the excluded line is pre-excluded.
        assertEquals(ex, dm.findPreexcludedLinesForInsp(i.getId()));
        assertEquals(ex, dm.findPreexcludedLinesForConflict(c.getId()));
        // The control-code line and the excluded line are ignorable; plain is not.
        assertEquals(new HashSet(Arrays.asList(new Object[] {control.getId(), excluded.getId()})),
            dm.findIgnorableLinesForSewer(s.getId()));
        // the excluded line is ignorable but not yet ignored
        assertTrue(dm.testChangedIgnorables(p.getId()));
        ((Damage)lines.get(2)).setIgnored(true);
        anna.purge();
        // With both ignorable lines now ignored, nothing has changed.
        assertFalse(dm.testChangedIgnorables(p.getId()));
        // Clearing the control code leaves the line ignored but no longer ignorable, so
        // testChangedIgnorables reports a change again.
        dm.getDamage(control.getId()).setControlCode(false);
        anna.purge();
        assertTrue(dm.testChangedIgnorables(p.getId()));

        List ed = em.findForInspection(i.getId());
        assertEquals(2, ed.size());
        assertEquals(plain.getId(), ((ExtendedDamageEntity)ed.get(0)).getLineEntity().getId());
        assertEquals(new BigDecimal("9.50"), ((ExtendedDamage)ed.get(1)).getEndLocation());

        // another group sees none of it
        HibernateProjectManager bert = TestDb.manager(sp, "bert", "status-expert");
        DamageManager bm = bert.createDamageManager();
        assertTrue(bm.findPreexcludedLinesForInsp(i.getId()).isEmpty());
        assertTrue(bm.findIgnorableLinesForSewer(s.getId()).isEmpty());
        assertTrue(bert.createExtendedDamageManager().findForInspection(i.getId()).isEmpty());
    }

    /**
     * Sewers created as S3, S1, S2 and areas created as B, A come back in name order after anna's
     * presort. S0 is added after that presort, and bert, who is not the project's creator, then
     * runs the presort. S0 stays last, which shows bert's presort changed no positions.
     */
    @Test
    public void presortOrdersAreasAndSewersOfTheOwnersProjectByName() throws Exception {
        StatusSessionProvider sp = TestDb.provider();
        HibernateProjectManager anna = TestDb.manager(sp, "anna", "status-user");
        HibernateProjectManager bert = TestDb.manager(sp, "bert", "status-user");
        Project p = anna.createProject("P", null, null);
        FixtureManager fm = anna.createFixtureManager();
        InspAreaManager am = anna.getInspAreaManager();
        fm.createSewer(p, "S3");
        fm.createSewer(p, "S1");
        fm.createSewer(p, "S2");
        am.createInspArea(p, "B");
        am.createInspArea(p, "A");
        anna.purge();
        anna.createDamageManager().presortForProject(p.getId());
        p = anna.getProject(p.getId());
        fm.createSewer(p, "S0");
        anna.purge();
        // only the owner's presort writes positions: S0 stays last
        bert.createDamageManager().presortForProject(p.getId());
        p = anna.getProject(p.getId());
        assertEquals("S1 S2 S3 S0", names(fm.findSewersFor(p)));
        assertEquals("A B", names(am.findAreasFor(p)));
    }
}
