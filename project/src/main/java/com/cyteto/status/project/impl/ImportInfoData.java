/*
 * Collects the totals of one import: overall sewer length, error count and four per-kind summaries
 * (sewer base, sewer inspection, drain base, drain inspection). The four summary getters create an
 * empty ImportObjectInfoData on first use, so callers never receive null. clear() blanks all
 * values in place without dropping the summary objects.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ImportInfo;
import com.cyteto.status.project.data.ImportObjectInfo;

import java.math.BigDecimal;

class ImportInfoData
    implements ImportInfo {
    private Integer id;
    private BigDecimal totalSewerLength;
    private Integer totalImportErrors;
    /**
     * The four summaries may be null until their getter is first called or the mapping sets them.
     */
    private ImportObjectInfoData sewerBaseInfo;
    private ImportObjectInfoData sewerInspectionInfo;
    private ImportObjectInfoData drainBaseInfo;
    private ImportObjectInfoData drainInspectionInfo;

    // *---------------------------------------------------------
    // *
    // * interface: com.cyteto.status.project.data.ImportInfo
    // *
    // *---------------------------------------------------------
    public BigDecimal getTotalSewerLength() {
        return totalSewerLength;
    }

    // *---------------------------------------------------------
    public Integer getTotalImportErrorCount() {
        return totalImportErrors;
    }

    // *---------------------------------------------------------
    public ImportObjectInfo getSewerBaseInfo() {
        // Created once and then reused, so values written through the returned object are kept on
        // this record.
        if (sewerBaseInfo == null) {
            sewerBaseInfo = new ImportObjectInfoData();
        }

        return sewerBaseInfo;
    }

    // *---------------------------------------------------------
    public ImportObjectInfo getSewerInspectionInfo() {
        if (sewerInspectionInfo == null) {
            sewerInspectionInfo = new ImportObjectInfoData();
        }

        return sewerInspectionInfo;
    }

    // *---------------------------------------------------------
    public ImportObjectInfo getDrainBaseInfo() {
        if (drainBaseInfo == null) {
            drainBaseInfo = new ImportObjectInfoData();
        }

        return drainBaseInfo;
    }

    // *---------------------------------------------------------
    public ImportObjectInfo getDrainInspectionInfo() {
        if (drainInspectionInfo == null) {
            drainInspectionInfo = new ImportObjectInfoData();
        }

        return drainInspectionInfo;
    }

    // *---------------------------------------------------------
    public void setTotalSewerLength(BigDecimal total) {
        this.totalSewerLength = total;
    }

    // *---------------------------------------------------------
    public void setTotalImportErrorCount(Integer n) {
        this.totalImportErrors = n;
    }

    // *---------------------------------------------------------
    public void clear() {
        // The sub-info objects and their ids are kept; only their values are nulled. For example,
        // after clear() getSewerBaseInfo() returns the same object, now with a null path and null
        // counts.
        totalSewerLength = null;
        totalImportErrors = null;

        // Summaries never fetched are still null; the helper skips them rather than creating them.
        clear(sewerBaseInfo);
        clear(sewerInspectionInfo);
        clear(drainBaseInfo);
        clear(drainInspectionInfo);
    }

    /**
     * Package-visible, unlike the other three summary setters, which are private.
     */
    void setSewerInspectionInfo(ImportObjectInfoData info) {
        this.sewerInspectionInfo = info;
    }

    private Integer getId() {
        return id;
    }

    private void setId(Integer id) {
        this.id = id;
    }

    private void setSewerBaseInfo(ImportObjectInfoData info) {
        this.sewerBaseInfo = info;
    }

    private void setDrainBaseInfo(ImportObjectInfoData info) {
        this.drainBaseInfo = info;
    }

    private void setDrainInspectionInfo(ImportObjectInfoData info) {
        this.drainInspectionInfo = info;
    }

    // *---------------------------------------------------------
    private void clear(ImportObjectInfoData info) {
        // Needed because clear() passes fields that may never have been created.
        if (info != null) {
            info.setFilePath(null);
            info.setObjectCount(null);
            info.setTotalRecordCount(null);
            info.setCorrectRecordCount(null);
            info.setInvalidRecordCount(null);
        }
    }
}
