/*
 * Holds an import record type that belongs to a project: its id, its name and a mutable set of
 * property names, with package-level setters for the name and the project.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Project;

import java.util.HashSet;
import java.util.Set;

class ImportRecordTypeData implements ImportRecordType {
    private Integer id;
    private Project project;
    private String name;
    private Set propertyNames;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set getPropertyNames() {
    	// Creates the set on first use, so callers always get a non-null set they can add to; the
    	// stored set itself is returned.
    	if (propertyNames == null) propertyNames = new HashSet();
        return propertyNames;
    }

    void setProject(Project p) { project = p; }
    void setName(String name) { this.name = name; }

    private Project getProject() { return project; } // for hibernate
    private void setId(Integer id) { this.id = id; } // for hibernate
    private void setPropertyNames(Set n) { propertyNames = n; } // for hibernate
}
