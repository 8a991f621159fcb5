package com.cyteto.status.common;

import java.util.Locale;

/**
 * A UserDoc whose name and description can be set after creation.
 */
public interface UpdatableUserDoc extends UserDoc {

  /**
   * Sets the text for one locale only.
   */
  String setName( String name, Locale locale );

  String setDescription( String description, Locale locale );

}
