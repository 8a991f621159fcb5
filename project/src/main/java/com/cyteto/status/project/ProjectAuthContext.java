package com.cyteto.status.project;

import java.io.Serializable;

/**
 * Interface for all project related authentication objects.
 */
public interface ProjectAuthContext extends Serializable
{
    
    /**
     * Returns the user ID.
     */
    String getUser();
    
    /**
     * Returns the status group for which projects should be returned
     * through the {@link ProjectManager#getProjects()} method.
     */
    String getStatusGroup();
    
}
