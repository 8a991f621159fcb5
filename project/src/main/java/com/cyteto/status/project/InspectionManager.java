package com.cyteto.status.project;

import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Sewer;

import java.util.Date;
import java.util.Map;

/**
 * Manages inspections and their lines; update() must be called after InspLines are added to keep
 * the persistent state in sync.
 */
public interface InspectionManager
{
    
    /**
     * Creates a new Inspection object for the given Sewer and InspArea.
     */
    Inspection createInspection( Sewer s, InspArea a, Date date )
      throws ProjectException;
    
    void removeInspection( Inspection i )
      throws ProjectException;
    
    /**
     * Sets several parameters from a raw Map; setParameter sets one key and value.
     */
    void setParameters( Inspection i, Map params )
      throws ProjectException;
    
    void setParameter( Inspection i, String key, String value )
      throws ProjectException;
    
    Inspection getInspection( Integer id )
      throws ProjectException;
    
    void loadInspLines( Inspection i )
      throws ProjectException;
    
    /**
     * Keeps the persistent state of the Inspection object in sync with the
     * (cached) transient state. This method must be called after InspLines
     * have been added.
     */
    void update( Inspection i )
      throws ProjectException;
    
}
