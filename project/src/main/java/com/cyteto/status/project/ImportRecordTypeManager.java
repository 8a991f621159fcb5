/*
 * Creates named import record types under a Project, removes all types of a project, and looks one
 * up from an Integer ID.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Project;

public interface ImportRecordTypeManager
{
    
    ImportRecordType createImportRecordType( Project p, String name )
      throws ProjectException;
    
    void removeFor( Project p )
      throws ProjectException;
    
    ImportRecordType findImportRecordType( Integer projectId )
      throws ProjectException;
    
}
