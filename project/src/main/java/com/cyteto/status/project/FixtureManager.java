/*
 * Manages the fixtures of a project: sewers, laterals and manholes are each created under a
 * Project with a name, found by name within that project, and listed per project. Sewers can also
 * be found by ID, listed per area or listed as bare IDs. Parameters of any Fixture are set one at
 * a time or from a Map, and a single Fixture is fetched by ID.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.Fixture;
import com.cyteto.status.project.data.Lateral;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.util.List;
import java.util.Map;

/**
 * User Interface for Fixture management functionality.
 */
public interface FixtureManager
{
    
    Sewer createSewer( Project p, String name )
      throws ProjectException;

    Lateral createLateral( Project p, String name )
      throws ProjectException;

    Manhole createManhole( Project p, String name )
      throws ProjectException;

    /**
     * The raw List return types here and below leave the element type to the implementation, so
     * callers must cast each element.
     */
    List findSewersForArea( Integer areaId )
      throws ProjectException;
    
    void setParameters( Fixture c, Map params )
      throws ProjectException;
    
    void setParameter( Fixture c, String key, String value )
      throws ProjectException;
    
    Fixture getFixture( Integer id )
      throws ProjectException;
    
    Sewer findSewer( Integer id )
      throws ProjectException;
    
    List findSewersFor( Project p )
      throws ProjectException;
    
    /**
     * Unlike findSewersFor, this takes a project ID rather than a Project object and yields IDs
     * rather than Sewer objects.
     */
    List findSewerIdsForProject( Integer projectId )
      throws ProjectException;
    
    Sewer findSewerByName( Project p, String name )
      throws ProjectException;

    /**
     * IZW: Lateral = Hausanschluss
     */
    Lateral findDrainByName( Project p, String name )
      throws ProjectException;
    
    /**
     * IZW: Lateral = Hausanschluss
     */
    List findDrainsFor( Project p )
      throws ProjectException;
    
    Manhole findManholeByName( Project p, String name )
      throws ProjectException;
    
    List findManholesFor( Project p )
      throws ProjectException;

    void flush()
      throws ProjectException;

    void loadInspections( Sewer s )
      throws ProjectException;
    
}
