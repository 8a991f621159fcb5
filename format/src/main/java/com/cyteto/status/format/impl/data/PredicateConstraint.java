/*
 * Numeric domain constraint that tests a value against the optional lower and upper bounds of an
 * included predicate. Each bound is scaled by its unit factor before the comparison, and a missing
 * bound leaves that side open.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.techinfo.data.IncludedPredicate;
import com.cyteto.techinfo.data.TechNumber;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Domain constraint for element in a {@link LogDomain}.
 */
class PredicateConstraint implements Constraint {
  
  // Constants
  //----------
  
  private static final Log log = LogFactory.getLog( PredicateConstraint.class );
  
  
  // Members
  //--------
  
  private IncludedPredicate predicate;
  
  
  // Life cycle
  //-----------

  PredicateConstraint( IncludedPredicate predicate ) {
    
    this.predicate = predicate;
    
  }
  
  
  // Interface
  //----------
  
  public Datatype getType() {
    
    // Always numeric, since appliesTo accepts only BigDecimal values.
    return Datatype.NUMERIC;
    
  }
  
  
  public String getResolvedText() {
    
    // not implemented
    return null;
    
  }  // getResolvedText
  
  
  public boolean appliesTo( Object num ) {
    
    // A null value never applies, and any other value that is not a BigDecimal throws
    // IllegalArgumentException.
    boolean applies = false;
    
    if ( num != null ) {
      
      if (    ( num != null )
           && !( num instanceof BigDecimal ) ) {
        
        log.fatal( "appliesTo: illegal arg type or null arg" );
        throw new IllegalArgumentException( "illegal arg type" );
        
      }
      
      BigDecimal val = (BigDecimal)num;
      
      applies = true;
      
      TechNumber limit = predicate.getLowerBound();
      if ( limit != null ) {
        
        // The bound is scaled by its unit factor, so val must already be in base units; with a
        // bound of 2 at factor 1000, a val of 1500 lies below 2000 and fails.
        BigDecimal limitVal = limit.getValue().multiply( limit.getUnit().getFactor() );
        int cmp = limitVal.compareTo( val );
        // A value strictly above the bound passes, and a value equal to it passes only if the
        // bound is included.
        applies =    ( applies && ( cmp < 0 ) )
                  || ( cmp == 0 && predicate.isLowerBoundIncluded() );
        
      }
      
      limit = predicate.getUpperBound();
      if ( limit != null ) {
        
        BigDecimal limitVal = limit.getValue().multiply( limit.getUnit().getFactor() );
        int cmp = val.compareTo( limitVal );
        applies =    ( applies && ( cmp < 0 ) )
                  || ( cmp == 0 && predicate.isUpperBoundIncluded() );
        
      }
      
    }
    
    return applies;
    
  }  // appliesTo
  
}  // PredicateConstraint
