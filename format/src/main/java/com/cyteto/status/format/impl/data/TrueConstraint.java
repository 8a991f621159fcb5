/*
 * Constraint that accepts every value, including null, and only carries the datatype it reports.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

/**
 * Trivial constraint that always applies.
 */
class TrueConstraint implements Constraint {
  
  // Members
  //--------
  
  private Datatype type;
  
  
  // Life cycle
  //-----------

  TrueConstraint( Datatype type ) {
    
    this.type = type;
    
  }
  
  
  // Interface
  //----------
  
  public Datatype getType() {
    
    return type;
    
  }
  
  
  public String getResolvedText() { return null; }
  
  
  /**
   * Ignores both the value and the stored type.
   */
  public boolean appliesTo( Object field ) {
    
    return true;
    
  }
  
}  // TrueConstraint
