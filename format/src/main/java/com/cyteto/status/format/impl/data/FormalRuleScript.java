/*
 * Holds one formal rule: a list of condition conjuncts, a list of sequent conjuncts, a LengthMark,
 * and flags for whether the rule identifies a control and implies a drain. The constructor rejects
 * nulls, and field groups are attached afterwards through a package-private setter.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.inspection.LengthMark;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormalRuleScript {

  private static final Log log = LogFactory.getLog( FormalRuleScript.class );
  private boolean identifiesControl;
  private boolean impliesDrain;
  private LengthMark lengthMark;
  private List conditionConjuncts;
  private List sequentConjuncts;
  /**
   * Defaults to the shared immutable empty list until setFieldGroups is called, so getFieldGroups
   * never returns null unless given null.
   */
  private List fieldGroups = Collections.EMPTY_LIST;
    
  public FormalRuleScript( boolean identifiesControl, boolean impliesDrain,
                           LengthMark mark,
                           List conditionConjuncts,
                           List sequentConjuncts ) {
    // Any null reference argument is logged as fatal and throws; the two lists are then stored as
    // given, unwrapped, so the caller and this object share them.
    if( (mark == null) ||
        (conditionConjuncts == null) ||
        (sequentConjuncts == null) ) {
      log.fatal( "<init>: null arguments" );
      throw new IllegalArgumentException( "null arguments" );
    } else {
      this.identifiesControl = identifiesControl;
      this.impliesDrain = impliesDrain;
      lengthMark = mark;
      this.conditionConjuncts = conditionConjuncts;
      this.sequentConjuncts = sequentConjuncts;
    }
  }

  public List getConditionConjuncts() {
    return conditionConjuncts;
  }

  public List getSequentConjuncts() {
    return sequentConjuncts;
  }

  public List getFieldGroups() {
    return fieldGroups;
  }

  public boolean identifiesControl() {
    return identifiesControl;
  }

  public boolean impliesDrain() {
    return impliesDrain;
  }

  public LengthMark getLengthMark() {
    return lengthMark;
  }

  /**
   * Stores a read-only view of g, so later changes made through the caller's reference remain
   * visible.
   */
  void setFieldGroups( List g ) {
    fieldGroups = Collections.unmodifiableList( g );
  }

}
