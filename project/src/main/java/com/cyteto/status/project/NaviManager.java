package com.cyteto.status.project;

import java.util.List;

/**
 * Whole tree navigation functionality to support the StatusManager application.
 */
public interface NaviManager
{
    
    /**
     * Unfiltered counterpart of outlineValidSewers and outlineInvalidSewers.
     */
    List outlineAll( Integer projectId )
      throws ProjectException;

    /**
     * Outlines all sewers of the given project that are marked 'valid'.
     */
    List outlineValidSewers( Integer projectId )
      throws ProjectException;

    /**
     * Outlines all sewers of the given project that are marked 'invalid'.
     */
    List outlineInvalidSewers( Integer projectId )
      throws ProjectException;

}
