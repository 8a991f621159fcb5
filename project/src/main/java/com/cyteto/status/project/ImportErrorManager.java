/*
 * Records each ParseMessage for a Project as an ImportErrorEntity and lists a project's entries
 * one page at a time. It also counts a project's entries and removes all of them at once.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.ImportErrorEntity;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.parser.ParseMessage;

import java.util.List;

public interface ImportErrorManager
{
    
    ImportErrorEntity createImportErrorEntity( Project p, ParseMessage msg )
      throws ProjectException;
    
    List findForProject( Integer projectId, int firstResult, int maxResults )
      throws ProjectException;
    
    void removeFor( Project p )
      throws ProjectException;
    
    int countForProject( Integer projectId )
      throws ProjectException;
    
}
