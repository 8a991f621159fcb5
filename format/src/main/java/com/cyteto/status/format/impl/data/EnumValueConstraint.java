/*
 * Adapts one enumerator to Constraint, taking its type from the owning enumeration and its text
 * from the enumerator's name.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;

class EnumValueConstraint implements Constraint {
  private EnumeratorScript value;
  
  EnumValueConstraint( EnumeratorScript value ) {
    this.value = value;
  }
  
  public Datatype getType() {
    return value.getEnumeration().getType();
  }

  public String getResolvedText() {
    return value.getName();
  }
  
  /**
   * A null value is rejected here without calling applies, which throws for values of the wrong
   * class.
   */
  public boolean appliesTo( Object v ) {
    boolean ap = false;
    if( v != null ) {
      ap = value.applies( v );
    }
    return ap;
  }
}
