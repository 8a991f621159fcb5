package com.cyteto.status.project.data.navi;

/** Outline info for a project sewer.
*/
public class SewerOutline {
    
    private String sewerName;
    private Integer sewerId;
    
    
    /**
     * The ID comes first, then the name. There are no setters, so both stay fixed after
     * construction.
     */
    public SewerOutline( Integer sewerId, String sewerName ) {
        this.sewerId = sewerId;
        this.sewerName = sewerName;
    }
    
    
    /** Sewer ID.
    */
    public Integer getSewerId() {
        return sewerId;
    }
    
    
    /** The sewer name.
    */
    public String getSewerName() {
        return sewerName;
    }
    
}
