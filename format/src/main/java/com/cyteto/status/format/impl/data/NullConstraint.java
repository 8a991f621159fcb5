package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

/**
 * Domain constraint for element in a {@link LogDomain}.
 */
class NullConstraint implements Constraint {
  
  // Members
  //--------
  
  private Datatype type;
  
  
  // Life cycle
  //-----------

  NullConstraint( Datatype type ) {
    
    this.type = type;
    
  }
  
  
  // Interface
  //----------
  
  public Datatype getType() {
    
    return type;
    
  }
  
  
  public String getResolvedText() { return null; }
  
  
  /**
   * Inverse of NotNullConstraint: numeric values pass only when null. Text passes when null or
   * blank, so "  " passes.
   */
  public boolean appliesTo( Object field ) {
    
    boolean ok;
    
    if ( type.equals( Datatype.NUMERIC ) ) {
      
      ok = field == null;
      
    }
    else {
      
      // Blank text counts as null
      String val = (String)field;
      ok = field == null || val.trim().length() == 0;
      
    }
    
    return ok;
    
  }
  
}  // NullConstraint
