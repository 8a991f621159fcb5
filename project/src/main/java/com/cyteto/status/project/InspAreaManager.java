/*
 * Manages named inspection areas within a Project: it creates them, finds one by ID or by name,
 * and lists or removes all areas of a project. summarizeAreas works across all of a project's
 * areas.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Project;

import java.util.List;

public interface InspAreaManager
{
    
    InspArea createInspArea( Project p, String name )
      throws ProjectException;
    
    InspArea findArea( Integer id )
      throws ProjectException;
    
    List findAreasFor( Project p )
      throws ProjectException;
    
    InspArea queryByName( Project project, String name )
      throws ProjectException;
    
    void removeAreasFor( Project p )
      throws ProjectException;
    
    void summarizeAreas( Project p )
      throws ProjectException;
    
}
