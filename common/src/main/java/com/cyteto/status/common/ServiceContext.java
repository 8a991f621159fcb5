package com.cyteto.status.common;

import net.sf.hibernate.Session;

/**
 * Provides access to global resources.
 */
public interface ServiceContext {
  
  Session getDataSession( );
  
}
