package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

/**
 * Domain constraint for element in a {@link LogDomain}.
 */
class NotNullConstraint implements Constraint {
  
  // Members
  //--------
  
  private Datatype type;
  
  
  // Life cycle
  //-----------

  NotNullConstraint( Datatype type ) {
    
    this.type = type;
    
  }
  
  
  // Interface
  //----------
  
  public Datatype getType() {
    
    return type;
    
  }
  
  
  public String getResolvedText() { return null; }
  
  
  /**
   * Numeric values pass whenever they are non-null, zero included. Any other type is cast to
   * String, so a non-String value throws ClassCastException.
   */
  public boolean appliesTo( Object field ) {
    
    boolean ok;
    
    if ( type.equals( Datatype.NUMERIC ) ) {
      
      ok = field != null;
      
    }
    else {
      
      // Text values must not be blank
      String val = (String)field;
      // "  " fails: it is non-null but blank.
      ok = field != null && val.trim().length() > 0;
      
    }
    
    return ok;
    
  }
  
}  // NotNullConstraint
