/*
 * Scores how two numeric damage values of one line field correlate between an earlier and a later
 * log. The constructor fixes the null score, the pattern that makes different codes equivalent,
 * and the value domain. defineOnEquiv and defineOnNotEquiv supply the rest and must be called
 * before onEquiv and onNotEquiv. equivalent decides which path applies: onEquiv evaluates the
 * formula on both values, while onNotEquiv maps a code correlation to a low or high score by a
 * threshold.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.scalar.ScalarValueSource;
import com.cyteto.techinfo.data.DataImpl;
import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.MatchPredicate;
import com.cyteto.techinfo.data.ParameterCreator;
import com.cyteto.techinfo.data.TechNumber;
import com.cyteto.techinfo.data.TechValueRange;
import com.cyteto.techinfo.data.Unit;
import com.cyteto.techinfo.data.ValueUndefinedException;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Numeric Zusatz correlation function.
 */
public class NumZusatzCorrelator implements ScalarValueSource {
  
  // Constants
  //----------
  
  private static final Log log = LogFactory.getLog( NumZusatzCorrelator.class );
  
  
  // Members
  //--------
  
  private String         tag;                // Name
  private LogField       field;              // Line field identifying damage
  private double         onNull;             // Correlation if undefined
  private Pattern        equivForNotEqual;   // Container to check equivalence
  private Formula        expression;         // Expression for equivalent codes
  private double         onNotApplicable;    // Correlation if not applicable
  private Unit           nominalUnit;        // Numeric unit
  private TechValueRange domain;             // Possible values
  private double         threshold;          // Code weight threshold
  private double         lowValue;           // Correlation below threshold
  private double         highValue;          // Correlation above threshold
  
  
  // Life cycle
  //-----------
  
  NumZusatzCorrelator( String   tag,
                       LogField field,
                       double   onNull,
                       MatchPredicate equiv,
                       TechValueRange domain ) {
    
    this.tag             = tag;
    this.field           = field;
    this.onNull          = onNull;
    // Only the regular expression of the match predicate is kept, and equivalent matches it
    // against the whole string.
    this.equivForNotEqual = equiv.getPattern();
    this.domain          = domain;
    
  }  // NumZusatzCorrelator
  
  
  // Implementation
  //---------------
  
  void defineOnEquiv( Formula expr, Unit nominalUnit, double onNotApplicable ) {
    
    this.expression      = expr;
    this.nominalUnit     = nominalUnit;
    this.onNotApplicable = onNotApplicable;
    
  }
  
  
  void defineOnNotEquiv( double threshold, double lowValue, double highValue ) {
    
    this.threshold = threshold;
    this.lowValue  = lowValue;
    this.highValue = highValue;
    
  }
  
  
  public double onNull() {
    
    return onNull;
    
  }
  
  
  /**
   * Two values are equivalent when both are strings and they are either equal or both wholly
   * matched by the pattern; with a pattern matching "A|B", "A" and "B" are equivalent. Any
   * non-string argument, null included, gives false.
   */
  public boolean equivalent( Object initCodeVal, Object finalCodeVal ) {
    boolean equivalent = false;
    
    String initCode  = null;
    String finalCode = null;
    
    if (    ( initCodeVal instanceof String )
         && ( finalCodeVal instanceof String ) ) {
      initCode  = (String)initCodeVal;
      finalCode = (String)finalCodeVal;
      
      equivalent = initCode.equals( finalCode ) ||
                   ( equivForNotEqual.matcher( initCode  ).matches() &&
                     equivForNotEqual.matcher( finalCode ).matches() );
    }
    
    return equivalent;
    
  }  // equivalent
  
  
  public double onNotApplicable() {
    
    return onNotApplicable;
    
  }
  
  
  public double onEquiv( BigDecimal initValue, BigDecimal finalValue ) {
    
    // Both values are required, because the formula always receives exactly two arguments with the
    // initial value first.
    if ( ( initValue == null ) || ( finalValue == null ) ) {
      
      log.fatal( "NumZusatzCorrelator: null arguments" );
      throw new IllegalArgumentException( "null arguments" );
      
    }
    
    double correl;
    
    try {
      
      // Both values are wrapped in the nominal unit so the formula works in that unit, and the
      // result is requested in that unit as well.
      ParameterCreator creator = DataImpl.getCreator();
      TechNumber[] args = new TechNumber[ 2 ];
      args[ 0 ] = creator.createTechNumber( nominalUnit, initValue );
      args[ 1 ] = creator.createTechNumber( nominalUnit, finalValue );
      TechNumber result = expression.evaluate( args, nominalUnit );
      
      // Clamp result to domain
      if ( result.compareTo( domain.getMin() ) <= 0 ) result = domain.getMin();
      else if ( domain.getMax().compareTo( result ) <= 0 ) result = domain.getMax();
      
      // Clamping turns a result of 120 in a domain of 0 to 100 into 100. The value is then
      // multiplied by its unit factor, so 0.5 in a unit with factor 1000 yields 500.
      BigDecimal value = result.getValue().multiply( result.getUnit().getFactor() );
      
      correl = value.doubleValue();
      
    }
    
    catch ( ValueUndefinedException vuw ) {
      
      // An undefined formula result is returned as NaN and not thrown.
      correl = Double.NaN;
      
    }
    
    return correl;
    
  }  // onEquiv
  
  
  public double onNotEquiv( double codeCorr ) {
    
    double correl;
    
         // With threshold 0.5, a code correlation of 0.3 gives lowValue and 0.5 gives highValue; a
         // NaN code correlation fails both comparisons and reaches the else branch.
         if ( codeCorr < threshold ) correl = lowValue;
    else if ( threshold <= codeCorr ) correl = highValue;
    else {
      
      log.warn( "onNotEquiv: undefined code correlation" );
      correl = Double.NaN;
      
    }
    
    return correl;
    
  }  // onNotEquiv
  
  
  /**
   * Return line field.
   */
  public LogField getField() {
    
    return field;
    
  }
  
  
  public Class getSpace() {
    
    return NumZusatzCorrelatorContext.class;
    
  }
  
  
  /**
   * Return name.
   */
  public String getTag() {
    
    return tag;
    
  }
  
}  // NumZusatzCorrelator
