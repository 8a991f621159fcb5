/*
 * Built from a pattern string; applies gives a boolean for a path.
 */
package com.cyteto.status.common;

public class Wildcard {

  public Wildcard( String pattern ) {

  }

  public boolean applies( String path ) {
    return false;
  }

}
