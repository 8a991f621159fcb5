package com.cyteto.status.project;

import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.Inspection;

import java.util.Map;
import java.util.Set;

/**
 * Manages Damage contexts of inspections, their parameters, and the lines they exclude from the
 * pre-allocation.
 */
public interface DamageManager
{
    
    /**
     * Creates a new Damage context.
     */
    Damage createDamage( Inspection i )
      throws ProjectException;
    
    void removeDamage( Damage d )
      throws ProjectException;
    
    /**
     * Sets several parameters at once from a raw Map; setParameter sets a single key and value.
     */
    void setParameters( Damage d, Map params )
      throws ProjectException;
    
    void setParameter( Damage d, String key, String value )
      throws ProjectException;
    
    Damage getDamage( Integer id )
      throws ProjectException;
    
    /**
     * Returns a set containing all InspLine IDs of lines that were allocated
     * to this inspection in the pre-allocation that are now excluded by
     * this damage context (due to disconnection).
     */
    Set findPreexcludedLinesForInsp( Integer inspectionId )
      throws ProjectException;
    
    /**
     * Returns a set containing all InspLine IDs of lines that were pre-allocated
     * to this conflict and will be either excluded or included through this damage
     * context.
     */
    Set findPreexcludedLinesForConflict( Integer conflictId )
      throws ProjectException;
    
    /**
     * Takes a damage ID, not a Damage, like the find methods below.
     */
    boolean testChangedIgnorables( Integer damageId )
      throws ProjectException;
    
    /**
     * Returns a raw Set; the element type is not fixed by this signature.
     */
    Set findIgnorableLinesForSewer( Integer sewerId )
      throws ProjectException;
    
    /**
     * Presorts all <em>included</em> InspAreas, Sewers in the given project.
     * @param projectId the ID of the Project
     */
    void presortForProject( Integer projectId )
      throws ProjectException;
    
}
