package com.cyteto.status.project.proc;

import com.cyteto.status.format.InspFormatProcessor;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.project.CorrMappingManager;
import com.cyteto.status.project.DamageManager;
import com.cyteto.status.project.FixtureManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectProcessingState;
import com.cyteto.status.project.data.Sewer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class processes a whole project and creates the correlation data
 * for it. In detail, the admissible inspections of each sewer are
 * compared pairwise in sequence.
 *
 * <p>Correlation always includes the clearing of previously found
 * correlation data first.
 *
 */

public class CorrelationProcessor {



    private final static Log log = LogFactory.getLog(CorrelationProcessor.class);



    private Set listeners = new HashSet();

    private InspFormatProcessor formatProcessor;

    private ProjectManager projectManager;

    private FixtureManager fixtureManager;

    private CorrMappingManager mappingManager;

    private DamageManager damageManager;

    private Set ignorableLines;

    private Project project;



    /**
     * Creates a new instance of this class.
     *
     * @param fp the inspection format processor instance to be used
     * @param pm the parent project manager
     */

    public CorrelationProcessor(InspFormatProcessor fp,
                                ProjectManager pm) {

        if(fp == null || pm == null) {
            log.fatal("<init>: null arguments");
        }

        formatProcessor = fp;
        projectManager = pm;
        fixtureManager = pm.createFixtureManager();
        mappingManager = pm.createCorrMappingManager();
        damageManager = pm.createDamageManager();
    }



    /**
     * Adds a listener for catching progress events.
     *
     * @param l the new progress listener to be added
     */

    public void addProgressListener(CorrelationProgressListener l) {

        if(l == null) {
            log.fatal("addProgressListener: null listener");
            throw new IllegalArgumentException("null listener");

        }

        listeners.add(l);
    }



    /**
     * Removes a formerly added progress listener.
     *
     * @param l the listener to be removed
     */

    public void removeProgressListener(CorrelationProgressListener l) {

        if(l == null) {
            log.fatal("removeProgressListener: null listener");
            throw new IllegalArgumentException("null listener");

        }

        listeners.remove(l);
    }



    /**
     * Performs the correlation job. This includes both the clearing
     * of already created correlation results as well as the new execution
     * of the algorithm. Progress process events are sent to the registered
     * listeners.
     *
     * @param proj the project to correlate; all lines are taken into
     *        account; the project parameter gets invalid after the correlation
     *        process, or if a <code>ProjectException</code> has been thrown
     * @exception ProjectException is thrown in case of problems with project data
     * @exception StatusCancellationException is thrown if user requested cancellation
     */

    public void correlate(Project proj)
        throws ProjectException, StatusCancellationException {

        if(proj == null) {
            log.fatal("correlate: null project");
            throw new IllegalArgumentException("null project");
        }

        log.trace("correlate: enter");
        project = proj;

        // Mappings of earlier runs are removed before anything new is built. A cancellation or
        // exception partway leaves only the mappings of sewers already processed.
        sendEvent(CorrelationPhase.CLEARING, 0, 1);

        mappingManager.removeFor(project);

        List sewerIds = fixtureManager.findSewerIdsForProject(project.getId());

        int n = 0;

        for(Iterator i = sewerIds.iterator(); i.hasNext(); ) {

            Integer sid = (Integer)i.next();
            Sewer s = (Sewer)fixtureManager.getFixture(sid);
            // Sent before the sewer is processed, so cur counts completed sewers: with 3 sewers
            // listeners see 0/3, 1/3, 2/3 but never 3/3. Each event is also a chance to cancel
            // before the next sewer.
            sendEvent(CorrelationPhase.PROCESSING, n++, sewerIds.size());
            process(s);
            projectManager.purge();

            // need to recreate project now, because the purge destroyed the
            // previously obtained reference

            project = projectManager.getProject(project.getId());
        }

        // With no sewers the loop is skipped and the project is still marked correlated.
        sendEvent(CorrelationPhase.FINISHING, 0, 1);

        project.setProcessingState(ProjectProcessingState.CORRELATED);
        project.setLineSelectionChanged(false);
        project.setModificationDate(new Date());
        // Sent after the state changes, so cancelling here leaves the project marked correlated.
        sendEvent(CorrelationPhase.FINISHING, 1, 1);

        log.trace("correlate: exit");
    }



    /*
     * Sends a new event to all listeners. The method catches the
     * acceptance values for termination requests. The
     * <code>StatusCancellationException</code> is thrown if any
     * listener requested cancellation.
     *
     * @param ph the current correlation phase
     * @param cur the index of the current step
     * @param total the total number of processing steps within this phase
     * @exception StatusCancellationException thrown after the user requesetd cancellation
     */

    private void sendEvent(CorrelationPhase ph, int cur, int total)
        throws StatusCancellationException {

        // Holds only when the listener set is not modified during the loop.
        log.trace("sendEvent: enter");
        boolean cont = true;
        CorrelationProgressEvent ev = new CorrelationProgressEvent(ph, total, cur);

        for(Iterator i = listeners.iterator(); i.hasNext(); ) {

            CorrelationProgressListener listener = (CorrelationProgressListener)i.next();
            // Listener call comes first so every listener gets the event even after an earlier one
            // returned false. Any false cancels.
            cont = listener.correlationProgressReached(ev) && cont;
        }

        if(!cont) {
            log.debug("sendEvent: cancelled");
            throw new StatusCancellationException();
        }

        log.trace("sendEvent: exit");
    }



    /*
     * Prepares an inspection for correlation by marking each of its
     * damages as ignored if it is one of the ignorable lines of the
     * current sewer.
     *
     * @param insp the inspection to prepare
     */

    private void prepare(Inspection insp) {
                        
        log.trace("prepare: enter");

        for(Iterator i = insp.getDamages().iterator(); i.hasNext(); ) {

            Damage line = (Damage)i.next();
            line.setIgnored(ignorableLines.contains(line.getId()));
        }

        log.trace("prepare: exit");
    }



    /*
     * Processes all correlatable pairs of inspection of the given sewer.
     *
     * @param s the sewer to process
     * @exception ProjectException is thrown in case of DB problems
     */

    private void process(Sewer s) throws ProjectException {

        log.trace("process(Sewer): enter");

        // Replaced for every sewer because prepare reads it.
        ignorableLines = damageManager.findIgnorableLinesForSewer(s.getId());

        BigDecimal len = s.getLength();

        Inspection first = null;

        // Only the first admissible inspection needs preparing as first. Each later one was
        // prepared as last in the previous pair: for A, B, C, A is prepared once, then B, then C.
        boolean firstPrep = false;

        for(Iterator j = s.getInspections().iterator(); j.hasNext(); ) {

            Inspection last = (Inspection)j.next();

            if(!last.isAdmissible()) {
                continue;
            }

            if(first != null) {

                if(!firstPrep) {
                    prepare(first);
                }

                prepare(last);

                List correlators = formatProcessor.correlate(s, len, first, last);
                // Mapping numbers restart at 1 for each inspection pair, in the order the format
                // processor returned the correlators.
                int no = 1;

                for(Iterator k = correlators.iterator(); k.hasNext(); ) {

                    InspectionCorrelator c = (InspectionCorrelator)k.next();
                    mappingManager.createCorrMapping(project, s, first, last,
                                                     no++, c);
                }

                // Set only once a pair exists, so a sewer with fewer than two admissible
                // inspections creates no mappings.
                firstPrep = true;
            }

            first = last;
        }

        log.trace("process(Sewer): exit");
    }



}
