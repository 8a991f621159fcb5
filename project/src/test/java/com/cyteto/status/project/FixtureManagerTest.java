/*
 * Creates sewers, a manhole and a lateral in one project, sets their parameters, and adds two
 * inspections and a damage, then checks all of it after a purge. The checks cover lookup by name
 * and ID, parsed parameter values, equality and inspection loading. The second test shows that
 * user "bert" gets ProjectSecurityException on anna's fixtures. It also shows that removing a
 * project's fixtures leaves nothing to find.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.project.data.Fixture;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Sewers, manholes and laterals of a project. */
public class FixtureManagerTest {

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    @Test
    public void createFindAndLoadFixtures() throws Exception {
        StatusSessionProvider p = TestDb.provider();
        HibernateProjectManager pm = TestDb.manager(p, "anna", "status-user");
        FixtureManager fm = pm.createFixtureManager();
        Project pr = pm.createProject("A", null, null);
        // The name carries a space on each side, yet findSewerByName with "S1 " returns this same
        // sewer below.
        Sewer s1 = fm.createSewer(pr, " S1 ");
        Sewer s2 = fm.createSewer(pr, "S2");
        Manhole m = fm.createManhole(pr, "M1");
        fm.createLateral(pr, "L1");
        Map params = new HashMap();
        // The string " 12.50" reads back as BigDecimal 12.50. BigDecimal.equals compares scale, so
        // it would not equal 12.5, the value kept separately through setLength.
        params.put("kh-1-haltungslaenge", " 12.50");
        // The trailing spaces of "B   " come back unchanged.
        params.put("kh-2-material", "B   ");
        fm.setParameters(s1, params);
        fm.setParameter(m, "ks-1-deckelhoehe", "101.250");
        s1.setLength(new BigDecimal("12.5"));
        InspArea area = pm.getInspAreaManager().createInspArea(pr, "north");
        InspectionManager im = pm.createInspectionManager();
        // The later-dated inspection is created first. loadInspections still returns the earlier
        // one, first, at index 0.
        im.createInspection(s1, area, new Date(2000000000000L));
        Inspection first = im.createInspection(s1, area, new Date(1000000000000L));
        pm.createDamageManager().createDamage(first);
        Integer id = pr.getId();
        pm.purge();

        pr = pm.getProject(id);
        Sewer s = fm.findSewerByName(pr, "S1 ");
        assertEquals(s1.getId(), s.getId());
        assertEquals(new BigDecimal("12.50"), s.getValue(SewerProperty.KH_1_HALTUNGSLAENGE));
        assertEquals("B   ", s.getValue(SewerProperty.KH_2_MATERIAL));
        assertEquals(new BigDecimal("12.5"), s.getLength());
        assertEquals("S2", fm.findSewer(s2.getId()).getName());
        Fixture f = fm.getFixture(m.getId());
        assertEquals(new BigDecimal("101.250"), ((Manhole)f).getValue(ManholeProperty.KS_1_DECKELHOEHE));
        // getFixture and findManholeByName return the same instance, not just an equal one.
        assertSame(f, fm.findManholeByName(pr, "M1"));
        assertEquals(2, fm.findSewersFor(pr).size());
        assertEquals(1, fm.findManholesFor(pr).size());
        assertEquals("L1", fm.findDrainByName(pr, "L1").getName());
        assertEquals(1, fm.findDrainsFor(pr).size());
        // Only sewer IDs are listed, in creation order; the manhole and the lateral are left out.
        assertEquals(Arrays.asList(s1.getId(), s2.getId()), fm.findSewerIdsForProject(id));
        // equal by class and ID, not by a hash code that happens to match
        assertEquals(s1, s);
        assertFalse(s.equals(Integer.valueOf(s.hashCode())));

        fm.loadInspections(s);
        assertEquals(2, s.getInspections().size());
        Inspection i = (Inspection)s.getInspections().get(0);
        assertEquals(first.getId(), i.getId());
        assertEquals(1, i.getDamages().size());
        assertEquals(area.getId(), pm.getInspAreaManager().queryByName(pr, "north").getId());
    }

    @Test
    public void strangersNeitherSeeNorChangeAndRemovalDeletesOrphans() throws Exception {
        StatusSessionProvider p = TestDb.provider();
        HibernateProjectManager pm = TestDb.manager(p, "anna", "status-user");
        FixtureManager fm = pm.createFixtureManager();
        Project pr = pm.createProject("A", null, null);
        Integer s = fm.createSewer(pr, "S1").getId();
        Integer m = fm.createManhole(pr, "M1").getId();
        pm.purge();

        FixtureManager bert = TestDb.manager(p, "bert", "status-expert").createFixtureManager();
        assertThrows(ProjectSecurityException.class, () -> bert.findSewer(s));
        assertThrows(ProjectSecurityException.class, () -> bert.getFixture(m));
        // Bert then tries to add a sewer to a project loaded through anna's manager.
        Project pa = pm.getProject(pr.getId());
        assertThrows(ProjectSecurityException.class, () -> bert.createSewer(pa, "S9"));

        // removeFixtures followed by purge deletes both the sewer and the manhole, so the
        // manhole's ID no longer resolves.
        pa.removeFixtures();
        pm.purge();
        assertEquals(0, fm.findSewerIdsForProject(pr.getId()).size());
        assertThrows(ProjectStorageException.class, () -> fm.getFixture(m));
    }
}
