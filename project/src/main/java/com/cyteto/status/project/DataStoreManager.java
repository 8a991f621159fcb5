/*
 * Stores entities built from the contents of an InputStream and lets callers remove them or look
 * them up again by their Integer ID.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.DataStoreEntity;

import java.io.InputStream;

/**
 * Data-Store management interface
 */
public interface DataStoreManager
{
    
    DataStoreEntity createDataStoreEntity( InputStream i )
      throws ProjectException;
    
    void remove( DataStoreEntity e )
      throws ProjectException;
    
    DataStoreEntity findStoreEntity( Integer id )
      throws ProjectException;
    
}
