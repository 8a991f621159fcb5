package com.cyteto.status.project.proc;

/**
 * This interface has to be implemented by every listener used for the
 * <code>CorrelationProcessor</code>. It receives events that represent
 * the progress of the correlation.
 */

public interface CorrelationProgressListener {



    /**
     * This method is called whenever the correlation processor reaches
     * a significant point of progress. Notifications should be fast
     * because the correlation job suspends until the return of this
     * method.
     *
     * @param e the progress event
     * @return <code>true</code> to acknowledge that the correlation
     * job should continue, <code>false</code> to terminate it
     */

    boolean correlationProgressReached(CorrelationProgressEvent e);



}
