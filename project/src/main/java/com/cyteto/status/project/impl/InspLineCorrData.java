/*
 * Records one correlated pair of inspection lines within a correlation mapping: the source and
 * target damage lines, their pair index, a correlation category and two BigDecimal degrees. All
 * values are set once through the constructor and then only read through the InspLineCorrelation
 * getters. The private accessors read and write the same fields for reflective property access.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.format.InspLineCorrelation;
import com.cyteto.status.format.InspectionCorrelation;

import java.math.BigDecimal;

class InspLineCorrData implements InspLineCorrelation {
    private Integer id;
    private CorrMappingData mapping;
    private int pairNumber;
    private DamageData fromLine;
    private DamageData toLine;
    private InspectionCorrelation category;
    private BigDecimal uebereinstimmungsgrad;
    private BigDecimal normUegrad;
    
    private InspLineCorrData() {} // for hibernate
    /**
     * Stores each argument as given, without checks, so a null line, category or degree is kept
     * and later returned as null; index becomes the pair number.
     */
    InspLineCorrData( 
        CorrMappingData map, int index,
        DamageData from, DamageData to,
        InspectionCorrelation cat,
        BigDecimal ueg, BigDecimal nueg
    ) {
        mapping = map;
        pairNumber = index;
        fromLine = from;
        toLine = to;
        category = cat;
        uebereinstimmungsgrad = ueg;
        normUegrad = nueg;
    }

	private Integer getId() { return id; } // for hibernate
	private void setId( Integer id ) { this.id = id; } // for hibernate
	private CorrMappingData getMapping() { return mapping; } // for hibernate
	private void setMapping( CorrMappingData m ) { mapping = m; } // for hibernate
	private int getPairNumber() { return pairNumber; } // for hibernate
	private void setPairNumber( int n ) { pairNumber = n; } // for hibernate
	/**
	 * The property names from and to map onto the fromLine and toLine fields, which matches the
	 * public getFrom and getTo.
	 */
	private void setFrom( DamageData l ) { fromLine = l; } // for hibernate
	private void setTo( DamageData l ) { toLine = l; } // for hibernate
	private void setCategory( InspectionCorrelation cat ) { category = cat; } // for hibernate
	private void setUebereinstimmungsgrad( BigDecimal ueg ) { uebereinstimmungsgrad = ueg; } // for hibernate
	private void setNormUegrad( BigDecimal n ) { normUegrad = n; } // for hibernate
    
    /**
     * The DamageData fields are handed out through the InspLine type, so the interface only
     * exposes InspLine behaviour of the stored lines.
     */
    public InspLine getFrom() { return fromLine; }
    public InspLine getTo() { return toLine; }
    public InspectionCorrelation getCategory() { return category; }
    public BigDecimal getUebereinstimmungsgrad() { return uebereinstimmungsgrad; }
    public BigDecimal getNormUegrad() { return normUegrad; }
}
