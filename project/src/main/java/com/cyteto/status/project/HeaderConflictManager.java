/*
 * Turns a format-level HeaderConflict for an Inspection into a stored HeaderConflictEntity and
 * finds one by ID. It also pages through a project's entities with firstResult and maxResults, and
 * countForProject gives the total for paging.
 */
package com.cyteto.status.project;

import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.Inspection;

import java.util.List;

public interface HeaderConflictManager extends BaseConflictManager
{
    
    HeaderConflictEntity createHeaderConflict( Inspection i, HeaderConflict c )
      throws ProjectException;
    
    HeaderConflictEntity findById( Integer id )
      throws ProjectException;
    
    List findForProject( Integer projectId, int firstResult, int maxResults )
      throws ProjectException;
    
    int countForProject( Integer projectId )
      throws ProjectException;
    
}
