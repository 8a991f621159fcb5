package com.cyteto.status.project;

import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;

import java.util.List;

/**
 * Groups belong to one Project; countAffectedLinesForProject is valid only after vertical location
 * of line conflicts has run.
 */
public interface LineConflictGroupManager
{

    LineConflictGroup createLineConflictGroup( Project p, String expType )
      throws ProjectException;

    void removeFor( Project p )
      throws ProjectException;
    
    /**
     * Paged by firstResult and maxResults; countLineConflictGroups gives the total.
     */
    List findFor( Project p, int firstResult, int maxResults )
      throws ProjectException;

    LineConflictGroup findLineConflictGroup( Integer id )
      throws ProjectException;

    int countLineConflictGroups( Project p )
      throws ProjectException;

    /**
     * Counts all affected lines for each LineConflict group that has been localized.
     * Must be called after vertical location of line conflicts.
     */
    void countAffectedLinesForProject( Integer projectId )
      throws ProjectException;

    /**
     * Presorts all LineConflictGroups in the given project.
     * @param projectId the ID of the Project
     */
    void presortForProject( Integer projectId )
      throws ProjectException;


}
