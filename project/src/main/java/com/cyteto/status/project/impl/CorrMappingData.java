package com.cyteto.status.project.impl;

import com.cyteto.status.format.InspLineCorrelation;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.project.data.CorrMapping;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Correlation implementation.
 */
public class CorrMappingData implements CorrMapping, InspectionCorrelator {


    private static final Log log
	  = LogFactory.getLog( CorrMappingData.class );

    /* Query strings.
    */
    static final String OUTLINE_FOR_PROJECT = "corrForProject";
    static final String OUTLINE_FOR_SEWER = "corrForSewer";
    static final String COUNT_CORR_INSP_FOR_PROJECT = "countCorrInspForProject";
    static final String COUNT_CORR_INSP_FOR_SEWER = "countCorrInspForSewer";
    static final String FETCH_INSP_FOR_CORR = "fetchInspForCorr";

    /**
     * This is for identifying this element in a persistency store.
     */
    private Integer id;

    /** The superset. Redundant but offers easier queries.
    */
    private Project project;
    private Sewer sewer;

    /** The two mapped inspections. */
    private Inspection initialInspection;
    private Inspection finalInspection;

    /** Mappings will be numbered using ascending numbers, starting with zero.
    */
    private int sequenceNumber;

    /** A list of actually computed correlations, which are implied by
     *  the imported inspections.
    */
    private List correlations;

    private int unchangedDamageCount;
    private int evolvedDamageCount;
    private int newDamageCount;
    private int clearedDamageCount;
    private int replacedDamageCount;
    private double versatzkorrektur;
    private BigDecimal uegradMittel;
    private BigDecimal normUegradMittel;
    
    
    /** Required by Hibernate.
    */
    private CorrMappingData() {
    }
    
    
    /** A mapping is an ordered InspectionCorrelator packed into an
     *  appropriate resource. Hence, the correlator actually retains
     *  all of the data; we just adopt all relevant data for search
     *  queries.
     * @param p Current project context.
     * @param s Current sewer context.
     * @param init Initial inspection.
     * @param fin Final inspection.
     * @param seqno Sequence number assigned with this mapping.
     * @param c A correlator with actual correlation data.
     * @throws java.lang.IllegalArgumentException for non-matching args
     */
    CorrMappingData( Project p, Sewer s,
		 Inspection init, Inspection fin, int seqno,
		 InspectionCorrelator c ) {
	
	// All five references must be non-null; seqno is not checked.
	if (p == null || s == null || init == null || fin == null || c == null) {
	    log.fatal( "<init>: null arguments" );
	    throw new IllegalArgumentException( "null arguments" );
	}
	project = p;
	sewer = s;
	
	initialInspection = init;
	finalInspection = fin;
	sequenceNumber = seqno;
	
	// The summary figures are copied now, so later changes to c are not reflected here. The
	// correlation lines are rebuilt below as InspLineCorrData objects.
	unchangedDamageCount = c.getUnchangedDamageCount();
	evolvedDamageCount = c.getEvolvedDamageCount();
	newDamageCount = c.getNewDamageCount();
	clearedDamageCount = c.getClearedDamageCount();
	replacedDamageCount = c.getReplacedDamageCount();
	versatzkorrektur = c.getVersatzkorrektur();
	uegradMittel = c.getUegradMittel();
	normUegradMittel = c.getNormUegradMittel();

	correlations = new ArrayList();
	
	// Each line gets an index in the iteration order of c's correlations, starting at zero: three
	// correlations become 0, 1 and 2.
	int idx = 0;
	Iterator i = c.getCorrelations().iterator();
	while (i.hasNext()) {
	    InspLineCorrelation l = (InspLineCorrelation)i.next();
	    DamageData from;
	    DamageData to;
	    // Both ends must already be DamageData instances; any other type is treated as stale.
	    try {
		from = (DamageData)l.getFrom();
		to = (DamageData)l.getTo();
	    }
	    catch (ClassCastException e) {
		// The cast failure becomes IllegalArgumentException, which aborts construction.
		log.fatal( "<init>: stale inspection lines" );
		throw new IllegalArgumentException( "stale inspection lines" );
	    }
	    InspLineCorrData ld = new InspLineCorrData( this, idx++,
	      from, to, l.getCategory(), l.getUebereinstimmungsgrad(),
	      l.getNormUegrad() );
	    correlations.add( ld );
	}
    }


    private void setId( Integer id ) {
	this.id = id;
    }
    

    private Project getProject() {
	return project;
    }
    

    private void setProject( Project p ) {
	this.project = p;
    }


    private Sewer getSewer() {
	return sewer;
    }
    

    private void setSewer( Sewer s ) {
	this.sewer = s;
    }
    

    private void setInitialInspection( Inspection insp ) {
	this.initialInspection = insp;
    }


    private void setFinalInspection( Inspection insp ) {
	this.finalInspection = insp;
    }
    
    
    private void setSequenceNumber( int seqno ) {
	this.sequenceNumber = seqno;
    }
    

    private void setCorrelations( List l ) {
	this.correlations = l;
    }

    private void setUnchangedDamageCount( int n ) {
	this.unchangedDamageCount = n;
    }

    private void setEvolvedDamageCount( int n ) {
	this.evolvedDamageCount = n;
    }

    private void setNewDamageCount( int n ) {
	this.newDamageCount = n;
    }

    private void setClearedDamageCount( int n ) {
	this.clearedDamageCount = n;
    }

    private void setReplacedDamageCount( int n ) {
	this.replacedDamageCount = n;
    }
    
    private void setVersatzkorrektur( double v ) {
	this.versatzkorrektur = v;
    }
    
    private void setUegradMittel( BigDecimal u ) {
	this.uegradMittel = u;
    }
    
    private void setNormUegradMittel( BigDecimal n ) {
	this.normUegradMittel = n;
    }

    

    /**
     * An ID for identifying this instance in an underlying persistence
     * (DAO) store.
     */
    public Integer getId() {
        return id;
    }


    /**
     * An inspection correlation in its raw and original form.
     */
    public InspectionCorrelator getCorrelation() {
	// The mapping itself serves as the correlator, since it holds the copied figures and lines.
	return this;
    }
    

    /** The first inspection, where damages refer to.
    */
    public Inspection getInitialInspection() {
	return initialInspection;
    }
    

    /**
     * The second inspection, where newer damages are found.
     */
    public Inspection getFinalInspection() {
	return finalInspection;
    }
    

    /** Sequence number.
    */
    public int getSequenceNumber() {
	return sequenceNumber;
    }
    
    
    /**
     * A list of correlated damages.
     * Each element is an instance of {@link InspLineCorrData}.
     */
    public List getCorrelations() {
	// correlations is null after the no-arg constructor until it is set. An empty list is created
	// instead, so this method always returns a list.
	if (correlations == null) {
	    correlations = new ArrayList();
	}
	return correlations;
    }


    public int getUnchangedDamageCount() {
	return unchangedDamageCount;
    }


    public int getEvolvedDamageCount() {
	return evolvedDamageCount;
    }


    public int getNewDamageCount() {
	return newDamageCount;
    }


    public int getClearedDamageCount() {
	return clearedDamageCount;
    }


    public int getReplacedDamageCount() {
	return replacedDamageCount;
    }
    
    
    public double getVersatzkorrektur() {
	return versatzkorrektur;
    }
    
    
    public BigDecimal getUegradMittel() {
	return uegradMittel;
    }


    public BigDecimal getNormUegradMittel() {
	return normUegradMittel;
    }

}
