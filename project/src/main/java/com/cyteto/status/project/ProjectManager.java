package com.cyteto.status.project;

import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectChange;
import com.cyteto.status.project.data.ProjectMonitor;

import java.util.Collection;

/**
 * User Interface for Project management functionality.
 */
public interface ProjectManager
{
    /**
     * Returns the authentication object assigned to this manager.
     *
     * @return the authentication object of this manager.
     */
    ProjectAuthContext getAuthContext();

    /**
     * Returns a collection with all projects that are visible to the current user
     * through the user's grants.
     */
    Collection getProjects()
        throws ProjectStorageException;

    /**
     * Returns a collection with all projects that belong to the
     * current user.
     */
    Collection getOwnProjects()
        throws ProjectStorageException;

    /**
     * Creates a new project.
     */
    Project createProject( String name, String desc, String statusGroup )
        throws ProjectStorageException;

    /**
     * Updates a Project object.
     */
    void updateProject( Project p )
            throws ProjectException;

    /**
     * Deletes a Project object.
     */
    void delete( Project p )
            throws ProjectException;

    /**
     * Checks whether the given project may be changed. This is determined by the
     * status group of the project. A project is not change-able if it belongs
     * to a status group which is before the certain limit.
     */
    boolean canChange( Project p );

    /**
     * Checks whether the given Project allows changes. This is determined by the
     * status group of the project. If the status group of a project is "before"
     * the certain limit, then this method throws a ProjectSecurityException.
     *
     * @throws ProjectSecurityException if the given project doesn't allow change operations
     */
    void checkChange( Project p )
            throws ProjectException;

    /**
     * queryLoadProject is the variant documented to return null when the project is not found.
     */
    Project getProject( Integer id )
            throws ProjectException;

    Project findRemovedProject( Integer id )
            throws ProjectException;
    
    /**
     * Attempts to load a project with given ID.
     * @return the project, if found, otherwise null
     */
    Project queryLoadProject( Integer id )
        throws ProjectStorageException;

    /**
     * Gets and resets the state-change object of the given Project.
     */
    ProjectChange getStateChangeForProject( Integer projectId )
            throws ProjectException;

    /**
     * Unlike getStateChangeForProject, this is not documented to reset anything.
     */
    ProjectMonitor getMonitorForProject( Integer projectId )
            throws ProjectException;

    /**
     * Managers are obtained here under both create and get prefixes; only getNaviManager declares
     * a checked exception.
     */
    FixtureManager createFixtureManager();

    InspectionManager createInspectionManager();

    DamageManager createDamageManager();

    ExtendedDamageManager createExtendedDamageManager();

    /**
     * The only manager accessor that declares ProjectException.
     */
    NaviManager getNaviManager()
            throws ProjectException;

    InspAreaManager getInspAreaManager();

    HeaderConflictManager getHeaderConflictManager();

    LineConflictGroupManager createLineConflictGroupManager();

    LineConflictManager createLineConflictManager();

    ImportRecordManager createImportRecordManager();

    ImportRecordTypeManager createImportRecordTypeManager();

    /**
     * Gets the CorrMapping manager.
     */
    CorrMappingManager createCorrMappingManager();

    /**
     * The raw List and Set results of the managers fix no element type, so callers cast by
     * contract with the implementation.
     */
    DataStoreManager createDataStoreManager();

    ImportErrorManager createImportErrorManager();

    ExportManager createExportManager();

    /**
     * Flushes any pending database operation of the session to the DBMS.
     */
    void flush()
            throws ProjectException;

    /**
     * Initiates the maintenance of the project database. Deletes any stale data
     * that were deleted in another JVM.
     */
    void purge()
            throws ProjectException;
}
