/*
 * Sets up three inspection areas, four sewers with length, width, material and kind parameters,
 * and five inspections, then summarizes the areas before each test. One test checks the area
 * summaries and their total. The other checks the navigation outlines of all, valid and invalid
 * sewers, and shows that user "bert" sees an empty outline.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.InspAreaSummary;
import com.cyteto.status.project.data.InspAreaSummaryHelper;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.data.navi.AreaOutline;
import com.cyteto.status.project.data.navi.SewerOutline;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Inspection areas and navigation outline, against the test database. */
public class InspAreaManagerTest {

    private StatusSessionProvider sp;

    private HibernateProjectManager anna;

    private Project p;

    private InspAreaManager am;

    @Before
    public void areasWithInspectedSewers() throws Exception {
        sp = TestDb.provider();
        anna = TestDb.manager(sp, "anna", "status-user");
        p = anna.createProject("P", null, null);
        am = anna.getInspAreaManager();
        InspArea a = am.createInspArea(p, "Main St");
        InspArea b = am.createInspArea(p, "Bridge Rd");
        am.createInspArea(p, "Empty");
        // S1 inspected twice in a and once in b, S2 in a, S3 in b, S4 nowhere
        Sewer s1 = sewer("S1", "010.50", "300", "B", "K", 0);
        Sewer s2 = sewer("S2", "004.25", "400", "PVC", "K", 2);
        Sewer s3 = sewer("S3", "020.00", "300", "B", "R", 0);
        sewer("S4", "001.00", "100", "B", "K", 0);
        InspectionManager im = anna.createInspectionManager();
        im.createInspection(s1, a, new Date(0));
        im.createInspection(s1, a, new Date(1000));
        im.createInspection(s2, a, new Date(0));
        im.createInspection(s3, b, new Date(0));
        im.createInspection(s1, b, new Date(2000));
        anna.purge();
        // Areas are summarized on a freshly loaded project between two purges, so the tests read
        // stored summaries.
        am.summarizeAreas(anna.getProject(p.getId()));
        anna.purge();
        p = anna.getProject(p.getId());
    }

    /**
     * Creates a sewer in p, sets its four parameters and stores the error count. S2 is the only
     * sewer with errors (2), and it shows up only in the invalid outline.
     */
    private Sewer sewer(String name, String len, String dn, String material, String art, int errors)
            throws ProjectException {
        Sewer s = anna.createFixtureManager().createSewer(p, name);
        Map m = new HashMap();
        m.put("kh-1-haltungslaenge", len);
        m.put("kh-1-profilbreite", dn);
        m.put("kh-2-material", material);
        m.put("kh-2-kanalart-2", art);
        anna.createFixtureManager().setParameters(s, m);
        s.setPlausErrorCount(new Integer(errors));
        return s;
    }

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    @Test
    public void summariesOfAreasAndTheirTotal() throws Exception {
        InspArea a = am.queryByName(p, "Main St");
        assertNull(am.queryByName(p, "Nowhere"));
        // Creating a second area with an existing name throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> am.createInspArea(p, "Main St"));
        InspAreaSummary s = am.findArea(a.getId()).getSummary();
        assertEquals(2, s.getSewerCount());
        // 10.50 for S1 plus 4.25 for S2 gives 14.75. S1 is counted once even though it was
        // inspected twice in this area.
        assertEquals(new BigDecimal("14.75"), s.getTotalLength());
        assertEquals(Arrays.asList(new Object[] {new BigDecimal("300"), new BigDecimal("400")}),
            Arrays.asList(s.getDnValues().toArray()));
        // Materials given as "B" and "PVC" read back padded to four characters.
        assertEquals("[B   , PVC ]", s.getMaterialValues().toString());
        assertEquals("S1 S2", InspectionManagerTest.names(
            anna.createFixtureManager().findSewersForArea(a.getId())));

        s = am.queryByName(p, "Bridge Rd").getSummary();
        assertEquals(2, s.getSewerCount());
        // 20.00 for S3 plus 10.50 for S1 gives 30.50.
        assertEquals(new BigDecimal("30.50"), s.getTotalLength());
        assertEquals("[K, R]", s.getKanalartValues().toString());

        // The total adds up per area: 2 + 2 + 0 sewers gives 4, with S1 counted once in each area,
        // and 14.75 + 30.50 gives 45.25. S4 has no inspection and adds nothing.
        InspAreaSummary t = new InspAreaSummaryHelper().totalAreas(am.findAreasFor(p));
        assertEquals(4, t.getSewerCount());
        assertEquals(new BigDecimal("45.25"), t.getTotalLength());
        assertEquals("[B   , PVC ]", t.getMaterialValues().toString());
        assertEquals(0, am.queryByName(p, "Empty").getSummary().getSewerCount());
    }

    /**
     * Renders each area as its name, a colon, its sewer names after spaces, and "; ". For example,
     * "Main St: S1 S2; ".
     */
    private static String outline(List areas) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = areas.iterator(); i.hasNext(); ) {
            AreaOutline a = (AreaOutline)i.next();
            b.append(a.getAreaName()).append(':');
            for (Iterator j = a.getSewers().iterator(); j.hasNext(); ) {
                b.append(' ').append(((SewerOutline)j.next()).getSewerName());
            }
            b.append("; ");
        }
        return b.toString();
    }

    @Test
    public void outlinesOfAllValidAndInvalidSewersByArea() throws Exception {
        NaviManager n = anna.getNaviManager();
        // Areas come in name order. "Empty" has no inspected sewers and does not appear.
        assertEquals("Bridge Rd: S1 S3; Main St: S1 S2; ", outline(n.outlineAll(p.getId())));
        assertEquals("Bridge Rd: S1 S3; Main St: S1; ", outline(n.outlineValidSewers(p.getId())));
        assertEquals("Main St: S2; ", outline(n.outlineInvalidSewers(p.getId())));
        // Index 1 is "Main St", and its sewer at index 1 is S2.
        AreaOutline a = (AreaOutline)n.outlineAll(p.getId()).get(1);
        assertEquals(am.queryByName(p, "Main St").getId(), a.getAreaId());
        assertEquals(anna.createFixtureManager().findSewerByName(p, "S2").getId(),
            ((SewerOutline)a.getSewers().get(1)).getSewerId());
        assertEquals("", outline(TestDb.manager(sp, "bert", "status-expert").getNaviManager()
            .outlineAll(p.getId())));
    }
}
