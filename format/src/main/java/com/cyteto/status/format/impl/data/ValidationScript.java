/*
 * Holds what is read from validation data: lists of derived attributes, of formal and logic rules
 * at header and line level, and of attribute correspondences, plus four line predicates about
 * damage and the field that identifies a damage. The package-private constructor leaves every
 * member null. Members are filled through the setters, most of them package-private, and read
 * through public getters.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;

import java.util.Collections;
import java.util.List;

/**
 *  Extracted from validation data.
 */
public class ValidationScript {
  
  // Members
  //--------
  
  private List derivedAttrs;
  /**
   * Each list field stays null until its setter runs, so a getter called before then returns null
   * and not an empty list.
   */
  private List formalHeaderRules;
  private List formalRules;
  private List logicHeaderRules;
  private List logicLineRules;
  private List attrCorrespondences;
  
  /**
   * The predicates and the damage id field are stored as given, without wrapping, and nothing here
   * stops them being null.
   */
  private LinePredicate startOfDamagePredicate;
  private LinePredicate endOfDamagePredicate;
  private LinePredicate sewerDamagePredicate;
  private LinePredicate pipeDamagePredicate;
  
  private LogField damageIdField;
  
  
  // Life cycle
  //-----------
  
  ValidationScript() {
    
    
    
  }
  
  
  // Implementation
  //---------------
  

  /**
   * Return derived attributes.
   */
  public List getDerivedAttrs() {
  
    return derivedAttrs;
  
  }
   
  
  /**
   * Return formal header rules.
   */
  public List getFormalHeaderRules() {
  
    return formalHeaderRules;
  
  }
  
  
  /**
   * Return formal log rules.
   */
  public List getFormalRules() {
  
    return formalRules;
  
  }
  
  
  /**
   * Return logic header rules.
   */
  public List getLogicHeaderRules() {
  
    return logicHeaderRules;
  
  }
  
  
  /**
   * Return logic line rules.
   */
  public List getLogicLineRules() {
  
    return logicLineRules;
  
  }
  
  
  /**
   * Return attribute correspondences.
   */
  public List getAttrCorrespondences() {
  
    return attrCorrespondences;
  
  }
  
  
  /*package*/void setDerivedAttrs( List derivedAttrs ) {
  
    // The list setters store an unmodifiable view and not a copy. Callers of the getters cannot
    // change the list, but later changes to the list that was passed in still show through, and a
    // null argument throws NullPointerException.
    this.derivedAttrs = Collections.unmodifiableList( derivedAttrs );
  
  }
   
  
  /*package*/void setFormalHeaderRules( List formalHeaderRules ) {
  
    this.formalHeaderRules = Collections.unmodifiableList( formalHeaderRules );
  
  }
  
  
  /*package*/void setFormalRules( List formalRules ) {
  
    this.formalRules = Collections.unmodifiableList( formalRules );
  
  }
  
  
  /*package*/void setLogicHeaderRules( List logicHeaderRules ) {
  
    this.logicHeaderRules = Collections.unmodifiableList( logicHeaderRules );
  
  }
  
  
  /*package*/void setLogicLineRules( List logicLineRules ) {
  
    this.logicLineRules = Collections.unmodifiableList( logicLineRules );
  
  }
  
  
  /*package*/void setAttrCorrespondences( List attrCorrespondences ) {
  
    this.attrCorrespondences = Collections.unmodifiableList( attrCorrespondences );
  
  }
  
  
  public LinePredicate getStartOfDamagePredicate() {
    
    return startOfDamagePredicate;
    
  }
  
  
  /*package*/void setStartOfDamagePredicate( LinePredicate predicate ) {
    
    startOfDamagePredicate = predicate;
    
  }
  
  
  public LinePredicate getEndOfDamagePredicate() {
    
    return endOfDamagePredicate;
    
  }
  
  
  /*package*/void setEndOfDamagePredicate( LinePredicate predicate ) {
    
    endOfDamagePredicate = predicate;
    
  }
  
  
  public LinePredicate getSewerDamagePredicate() {
    
    return sewerDamagePredicate;
    
  }
  
  
  /*package*/void setSewerDamagePredicate( LinePredicate predicate ) {
    
    sewerDamagePredicate = predicate;
    
  }
  
  
  public LinePredicate getPipeDamagePredicate() {
    
    return pipeDamagePredicate;
    
  }
  
  
  /*package*/void setPipeDamagePredicate( LinePredicate predicate ) {
    
    pipeDamagePredicate = predicate;
    
  }
  
  
  public LogField getDamageIdField() {
    
    return damageIdField;
    
  }
  
  
  /**
   * Unlike the other setters this one is public, so code outside the package can replace the
   * damage id field.
   */
  public void setDamageIdField( LogField field ) {
    
    damageIdField = field;
    
  }
  
}  // ValidationScript
