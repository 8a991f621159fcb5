/*
 * Holds one parse message recorded against a project during import: the file name, line and text
 * copied from a ParseMessage. The public constructor sets the column to zero. The private
 * constructor and accessors let the persistence layer create, fill and read the record.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ImportErrorEntity;
import com.cyteto.status.project.parser.ParseMessage;

class ImportErrorData implements ImportErrorEntity {
    /**
     * Names of named queries for a project's import errors and for their count.
     */
    static final
    String QUERY_FOR_PROJECT = "importErrorsForProject";
    static final
    String COUNT_FOR_PROJECT = "importErrorCountForProject";

    private Integer id;
    private ProjectData project;
    private String fileName;
    private int line;
    private int column;
    private String message;


    private ImportErrorData() {
    }

    ImportErrorData(ProjectData project, ParseMessage message) {
        this.project = project;
        // The values are copied out of the message, so the record does not keep a reference to the
        // ParseMessage.
        this.fileName = message.getName();
        this.line = message.getLine();
        this.column = 0;
        this.message = message.getMessage();
    }

    public String getFileName() {
        return fileName;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getMessage() {
        return message;
    }

    private Integer getId() {
        return id;
    }

    private void setId(Integer id) {
        this.id = id;
    }

    private ProjectData getProject() {
        return project;
    }

    private void setProject(ProjectData p) {
        this.project = p;
    }

    private void setFileName(String n) {
        this.fileName = n;
    }

    private void setLine(int l) {
        this.line = l;
    }

    private void setColumn(int c) {
        this.column = c;
    }

    private void setMessage(String m) {
        this.message = m;
    }
}
