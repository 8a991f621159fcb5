package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.InspAreaSummary;
import com.cyteto.status.project.data.InspAreaSummaryModifier;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Project;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class InspAreaData implements InspArea,InspAreaSummaryModifier {
    private static final Log log = LogFactory.getLog(InspAreaData.class);

    static final String QUERY_NAVI_ALL = "naviOutlineAll";
    static final String QUERY_NAVI_VALID = "naviOutlineValid";
    static final String QUERY_NAVI_INVALID = "naviOutlineInvalid";
    static final String QUERY_DIST_VALUES_BY_AREA = "distValuesByArea";
    static final String QUERY_VALUES_BY_AREA = "valuesByArea";
    static final String QUERY_COUNT_SEWERS = "countSewers";
    static final String JOIN_SEWERS_TO_AREAS = "joinSewersToAreas";

    private Integer id;
    private String name;
    private Project project;
    private Set inspections;

    // sewers:
    // for services ONLY, filled by a native SQL query at read
    // IGNORED for insert and delete, but UPDATE STORES WRONG VALUES HERE
    private Set sewers;

    // summary information; that's all lazily updated and stored with the area data
    private int sewerCount; // number of sewer objects that refer by area name
    /**
     * Starts at zero with scale 2. BigDecimal.add keeps the larger scale, so adding 1.5 gives
     * 1.50.
     */
    private BigDecimal totalLength = new BigDecimal( "0.00" ); // SUM of all damage start positions
    private Set dnValues; // DISTINCT of all DN values of refering sewers
    private Set materialValues; // DISTINCT of all material value of refering sewers
    private Set kanalartValues; // DISTINCT of all Kanalart values of refering sewers


    InspAreaData( Project project, String name ) {
        this.project = project;
        this.name = name;
    }
    
    private InspAreaData() {} // for hibernate and services
    
	Set getSewers() {
		if (sewers == null) sewers = new HashSet();
		return sewers;
	}

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set getInspections() {
        if (inspections == null) inspections = new HashSet();
        return inspections;
    }

    public void addInspection( Inspection inspection ) {
        // instanceof is false for null too, so this one check rejects both null and other
        // Inspection implementations.
        if (!(inspection instanceof InspectionData)) {
            log.fatal( "addInspection: null or stale inspection" );
            throw new IllegalArgumentException( "null or stale inspection" );
        }
        InspectionData insp = (InspectionData) inspection;
        // The link is stored only on the inspection. This area's inspections set is not changed
        // here.
        insp.setArea( this );
    }

    /**
     * The area is its own summary, so the summary values always belong to this object.
     */
    public InspAreaSummary getSummary() {
        return this;
    }

    public InspArea getArea() {
        return this;
    }


//
//  InspAreaSummary INTERFACE
//

    public int getSewerCount() {
        return sewerCount;
    }

    public BigDecimal getTotalLength() {
        return totalLength;
    }

    public Set getDnValues() {
        // TreeSet keeps the values sorted and drops duplicates. A null value, or a mix of element
        // types, throws on insert.
        if (dnValues == null) dnValues = new TreeSet();
        return dnValues;
    }

    public Set getMaterialValues() {
        if (materialValues == null) materialValues = new TreeSet();
        return materialValues;
    }

    public Set getKanalartValues() {
        if (kanalartValues == null) kanalartValues = new TreeSet();
        return kanalartValues;
    }


//
//  InspAreaSummaryModifier INTERFACE
//

    public void setSewerCount( int n ) {
        sewerCount = n;
    }

    public void addLength( BigDecimal l ) {
        // A null argument throws NullPointerException and leaves the total unchanged.
        totalLength = totalLength.add( l );
    }

    public void addDnValue( BigDecimal v ) {
        getDnValues().add( v );
    }

    public void addMaterialValue( String v ) {
        getMaterialValues().add( v );
    }

    public void addKanalartValue( String v ) {
        getKanalartValues().add( v );
    }


//  ----- Hibernate -----

    private Project getProject() { return project; } // for hibernate
    private void setInspections( Set s ) { inspections = s; } // for hibernate
    private void setProject( Project project ) { this.project = project; }   // for hibernate
    private void setId( Integer id ) { this.id = id; } // for hibernate
    private void setName( String name ) { this.name = name; }   // for hibernate
    private void setTotalLength( BigDecimal t ) { totalLength = t; } // for hibernate
    private void setDnValues( Set s ) { dnValues = s; } // for hibernate
    private void setMaterialValues( Set s ) { materialValues = s; } // for hibernate
    private void setKanalartValues( Set s ) { kanalartValues = s; } // for hibernate
	private void setSewers( Set s ) { sewers = s; } // for hibernate
}
