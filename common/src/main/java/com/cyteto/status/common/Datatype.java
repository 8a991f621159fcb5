/*
 * Type-safe enumeration on the Commons Lang Enum base; the private constructor limits it to
 * numeric and alpha.
 */
package com.cyteto.status.common;

import org.apache.commons.lang.enums.Enum;

/**
 * An indicator for a datatype.
 */
public final class Datatype extends Enum {

  public static final Datatype NUMERIC = new Datatype("numeric");

  public static final Datatype ALPHA = new Datatype("alpha");

  private Datatype(String name) {
    super(name);
  }

}
