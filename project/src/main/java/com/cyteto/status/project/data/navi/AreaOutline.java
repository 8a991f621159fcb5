package com.cyteto.status.project.data.navi;

import java.util.Collections;
import java.util.List;

/** Outline info for a project area.
*/
public class AreaOutline {
    
    private Integer areaId;
    private String areaName;
    private List sewers;
    
    
    public AreaOutline( Integer areaId, String areaName, List sewers ) {
        this.areaId = areaId;
        this.areaName = areaName;
        
        // The list is wrapped, not copied: later changes to the caller's list show through here,
        // and a null list throws NullPointerException.
        this.sewers = Collections.unmodifiableList( sewers );
    }
    
    
    /** Area ID.
    */
    public Integer getAreaId() {
        return areaId;
    }
    
    
    /** The area name.
    */
    public String getAreaName() {
        return areaName;
    }
    
    
    /** Sewers in this area.
    */
    public List getSewers() {
        return sewers;
    }
    
}
