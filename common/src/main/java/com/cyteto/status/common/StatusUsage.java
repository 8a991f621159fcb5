/*
 * Commons Lang type-safe enumeration with the single value basic.
 */
package com.cyteto.status.common;

import org.apache.commons.lang.enums.Enum;

public final class StatusUsage extends Enum {

  public static final StatusUsage BASIC = new StatusUsage("basic");

  private StatusUsage(String name) {
    super(name);
  }

  /**
   * Looks up a value by name; unknown names give null.
   */
  public StatusUsage getEnum(String name) {
    return (StatusUsage) Enum.getEnum(StatusUsage.class, name);
  }

}
