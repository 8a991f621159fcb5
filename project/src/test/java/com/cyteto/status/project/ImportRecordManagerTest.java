/*
 * Builds import record types and records for a project, ties them to a sewer, a manhole, an
 * inspection and two damage lines, and adds a header conflict and two line conflicts.
 * denormalizeForProject then runs between purges. The test checks how many records count as sewer
 * base and sewer inspection records, and which are invalid. A second test stores import errors for
 * two projects and pages through those of one project.
 */
package com.cyteto.status.project;

import static org.junit.Assert.*;

import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ImportErrorEntity;
import com.cyteto.status.project.data.ImportRecord;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;
import com.cyteto.status.project.parser.ParseMessage;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Import records, record types and import errors, against the test database. */
public class ImportRecordManagerTest {

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    /**
     * Creates a record type and adds exactly one property name to its set. That set reads back
     * later as a singleton.
     */
    private static ImportRecordType type(HibernateProjectManager m, Project p, String name,
            String property) throws Exception {
        ImportRecordType t = m.createImportRecordTypeManager().createImportRecordType(p, name);
        t.getPropertyNames().add(property);
        return t;
    }

    @Test
    public void recordCountsAndInvalidRecords() throws Exception {
        StatusSessionProvider sp = TestDb.provider();
        HibernateProjectManager anna = TestDb.manager(sp, "anna", "status-user");
        Project p = anna.createProject("P", null, null);
        // The helper creates sewer "S1", which is looked up by name for the first KH1 record.
        Inspection i = ConflictManagerTest.inspection(anna, p);
        DamageManager dm = anna.createDamageManager();
        Damage d0 = dm.createDamage(i);
        Damage d1 = dm.createDamage(i);
        IsybauFormatDescription f = LogFormatImplementation.getInstance().getIsybauDescription();
        ImportRecordType kh1 = type(anna, p, "KH1", "kh-1-haltungslaenge");
        ImportRecordType h1 = type(anna, p, "H1", f.getH1Datum().getId());
        ImportRecordType h4 = type(anna, p, "H4", f.getH4Kuerzel7().getId());
        ImportRecordManager rm = anna.createImportRecordManager();
        // One KH1 record depends on the sewer and one on the manhole; both are counted as the 2
        // sewer base records.
        rm.createImportRecord(p, kh1).addDependent(anna.createFixtureManager().findSewerByName(p, "S1"));
        rm.createImportRecord(p, kh1).addDependent(anna.createFixtureManager().createManhole(p, "M1"));
        ImportRecord rh = rm.createImportRecord(p, h1);
        rh.addDependent(i);
        ImportRecord r0 = rm.createImportRecord(p, h4);
        r0.addDependent(d0);
        r0.setText("H4 line 0");
        ImportRecord r1 = rm.createImportRecord(p, h4);
        r1.addDependent(d1);
        // a header error on h-1-datum, a line error on h-4-kuerzel-7, an omission of another field
        HeaderConflict hc = new HeaderConflict();
        hc.setHeaderErrors(Collections.singletonMap(f.getH1Datum(), "31.02.2004"));
        anna.getHeaderConflictManager().createHeaderConflict(i, hc);
        LineConflictManager cm = anna.createLineConflictManager();
        LineConflictGroup g = anna.createLineConflictGroupManager().createLineConflictGroup(p, "g");
        LineConflict lc = new LineConflict();
        lc.setLineErrors(Collections.singletonMap(f.getH4Kuerzel7(), "XYZ"));
        cm.createLineConflictEntity(g, lc).addInspLine(d0);
        lc = new LineConflict();
        // The omitted field is H4Hauptkode, not the h-4-kuerzel-7 property of type H4, so record
        // r1 is expected to stay valid.
        lc.setLineObmissions(Collections.singleton(f.getH4Hauptkode()));
        cm.createLineConflictEntity(g, lc).addInspLine(d1);
        anna.purge();
        // Denormalization runs between two purges, and the invalid flags are read only after it.
        rm.denormalizeForProject(p.getId());
        anna.purge();

        assertEquals(2, rm.countAllSewerBaseRecords(p.getId()));
        // The three inspection records are rh, r0 and r1. Two are invalid: rh through the header
        // error on its H1 date, and r0 through the line error on its H4 field.
        assertEquals(3, rm.countAllSewerInspRecords(p.getId()));
        assertEquals(2, rm.countInvalidSewerInspRecords(p.getId()));
        assertTrue(rm.findImportRecord(rh.getId()).isInvalid());
        ImportRecord r = rm.findImportRecord(r0.getId());
        assertTrue(r.isInvalid());
        assertEquals("H4 line 0", r.getText());
        assertFalse(rm.findImportRecord(r1.getId()).isInvalid());
        ImportRecordType t = anna.createImportRecordTypeManager().findImportRecordType(h4.getId());
        assertEquals("H4", t.getName());
        assertEquals(Collections.singleton("h-4-kuerzel-7"), t.getPropertyNames());
        // User "bert" counts none of anna's inspection records.
        assertEquals(0, TestDb.manager(sp, "bert", "status-expert").createImportRecordManager()
            .countAllSewerInspRecords(p.getId()));
    }

    @Test
    public void importErrorsOfAProject() throws Exception {
        HibernateProjectManager anna = TestDb.manager(TestDb.provider(), "anna", "status-user");
        Project p = anna.createProject("P", null, null);
        ImportErrorManager em = anna.createImportErrorManager();
        for (int k = 1; k <= 3; k++) {
            em.createImportErrorEntity(p, new ParseMessage("h.txt", k, "bad " + k));
        }
        // This error belongs to project Q and must not appear in p's count of 3.
        em.createImportErrorEntity(anna.createProject("Q", null, null),
            new ParseMessage("k.txt", 1, "other"));
        anna.purge();

        assertEquals(3, em.countForProject(p.getId()));
        assertEquals(3, em.findForProject(p.getId(), 0, 0).size());
        List page = em.findForProject(p.getId(), 2, 1);
        assertEquals(1, page.size());
        ImportErrorEntity e = (ImportErrorEntity)page.get(0);
        assertEquals("h.txt", e.getFileName());
        assertEquals(3, e.getLine());
        assertEquals("bad 3", e.getMessage());
    }
}
