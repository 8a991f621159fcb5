package com.cyteto.status.format.impl.data;

import java.util.Collections;
import java.util.List;

/**
 * Combination of resolved formulae.
 * The rule succeeds iff the conjunction of the condition formulae implies
 * the disjunction of the sequent formulae.
 */
public class LogicLineRuleScript {
  
  // Members
  //--------
  
  private List conditionConjuncts;
  private List sequentDisjuncts;
  private String explanation;

  
  // Life cycle
  //-----------
  
  public LogicLineRuleScript( List conditionConjuncts,
                              List sequentDisjuncts,
                              String explanation ) {

    // The lists are wrapped, not copied, so later changes to the caller's lists still show
    // through. A null list throws NullPointerException.
    this.conditionConjuncts = Collections.unmodifiableList( conditionConjuncts );
    this.sequentDisjuncts   = Collections.unmodifiableList( sequentDisjuncts );
    this.explanation        = explanation;
    
  }
  
  
  // Implementation
  //---------------
  
  /**
   * Return conjunction of condition formulae.
   */
  public List getConditionConjuncts() {
    
    return conditionConjuncts;
    
  }
  
  
  /**
   * Return disjunction of sequent formulae.
   */
  public List getSequentDisjuncts() {
    
    return sequentDisjuncts;
    
  }
  
  
  public String getExplanation() {
    
    return explanation;
    
  }
  
}  // LogicLineRuleScript
