/*
 * Holds the import figures for one kind of object: the source file path, the object count, and the
 * total, correct and invalid record counts. All counts are Integer, so null means not set, and
 * ImportInfoData.clear resets them all to null. No relation between the counts is enforced here;
 * for example, correct plus invalid need not equal total.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ImportObjectInfo;

class ImportObjectInfoData
    implements ImportObjectInfo {
    /**
     * Reachable only through the private accessors below.
     */
    private Integer id;
    private String filePath;
    private Integer objectCount;
    private Integer totalRecordCount;
    private Integer correctRecordCount;
    private Integer invalidRecordCount;

    public String getFilePath() {
        return filePath;
    }

    public Integer getObjectCount() {
        return objectCount;
    }

    public Integer getTotalRecordCount() {
        return totalRecordCount;
    }

    public Integer getCorrectRecordCount() {
        return correctRecordCount;
    }

    public Integer getInvalidRecordCount() {
        return invalidRecordCount;
    }

    public void setFilePath(String p) {
        this.filePath = p;
    }

    public void setObjectCount(Integer n) {
        this.objectCount = n;
    }

    public void setTotalRecordCount(Integer n) {
        this.totalRecordCount = n;
    }

    public void setCorrectRecordCount(Integer n) {
        this.correctRecordCount = n;
    }

    public void setInvalidRecordCount(Integer n) {
        this.invalidRecordCount = n;
    }

    private Integer getId() {
        return id;
    }

    private void setId(Integer id) {
        this.id = id;
    }
}
