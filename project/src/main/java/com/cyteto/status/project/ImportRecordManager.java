/*
 * Creates import records of a given ImportRecordType under a Project, finds them by ID and removes
 * all of a project's records. Its counters report, per project ID, the sewer base records, the
 * sewer inspection records and the invalid inspection records, and denormalizeForProject works on
 * a whole project at once.
 */
package com.cyteto.status.project;

import com.cyteto.status.project.data.ImportRecord;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.Project;

public interface ImportRecordManager
{
    
    ImportRecord createImportRecord( Project p, ImportRecordType t )
      throws ProjectException;

    ImportRecord findImportRecord( Integer id )
      throws ProjectException;

    void removeFor( Project p )
      throws ProjectStorageException;
    
    int countAllSewerBaseRecords( Integer projectId )
      throws ProjectException;

    int countAllSewerInspRecords( Integer projectId )
      throws ProjectException;

    int countInvalidSewerInspRecords( Integer projectId )
      throws ProjectException;

    void denormalizeForProject( Integer projectId )
      throws ProjectException;

}
