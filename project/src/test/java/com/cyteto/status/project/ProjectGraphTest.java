/*
 * Builds one project that holds an instance of each persistent kind the test reaches, stores it,
 * reads parts of it back, clears it the way the import does and finally deletes it. The pieces are
 * a sewer, an area, two inspections, damages with a parameter and an extended damage, a header
 * conflict, a line conflict, an import record type and record, an import error and a correlation
 * mapping. Every manager comes from one HibernateProjectManager on a TestDb provider, so all
 * writes share the connection that end() rolls back. The raw SQL counts run on the session's
 * connection, so they see the rows of this uncommitted transaction.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.InspLineCorrelation;
import com.cyteto.status.format.InspectionCorrelation;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.ImportRecord;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictEntity;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;
import com.cyteto.status.project.parser.ParseMessage;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The mappings and schema.sql hold every persistent class of a project; clearing a project as
 * the import does (its collections delete their orphans) and deleting it leave no rows.
 */
public class ProjectGraphTest {

    /**
     * Its field descriptors key the header and line conflict contexts, both when they are built
     * and when they are read back.
     */
    private static final IsybauFormatDescription ISY =
        LogFormatImplementation.getInstance().getIsybauDescription();

    @After
    public void end() throws Exception {
        // Rolls back and closes this test's connection, so the graph built here never reaches
        // another test.
        TestDb.end();
    }

    /**
     * Returns the first column of the first row, whether that is a count(*) or a plain value. The
     * query must yield at least one row.
     */
    private static int count(Statement st, String sql) throws Exception {
        ResultSet r = st.executeQuery(sql);
        r.next();
        return r.getInt(1);
    }

