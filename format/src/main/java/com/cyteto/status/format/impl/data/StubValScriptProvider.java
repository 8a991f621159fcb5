/*
 * Supplies one shared stub ValidationScript, built once at class load with an empty list for each
 * of its four rule sets.
 */
package com.cyteto.status.format.impl.data;

import java.util.ArrayList;
import java.util.List;

class StubValScriptProvider {


  /**
   * Returns the same instance on every call.
   */
  static ValidationScript getStubValidationScript() {

    return script;

  }


  private static List createFormalHeaderCond() {
    List result = new ArrayList();


    return result;
  }


  private static List createFormalRules() {
    List result = new ArrayList();


    return result;
  }


  private static List createLogicHeaderRules() {
    List result = new ArrayList();


    return result;
  }


  private static List createLogicLineRules() {
    List result = new ArrayList();


    return result;
  }


  /**
   * Static initializers run in textual order, so this field is set before the static block below
   * uses it.
   */
  private static final ValidationScript script = new ValidationScript();


  static {
    
    script.setHeaderConditionConjuncts( createFormalHeaderCond() );
    script.setFormalRules( createFormalRules() );
    script.setLogicHeaderRules( createLogicHeaderRules() );
    script.setLogicLineRules( createLogicLineRules() );

  }


}
