/*
 * Immutable holder for a header rule: a list of condition conjuncts, a HeaderPredicate sequent, a
 * required flag and explanation text.
 */
package com.cyteto.status.format.impl.data;

import java.util.Collections;
import java.util.List;

public class FormalHeaderRuleScript {
  private List conditionConjuncts;
  private HeaderPredicate sequent;
  private boolean required;
  private String explanation;

  FormalHeaderRuleScript( List conditionConjuncts, HeaderPredicate sequent,
                    boolean required, String explanation ) {
    // Read-only view of the caller's list: a null list throws NullPointerException here, and later
    // changes to the original still show through.
    this.conditionConjuncts = Collections.unmodifiableList( conditionConjuncts );
    this.sequent = sequent;
    this.required = required;
    this.explanation = explanation;
  }

  public List getConditionConjuncts() {
    return conditionConjuncts;
  }

  public HeaderPredicate getSequent() {
    return sequent;
  }

  public boolean isRequired() {
    return required;
  }

  public String getExplanation() {
    return explanation;
  }
}
