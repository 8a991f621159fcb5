package com.cyteto.status.project.proc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents progress events in the correlation process.
 */

public class CorrelationProgressEvent {



    private final static Log log = LogFactory.getLog(CorrelationProgressEvent.class);



    private CorrelationPhase phase;
    private int totalOfPhase;
    private int completedOfPhase;



    /**
     * Creates a new instance of this class.
     *
     * @param phase the current correlation phase
     * @param totalOfPhase the total number of steps within the current phase
     * @param completedOfPhase the number of completed steps within the current phase
     */

    public CorrelationProgressEvent(CorrelationPhase phase,
                                    int totalOfPhase,
                                    int completedOfPhase) {

        if(phase == null) {
            log.fatal("<init>: null correlation phase");
            throw new IllegalArgumentException("null correlation phase");
        }

        // Zero is allowed for either count. Completed is not checked against total.
        if(!(totalOfPhase >= 0 && completedOfPhase >= 0)) {
            log.fatal("<init>: negative step count");
            throw new IllegalArgumentException("negative step count");
        }

        this.phase = phase;
        this.totalOfPhase = totalOfPhase;
        this.completedOfPhase = completedOfPhase;
    }



    /**
     * Returns the correlation phase that this event belongs to.
     *
     * @return the correlation phase
     */

    public CorrelationPhase getPhase() {
        return phase;
    }



    /**
     * Returns the total number of steps within the current phase. The value
     * may change from phase to phase.
     *
     * @return the total number of steps within this event's phase
     */

    public int getTotalOfPhase() {
        return totalOfPhase;
    }



    /**
     * Returns the number of completed steps within this event's phase.
     *
     * @return the number of completed steps within this phase
     */

    public int getCompletedOfPhase() {
        return completedOfPhase;
    }



}
