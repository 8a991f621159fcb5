/*
 * Holds the outcome of one inspection correlation: the list of line correlations, one count per
 * correlation category, a location correction and two BigDecimal values. Public getters serve
 * callers through InspectionCorrelator, while the package-private setters let only code in this
 * package fill it. Nothing is computed here; each getter returns whatever was last set, with null
 * lists and values and zero numbers until then.
 */
package com.cyteto.status.format.impl;

import com.cyteto.status.format.InspectionCorrelator;

import java.math.BigDecimal;
import java.util.List;

/**
 * The result of correlating two inspections along one mapping of their lines, filled in by
 * InspCorrelator.
 */
class InspectionCorrelatorImpl implements InspectionCorrelator {

   /**
    * Elements are InspLineCorrelation objects, each pairing a from line and a to line, either of
    * which may be null.
    */
   private List correlations;
   private int unchangedDamageCount;
   private int evolvedDamageCount;
   private int newDamageCount;
   private int clearedDamageCount;
   private int replacedDamageCount;
   /**
    * In InspFormatProcessorTest a line at 5 matched to one at 24.7 against the flow over 30 m
    * yields -0.3 here, that is 5 minus 5.3.
    */
   private double versatzKorrektur;
   private BigDecimal uegradMittel;
   private BigDecimal normUegradMittel;

   public List getCorrelations() { return correlations; }
   public int getUnchangedDamageCount() { return unchangedDamageCount; }
   public int getEvolvedDamageCount() { return evolvedDamageCount; }
   public int getNewDamageCount() { return newDamageCount; }
   public int getClearedDamageCount() { return clearedDamageCount; }
   public int getReplacedDamageCount() { return replacedDamageCount; }
   public double getVersatzkorrektur() { return versatzKorrektur; }
   public BigDecimal getUegradMittel() { return uegradMittel; }
   public BigDecimal getNormUegradMittel() { return normUegradMittel; }

   void setCorrelations( List correlations ) { this.correlations = correlations; }
   void setUnchangedDamageCount( int n ) { unchangedDamageCount = n; }
   void setEvolvedDamageCount( int n ) { evolvedDamageCount = n; }
   void setNewDamageCount( int n ) { newDamageCount = n; }
   void setClearedDamageCount( int n ) { clearedDamageCount = n; }
   void setReplacedDamageCount( int n ) { replacedDamageCount = n; }
   void setVersatzKorrektur( double k ) { versatzKorrektur = k; }
   void setUegradMittel( BigDecimal m ) { uegradMittel = m; }
   void setNormUegradMittel( BigDecimal m ) { normUegradMittel = m; }

}
