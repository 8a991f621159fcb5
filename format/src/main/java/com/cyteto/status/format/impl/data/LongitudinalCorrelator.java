package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.scalar.ScalarValueSource;

/**
 * Longitudinal correlation function.
 */
public class LongitudinalCorrelator implements ScalarValueSource {
  
  // Members
  //--------
  
  private String  tag;    // Name
  private LogField field; // Length line field
  
  
  // Life cycle
  //-----------
  
  LongitudinalCorrelator( String tag, LogField field ) {
    
    this.tag   = tag;
    this.field = field;
    
  }
  
  
  // Interface
  //----------
  
  /**
   * Return length line field.
   */
  public LogField getField() {
    
    return field;
    
  }
  
  
  /**
   * Tells the scalar evaluation which context interface supplies values for this source.
   */
  public Class getSpace() {
    
    return LongitudinalCorrelatorContext.class;
    
  }
  
  
  /**
   * Return name.
   */
  public String getTag() {
    
    return tag;
    
  }
  
}  // LongitudinalCorrelator
