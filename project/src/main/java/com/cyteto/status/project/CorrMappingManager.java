/*
 * Declares the storage operations for CorrMapping records, each tying a base inspection and a
 * correlated inspection of one sewer in a project. The operations cover lookup by ID, removal of
 * all records for a project, and outlines and counts keyed by project ID or sewer ID.
 */
package com.cyteto.status.project;

import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.project.data.CorrMapping;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.util.List;

/**
 * Every method here reports failure through the checked ProjectException, so callers must catch it
 * or declare it.
 */
public interface CorrMappingManager
{
    
    CorrMapping createCorrMapping( Project project, Sewer sewer, Inspection baseInsp, Inspection corrInsp, int action, InspectionCorrelator c )
      throws ProjectException;

    CorrMapping findCorrMapping( Integer id )
      throws ProjectException;

    void removeFor( Project p )
      throws ProjectException;

    List outlineForProject( Integer projectId )
      throws ProjectException;
    
    List outlineForSewer( Integer sewerId )
      throws ProjectException;

    int countCorrInspForProject( Integer projectId )
      throws ProjectException;

    int countCorrInspForSewer( Integer sewerId )
      throws ProjectException;

    /**
     * Loads the inspections for this CorrMapping object.
     */
    void loadInspections( CorrMapping m )
      throws ProjectException;
    
}
