/*
 * Read access to a name and description, each resolved per locale.
 */
package com.cyteto.status.common;

import java.util.Locale;

public interface UserDoc {
  
  String getName(Locale locale);
  
  String getDescription(Locale locale);

}
