package com.cyteto.status.project;

import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.LineConflictEntity;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;

import java.util.List;

/**
 * Manages line conflict entities within groups, their affected lines and cached affected-line
 * counts.
 */
public interface LineConflictManager
{
    
    /**
     * Stores the format-level LineConflict as an entity in group g.
     */
    LineConflictEntity createLineConflictEntity( LineConflictGroup g, LineConflict c )
      throws ProjectException;
    
    LineConflictEntity findLineConflictEntity( Integer id )
      throws ProjectException;
    
    /**
     * Paged by firstResult and maxResults; countLineConflictsFor(g) gives the total for the group.
     */
    List findFor( LineConflictGroup g, int firstResult, int maxResults )
      throws ProjectException;
    
    /**
     * Unpaged, unlike the group variant above.
     */
    List findFor( Damage d )
      throws ProjectException;
    
    /**
     * Counts over a whole project, whereas countLineConflictsFor counts within one group.
     */
    int countFor( Project p )
      throws ProjectException;
    
    /**
     * Finds and sorts all lines that are affected by the line conflict with
     * the given ID. For each affected line the transition count is updated.
     */
    List fetchAffectedLines( Integer conflictId, int firstResult, int maxResults )
      throws ProjectException;
    
    /**
     * Gets the position of the cursor pointing to the given line.
     * The line must be part of the affected lines of the conflict, otherwise
     * the result will be 0 (not found).
     */
    int findPositionOfAffectedLine( LineConflictEntity e, Integer lineId )
      throws ProjectException;
    
    int countLineConflictsFor( LineConflictGroup g )
      throws ProjectException;

    /**
     * Counts the number of affected lines of the given line conflict and caches
     * the result with the line conflict.
     */
    void countAffectedLines( Integer lineConflictId )
      throws ProjectException;

    /**
     * Presorts all <em>included</em> LineConflictEntity objects in the given project.
     * @param projectId the ID of the Project
     */
    void presortForProject( Integer projectId )
      throws ProjectException;


}