    @Test
    public void storeClearAndDeleteAWholeProject() throws Exception {
        // One provider and therefore one connection for the whole test, which the raw SQL checks
        // below also use.
        StatusSessionProvider p = TestDb.provider();
        HibernateProjectManager pm = TestDb.manager(p, "anna", "status-user");
        Project pr = pm.createProject("A", null, null);
        // This is set only on the in-memory import info and is checked after the purges, so it has
        // to be stored along with the project.
        pr.getImportInfo().getSewerBaseInfo().setFilePath("k.txt");
        Sewer s = pm.createFixtureManager().createSewer(pr, "S1");
        InspArea area = pm.getInspAreaManager().createInspArea(pr, "north");
        // The two inspections of the same sewer and area differ only in their dates; i1 and i2
        // later become the initial and final inspection of the mapping.
        Inspection i1 = pm.createInspectionManager().createInspection(s, area, new Date(1));
        Inspection i2 = pm.createInspectionManager().createInspection(s, area, new Date(2));
        DamageManager dm = pm.createDamageManager();
        // d1 and d2 belong to i1 and d3 to i2. Because d2 is i1's second damage, it is read back
        // at list index 1 and its stored orderindex is 1.
        Damage d1 = dm.createDamage(i1);
        Damage d2 = dm.createDamage(i1);
        Damage d3 = dm.createDamage(i2);
        dm.setParameter(d2, "h-4-hauptkode", "BA");
        pm.createExtendedDamageManager().createExtendedDamage(d2, 0, BigDecimal.ONE, BigDecimal.TEN);
        HeaderConflict hc = new HeaderConflict();
        hc.setHeaderContext(Collections.singletonMap(ISY.getH3Material(), "B"));
        hc.setHeaderObmissions(Collections.singleton(ISY.getH3Video()));
        // This stores a context of one material value and one omitted video field; the material
        // value is read back through getConflictValues with the Isybau format.
        pm.getHeaderConflictManager().createHeaderConflict(i1, hc);
        LineConflict lc = new LineConflict();
        lc.setLineContext(Collections.singletonMap(ISY.getH4Hauptkode(), "BA"));
        LineConflictEntity le = pm.createLineConflictManager().createLineConflictEntity(
            pm.createLineConflictGroupManager().createLineConflictGroup(pr, "BA"), lc);
        le.addInspLine(d1);
        // These are the two lines that countAffectedLines must find, so the stored count below is
        // 2.
        le.addInspLine(d2);
        ImportRecordType t = pm.createImportRecordTypeManager().createImportRecordType(pr, "KH1");
        // This one property name is what fills imprectyp_propnms, one of the tables that must be
        // empty after the clear.
        t.getPropertyNames().add("kh-1-haltungslaenge");
        ImportRecord r = pm.createImportRecordManager().createImportRecord(pr, t);
        r.addDependent(s);
        r.addDependent(i1);
        // The record gets dependents at three levels: a sewer, an inspection and a damage.
        r.addDependent(d1);
        pm.createImportErrorManager().createImportErrorEntity(pr, new ParseMessage("h", 3, "bad"));
        // This is the single correlation pair of the mapping: d1 in the earlier inspection maps to
        // d3 in the later one as UNCHANGED.
        final List pairs = Collections.singletonList(new InspLineCorrelation() {
            public InspLine getFrom() { return d1; }
            public InspLine getTo() { return d3; }
            public InspectionCorrelation getCategory() { return InspectionCorrelation.UNCHANGED; }
            public BigDecimal getUebereinstimmungsgrad() { return BigDecimal.ONE; }
            public BigDecimal getNormUegrad() { return BigDecimal.ONE; }
        });
        // The correlator only hands over the pair and its counts. The returned id is what finds
        // the mapping again after the purges.
        Integer cm = pm.createCorrMappingManager().createCorrMapping(pr, s, i1, i2, 0,
            new InspectionCorrelator() {
                public List getCorrelations() { return pairs; }
                public int getUnchangedDamageCount() { return 1; }
                public int getEvolvedDamageCount() { return 0; }
                public int getNewDamageCount() { return 0; }
                public int getClearedDamageCount() { return 0; }
                public int getReplacedDamageCount() { return 0; }
                public double getVersatzkorrektur() { return 0.5; }
                public BigDecimal getUegradMittel() { return BigDecimal.ONE; }
                public BigDecimal getNormUegradMittel() { return BigDecimal.ONE; }
            }).getId();
        Integer id = pr.getId();
        // Writes the graph out before the two passes that work by project id on stored rows.
        pm.purge();
        pm.createLineConflictManager().countAffectedLines(id);
        pm.createImportRecordManager().denormalizeForProject(id);
        pm.purge();

        pr = pm.getProject(id);
        assertEquals("k.txt", pr.getImportInfo().getSewerBaseInfo().getFilePath());
        Inspection i = pm.createInspectionManager().getInspection(i1.getId());
        // Index 1 is d2, the damage that got the "BA" parameter, because damages keep the order
        // they were created in.
        Damage d = (Damage)i.getDamages().get(1);
        assertEquals("BA", d.getParameters().get("h-4-hauptkode"));
        HeaderConflictEntity h = (HeaderConflictEntity)i.getHeaderConflicts().iterator().next();
        assertEquals("B", h.getConflictValues(ISY.getIsybauFormat()).getHeaderContext()
            .get(ISY.getH3Material()));
        // d1 and d2 are the two lines counted for the entity.
        assertEquals(2, pm.createLineConflictManager().findLineConflictEntity(le.getId()).getCount());
        assertEquals(InspectionCorrelation.UNCHANGED, ((InspLineCorrelation)pm
            .createCorrMappingManager().findCorrMapping(cm).getCorrelation().getCorrelations()
            .get(0)).getCategory());
        Statement st = p.getSession().connection().createStatement();
        // Here count returns the orderindex value itself, and 1 is d2's zero-based position in
        // i1's damage list.
        assertEquals(1, count(st, "select orderindex from damage where damageid = " + d.getId()));

        // Clearing the project: each manager empties its project-level collection, then the
        // fixtures and areas go. The project row is kept, so the checks below show that the clear
        // alone leaves no dependent rows.
        pm.createImportErrorManager().removeFor(pr);
        pm.createImportRecordManager().removeFor(pr);
        pm.createImportRecordTypeManager().removeFor(pr);
        pm.createLineConflictGroupManager().removeFor(pr);
        pm.createCorrMappingManager().removeFor(pr);
        pr.removeFixtures();
        pm.getInspAreaManager().removeAreasFor(pr);
        pm.purge();
        // These are the join, value and per-project tables that the graph above filled; each one
        // must hold no rows after the clear.
        String[] tables = { "fixture", "insparea", "damage_params", "value", "conflict_hdrobm",
            "lincfl_insplins", "insplincorr", "importerror", "imprectyp_propnms", "impreclin" };
        for (int n = 0; n < tables.length; n++) {
            assertEquals(tables[n], 0, count(st, "select count(*) from " + tables[n]));
        }
        // Only after the clear is the project itself deleted and the project table checked for
        // rows.
        pm.delete(pm.getProject(id));
        pm.purge();
        assertEquals(0, count(st, "select count(*) from project"));
    }
}
