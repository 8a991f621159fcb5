/*
 * Serializable request holding a sequence number, the caller's ProjectAuthContext and the target
 * project ID, with no import files attached. The constructor requires the caller and the project
 * ID to be non-null and takes the sequence number as given.
 */
package com.cyteto.status.project.service;

import com.cyteto.status.project.ProjectAuthContext;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestContent implements Serializable
{
    private static final Log log = LogFactory.getLog (RequestContent.class);
    
    private int sequenceNumber;
    private Integer projectId;
    private ProjectAuthContext caller;
    
    public RequestContent (int seqno, ProjectAuthContext caller, Integer projectId)
    {
        // The caller is checked before the project ID, so when both are null the logged message
        // names the caller.
        if (caller == null)
        {
            log.fatal ("<init>: null caller auth context");
            throw new IllegalArgumentException ("null caller auth context");
        }
        if (projectId == null)
        {       
            log.fatal ("<init>: null project ID");
            throw new IllegalArgumentException ("null project ID");
        }
        this.sequenceNumber = seqno;
        this.projectId = projectId;
        this.caller = caller;
    }


    public int getSequenceNumber ()
    {
        return this.sequenceNumber;
    }
    

    public ProjectAuthContext getCaller ()
    {
        return this.caller;
    }


    public Integer getProjectId ()
    {
        return this.projectId;
    }
    
    
}
