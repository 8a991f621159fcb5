/*
 * Links one imported record, of a given type and project, to the sewers, manholes, inspections and
 * damages created from it. The addDependent overloads accept only this package's implementation
 * classes and append to lists that are created on first use. The no-arg constructor and private
 * accessors serve Hibernate, which sets the id, the invalid flag and the collections. The
 * query-name constants identify named queries for record counts and exports.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ImportRecord;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// *---------------------------------------------------------
class ImportRecordData
    implements ImportRecord {
    private static final Log log = LogFactory.getLog(ImportRecordData.class);

    /**
     * Query name.
     */
    static final String QUERY_TOTAL_SEWER_BASE_RECCNT = "totalSewerBaseRecordCount";
    /**
     * Query name.
     */
    static final String QUERY_TOTAL_SEWER_INSP_RECCNT = "totalSewerInspRecordCount";
    /**
     * Query name.
     */
    static final String QUERY_INVALID_SEWER_INSP_REC_COUNT = "invalSewerInspRecordCount";
    /**
     * Query name.
     */
    static final String QUERY_EXPORT = "queryExport";

    /**
     * Query name.
     */
    static final String QUERY_SEWER_INSP_EXPORT = "querySewerInspExport";

    /**
     * Query name.
     */
    static final String QUERY_SEWER_BASE_EXPORT = "querySewerBaseExport";
    /**
     * Set through setId by persistence; it stays null on a record that has not been saved.
     */
    private Integer id;
    private ImportRecordType type;
    private Project project;
    /**
     * Starts as the empty string, so getText returns "" rather than null until setText is called.
     */
    private String text = "";
    /**
     * Changed only through the private setter, so other classes can read the flag but not set it.
     */
    private boolean invalid;
    /**
     * Each collection stays null until the first addDependent of its kind or until the mapping
     * sets it.
     */
    private Collection sewers;
    private Collection manholes;
    private Collection inspections;
    private Collection inspLines;

    // *---------------------------------------------------------
    ImportRecordData(Project p, ImportRecordType t) {
        // Project and type are stored as given, without checks, so null is kept as is.
        this.project = p;
        this.type = t;
    }

    // *---------------------------------------------------------
    // for Hibernate

    /**
     * Constructor.
     */
    private ImportRecordData() {
    }

    // *---------------------------------------------------------
    public Integer getId() {
        return id;
    }

    // *---------------------------------------------------------
    public void addDependent(Sewer sewer) throws ProjectException {
        // instanceof is false for null, so this one test rejects both null and any other Sewer
        // implementation with IllegalArgumentException.
        if (!(sewer instanceof SewerData)) {
            log.fatal("addDependent(Sewer): null or stale sewer");
            throw new IllegalArgumentException("null or stale sewer");
        }

        log.trace("addDependent(Sewer): enter");
        // Appends to a list, so adding the same sewer twice stores it twice.
        getSewers().add(sewer);
        log.trace("addDependent(Sewer): exit");
    }

    // *---------------------------------------------------------
    public void addDependent(Manhole manhole) {
        // Same null and implementation check as for sewers.
        if (!(manhole instanceof ManholeData)) {
            log.fatal("addDependent(Manhole): null or stale manhole");
            throw new IllegalArgumentException("null or stale manhole");
        }

        log.trace("addDependent(Manhole): enter");
        getManholes().add(manhole);
        log.trace("addDependent(Manhole): exit");
    }

    // *---------------------------------------------------------
    public void addDependent(Inspection insp) {
        // Same check again: only InspectionData instances are accepted.
        if (!(insp instanceof InspectionData)) {
            log.fatal("addDependent(Inspection): null or stale inspection");
            throw new IllegalArgumentException("null or stale inspection");
        }

        log.trace("addDependent(Inspection): enter");
        getInspections().add(insp);
        log.trace("addDependent(Inspection): exit");
    }

    // *---------------------------------------------------------
    public void addDependent(Damage line) {
        // Damages are checked against DamageData and collected in inspLines.
        if (!(line instanceof DamageData)) {
            log.fatal("addDependent(Damage): null or stale insp line");
            throw new IllegalArgumentException("null or stale insp line");
        }

        log.trace("addDependent(Damage): enter");

        getInspLines().add(line);

        log.trace("addDependent(Damage): exit");
    }

    // *---------------------------------------------------------
    public void setText(String text) {
        this.text = text;
    }

    // *---------------------------------------------------------
    public String getText() {
        return text;
    }

    // *---------------------------------------------------------
    public boolean isInvalid() {
        return invalid;
    }

    // *---------------------------------------------------------
    // for hibernate

    /**
     * Getter sewers.
     */
    private Collection getSewers() {
        // Creates an ArrayList on first use so addDependent works on a fresh record before any
        // collection is set.
        if (sewers == null) {
            sewers = new ArrayList();
        }

        return sewers;
    }

    // *---------------------------------------------------------
    private void setSewers(Collection s) {
        // Replaces the list outright, which lets Hibernate install its own collection.
        sewers = s;
    }

    // *---------------------------------------------------------

    /**
     * Getter manholes.
     */
    private Collection getManholes() {
        if (manholes == null) {
            manholes = new ArrayList();
        }

        return manholes;
    }

    // *---------------------------------------------------------
    private void setManholes(Collection s) {
        this.manholes = s;
    }

    // *---------------------------------------------------------

    /**
     * Getter inspections.
     */
    private Collection getInspections() {
        if (inspections == null) {
            inspections = new ArrayList();
        }

        return inspections;
    }

    // *---------------------------------------------------------
    private void setInspections(Collection s) {
        this.inspections = s;
    }

    // *---------------------------------------------------------

    /**
     * Getter insplines.
     */
    private Collection getInspLines() {
        if (inspLines == null) {
            inspLines = new ArrayList();
        }

        return inspLines;
    }

    // *---------------------------------------------------------
    private void setInspLines(Collection s) {
        this.inspLines = s;
    }

    // *---------------------------------------------------------

    /**
     * Getter type.
     */
    private ImportRecordType getType() {
        return type;
    }

    // *---------------------------------------------------------

    /**
     * Getter project.
     */
    private Project getProject() {
        return project;
    }

    // *---------------------------------------------------------

    /**
     * Setter id.
     */
    private void setId(Integer i) {
        this.id = i;
    }

    // *---------------------------------------------------------

    /**
     * Setter type.
     */
    private void setType(ImportRecordType t) {
        this.type = t;
    }

    // *---------------------------------------------------------

    /**
     * Setter project.
     */
    private void setProject(Project p) {
        project = p;
    }

    // *---------------------------------------------------------
    private void setInvalid(boolean inv) {
        // The only way to change the invalid flag; it is private and used by the mapping.
        this.invalid = inv;
    }
}
