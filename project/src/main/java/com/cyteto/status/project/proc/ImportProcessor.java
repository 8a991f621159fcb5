/*
 * Runs a project import in three stages that must be called in order. prepareImport resets the
 * project and clears data from any earlier import, importSewerBase and importIsybauSewerInsp parse
 * ISYBAU streams into the project, and closeImport validates every sewer's inspections and lines,
 * stores the conflicts found, derives sewer values and writes statistics and denormalized data.
 * Progress goes to registered listeners at each step, and a listener answering false ends the run
 * with StatusCancellationException. After heavy steps the project manager is purged and the
 * project reloaded by id, so the project field is replaced many times during a run. The project
 * manager and project must be set before prepareImport.
 */
package com.cyteto.status.project.proc;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.format.AttrDerivResult;
import com.cyteto.status.format.DamageExtensionResult;
import com.cyteto.status.format.ExtendedDamage;
import com.cyteto.status.format.FormalHeaderValidationResult;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.HeaderCrossValResult;
import com.cyteto.status.format.HeaderValidationResult;
import com.cyteto.status.format.InspFormatProcessor;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.format.LineValidationResult;
import com.cyteto.status.project.CorrMappingManager;
import com.cyteto.status.project.DamageManager;
import com.cyteto.status.project.ExtendedDamageManager;
import com.cyteto.status.project.FixtureManager;
import com.cyteto.status.project.HeaderConflictManager;
import com.cyteto.status.project.ImportErrorManager;
import com.cyteto.status.project.ImportRecordManager;
import com.cyteto.status.project.ImportRecordTypeManager;
import com.cyteto.status.project.InspAreaManager;
import com.cyteto.status.project.InspectionManager;
import com.cyteto.status.project.LineConflictGroupManager;
import com.cyteto.status.project.LineConflictManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.ImportInfo;
import com.cyteto.status.project.data.ImportObjectInfo;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictEntity;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectProcessingState;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.data.SewerProcessor;
import com.cyteto.status.project.parser.isybau.IsybauParser;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportProcessor {

    private final static Log log = LogFactory.getLog( ImportProcessor.class );

    /**
     * Holds ImportProgressListener instances; as a HashSet it keeps a listener only once, and the
     * order in which listeners are notified is not defined.
     */
    private Set progressListeners = new HashSet();

    /**
     * Supplies the formal, logical and cross validation of headers and lines, the attribute
     * derivation and the extended-damage search used in closeImport.
     */
    private InspFormatProcessor formatProc;

    private HeaderExplanator headerExplanator;

    private InspLineExplanator lineExplanator;

    /**
     * Source of all other managers and of the reloaded project after each purge; it must be set
     * before prepareImport.
     */
    private ProjectManager projectMan;

    /**
     * This and the following manager fields are assigned only in initTransactionState, so they
     * stay null until prepareImport has run.
     */
    private InspAreaManager areaMan;
    
    private FixtureManager fixtureMan;

    private InspectionManager inspectionMan;

    private DamageManager inspLineMan;
    
    private ExtendedDamageManager extendedDamageMan;

    private HeaderConflictManager headerConflictMan;
    
    private LineConflictGroupManager lineConflictGroupMan;
    
    private LineConflictManager lineConflictMan;
    
    private ImportRecordTypeManager typeMan;
    
    private ImportRecordManager recordMan;
    
    private CorrMappingManager mappingMan;
    
    private ImportErrorManager importErrorMan;

    /**
     * Used only to compute the incline of a sewer in deriveProperties.
     */
    private SewerProcessor sewerProcessor = new SewerProcessor();
    
    /**
     * Replaced by a fresh instance after each purge and set to null at the end of closeImport, so
     * a new import needs setProject again.
     */
    private Project project;
    
    /**
     * Collects parser messages across both imports; prepareImport replaces it with a new empty
     * list.
     */
    private List messages = new ArrayList();
    
    /**
     * Reflects parsing only: it turns false on a parser exception or parser error and is reset to
     * true only in prepareImport, while validation errors in closeImport leave it unchanged.
     */
    private boolean success = true;
    
    /**
     * Counts lines implying a drain for the sewer being processed; process(Sewer) resets it before
     * the first inspection.
     */
    private int drainCount;
    
    /**
     * Set when the base import starts, so saveStatistics writes base statistics even if that parse
     * failed.
     */
    private boolean sewerBaseImported;
    
    private boolean sewerInspImported;

    /**
     * Sum of the stored length values of all processed sewers; sewers without a stored length add
     * nothing.
     */
    private BigDecimal totalSewerLength;
    
    /**
     * Grows by one per header and per line that fails validation, not by the number of conflicts
     * found on it.
     */
    private int totalErrorCount;
    
    /**
     * Number of sewers added by the last base import, taken as the count after parsing minus the
     * count before.
     */
    private int sewerBaseCount;
    
    /**
     * Sum of inspection counts over all sewers processed in closeImport.
     */
    private int sewerInspCount;
    
    /**
     * Maps a conflict label to the id of its group, so all conflicts with the same label share one
     * group; reset at the start of closeImport.
     */
    private Map labelToLinCflGrpId;
    
    /**
     * Maps a LineConflict to the id of its stored entity, using the conflict's equals and
     * hashCode, so equal conflicts on different lines share one entity.
     */
    private Map lineConflictToId;

    
    /**
     * All three collaborators are required; a null one is logged as fatal and raises
     * IllegalArgumentException.
     */
    public ImportProcessor( 
        InspFormatProcessor formatProc,
        HeaderExplanator headerExplanator,
        InspLineExplanator lineExplanator )
        throws ProjectException {

        if( formatProc == null ||
            headerExplanator == null ||
            lineExplanator == null ) {

            log.fatal( "<init>: null arguments" );

            throw new IllegalArgumentException( "null arguments" );

        } else {

            this.formatProc = formatProc;
            this.headerExplanator = headerExplanator;
            this.lineExplanator = lineExplanator;
            
            log.trace( "<init>: exit" );

        }

    }


    /**
     * Needed before prepareImport, which takes all other managers from it.
     */
    public void setProjectManager( ProjectManager manager ) {
        
        projectMan = manager;
        
    }

    
    /**
     * Needed before prepareImport; closeImport clears it again at the end.
     */
    public void setProject( Project project ) {
        
        this.project = project;
        
    }

    
    /**
     * A null listener raises IllegalArgumentException; adding the same listener twice keeps it
     * once.
     */
    public void addProgressListener( ImportProgressListener l ) {
        
        if( l == null ) {
            
            log.fatal( "addProgressListener: null listener" );
            
            throw new IllegalArgumentException( "null listener" );
            
        }
        
        progressListeners.add( l );
        
    }
    
    /**
     * Removing a listener that was never added does nothing, but null raises
     * IllegalArgumentException.
     */
    public void removeProgressListener( ImportProgressListener l ) {
        
        if( l == null ) {
            
            log.fatal( "removeProgressListener: null listener" );
            
            throw new IllegalArgumentException( "null listener" );
            
        }

        progressListeners.remove( l );
        
    }
    
    
    /**
     * True unless a parser threw or reported errors since the last prepareImport.
     */
    public boolean isSuccess() {
        
        return success;
        
    }
 
    
    public List getMessages() {
        
        // The read-only view follows the list held now; because prepareImport assigns a new list,
        // a view taken earlier keeps showing the previous run's messages.
        return Collections.unmodifiableList( messages );
        
    }
    
    /**
     * Resets run state and deletes the results of any earlier import for the project, reporting
     * progress between steps.
     */
    public void prepareImport()
        throws ProjectException, 
            StatusCancellationException {

        if( this.project == null ) {
            
            log.fatal( "prepareImport: project not set" );            
            throw new IllegalStateException( "project not set" );
            
        } else if( projectMan == null ) {
            
            log.fatal( "prepareImport: nproject manager not set" );
            throw new IllegalStateException( "project manager not set" );
            
        } else {
            
            log.trace( "prepareImport: enter" );
            
            // Must run before any manager is used, since every manager field is first assigned
            // here.
            initTransactionState();
            
            success = true;            
            messages = new ArrayList();
            sewerBaseImported = false;
            sewerInspImported = false;
            
        }
        
        project.setProcessingState( ProjectProcessingState.LOADED );
        project.setLineSelectionChanged( false );
        
        project.setModificationDate( new Date() );
        
        // A listener may cancel at any of these events, and then none of the later removals in
        // this method run.
        sendEvent( ImportPhase.PREPARING_IMPORT, 0, 3 );        
        importErrorMan.removeFor( project );

        sendEvent( ImportPhase.PREPARING_IMPORT, 1, 3 );
        recordMan.removeFor( project );

        sendEvent( ImportPhase.PREPARING_IMPORT, 2, 3 );
        typeMan.removeFor( project );

        sendEvent( ImportPhase.CLEARING_LINE_CONFLICTS, 0, 1 );
        lineConflictGroupMan.removeFor( project );
        mappingMan.removeFor( project );

        sendEvent( ImportPhase.CLEARING_EXT_DAMAGES, 0, 2 );
        // Clears the stored import statistics and file paths so closeImport can fill them anew.
        project.getImportInfo().clear();
        
        sendEvent( ImportPhase.CLEARING_DATA, 0, 1 );
        // Removes the project's fixtures before its inspection areas.
        project.removeFixtures();

        sendEvent( ImportPhase.CLEARING_DATA, 1, 2 );
        areaMan.removeAreasFor( project );

        sendEvent( ImportPhase.CLEARING_AREAS, 0, 1 );

        log.trace( "prepareImport: exit" );

    }

    
    /**
     * Parses sewer base data; the name is stored as the file path and passed to the parser, and a
     * null name or stream raises IllegalStateException.
     */
    public void importSewerBase( String name, InputStream data ) 
        throws ProjectException,
            StatusCancellationException {

        log.trace( "importSewerBase: enter" );
        
        if( name == null || data == null ) {
            
            log.fatal( "importSewerBase: null argument" );
            throw new IllegalStateException( "null argument" );
            
        } else {
                
            sendEvent( ImportPhase.PARSING_BASE_DATA, 0, 1 );

            // Set before parsing so saveStatistics reports base data even when the parse fails.
            sewerBaseImported = true;
            
            // Counted first so the number of sewers this import adds can be derived afterwards.
            int sewersBefore = fixtureMan.findSewersFor( project ).size();

            project.getImportInfo().getSewerBaseInfo().setFilePath( name );
            
            log.trace( "importSewerBase: parse..." );
            
            IsybauParser parser = IsybauParser.createKParser();
            try {
                
                parser.parse( name, data, project, projectMan );

                messages.addAll( parser.getMessages() );
                
            } catch( Exception x ) {
                
                log.error( "importSewerBase: ", x );
                
                success = false;
                
            }
            
            // Purge and reload by id give later steps a fresh project instead of the one the
            // parser worked on.
            projectMan.purge();
            project = projectMan.getProject( project.getId() );
            
            // Checked even after an exception, so parser errors and thrown exceptions both mark
            // the run as failed.
            success = success && !parser.hasError();

            // With 40 sewers before and 55 after, the base count becomes 15.
            sewerBaseCount = fixtureMan.findSewersFor( project ).size() - sewersBefore;

            sendEvent( ImportPhase.PARSING_BASE_DATA, 1, 1 );

            log.trace( "importSewerBase: exit" );
            
        }
        
    }
    
    
    /**
     * Parses sewer inspection data in the same way as the base import, but here creating the
     * parser is also inside the try, so a failure there only clears success.
     */
    public void importIsybauSewerInsp( String name, InputStream data )
        throws ProjectException,
            StatusCancellationException {

        log.trace( "importIsybauSewerInsp: enter" );
        
        if( name == null || data == null ) {
            
            log.fatal( "importIsybauSewerInsp: null arguments" );
            throw new IllegalStateException( "null arguments" );
            
        } else {

            sendEvent( ImportPhase.PARSING_INSP_DATA, 0, 2 );
            
            try {
                
                // Set before parsing so saveStatistics reports inspection data even when the parse
                // fails.
                sewerInspImported = true;

                project.getImportInfo().getSewerInspectionInfo().setFilePath( name );
                
                IsybauParser parser = IsybauParser.createHParser();
                parser.parse( name, data, project, projectMan );

                messages.addAll( parser.getMessages() );
                
                success = success && !parser.hasError();
                
            } catch( Exception x ) {
                
                log.error( "importIsybauSewerInsp: ", x );
                
                success = false;
                
            }

            sendEvent( ImportPhase.PARSING_INSP_DATA, 1, 2 );
        
            // Runs even after a parse exception, so the project is reloaded in every case.
            projectMan.purge();
            project = projectMan.getProject( project.getId() );

            sendEvent( ImportPhase.PARSING_INSP_DATA, 2, 2 );

            log.trace( "importIsybauSewerInsp: exit" );
            
        }
        
    }
    
    
    /**
     * Validates and summarizes everything imported; it needs the managers and project from
     * prepareImport and leaves the project field null when done.
     */
    public void closeImport() 
        throws ProjectException,
            StatusCancellationException {

        log.trace( "closeImport: enter" );
        
        // Fresh maps mean groups and conflict entities are shared only within this run.
        lineConflictToId = new HashMap();
        labelToLinCflGrpId = new HashMap();
        
        totalSewerLength = new BigDecimal( "0" );
        totalErrorCount = 0;
        sewerInspCount = 0;
        
        // Ids are read once up front, so the purge after each sewer does not disturb the loop;
        // each sewer is then loaded by id.
        List sewerIds = fixtureMan.findSewerIdsForProject( project.getId() );
        
        int step = 0;
        
        // Progress runs from 0 to the number of sewers; with no sewers the loop is skipped and the
        // first event already shows 0 of 0.
        sendEvent( ImportPhase.VALIDATING, step, sewerIds.size() );
        
        Iterator iter = sewerIds.iterator();
        while( iter.hasNext() ) {
            
            Integer sid = ( Integer )iter.next();
            
            Sewer sewer = ( Sewer )fixtureMan.getFixture( sid );
            process( sewer );
            
            // Purging after every sewer keeps the manager from holding all sewers at once; the
            // project is reloaded for the next one.
            projectMan.purge();
            project = projectMan.getProject( project.getId() );
            
            sendEvent( ImportPhase.VALIDATING, ++step, sewerIds.size() );
            
        }

        // Writes pending changes so the counting and presorting calls that follow, which work by
        // project id, see this run's data.
        projectMan.flush();

        sendEvent( ImportPhase.SAVING_STATISTICS, 0, 1 );

        lineConflictMan.countAffectedLines( project.getId() );

        sendEvent( ImportPhase.DENORMALIZING, 0, 7 );

        lineConflictGroupMan.countAffectedLinesForProject( project.getId() );
        
        sendEvent( ImportPhase.DENORMALIZING, 1, 7 );

        recordMan.denormalizeForProject( project.getId() );
        
        sendEvent( ImportPhase.DENORMALIZING, 2, 7 );

        // Runs after the record denormalization, and reads the record counts it stores from the
        // record manager.
        saveStatistics();

        sendEvent( ImportPhase.DENORMALIZING, 3, 7 );

        areaMan.summarizeAreas( project );
        
        sendEvent( ImportPhase.DENORMALIZING, 4, 7 );

        lineConflictMan.presortForProject( project.getId() );

        sendEvent( ImportPhase.DENORMALIZING, 5, 7 );

        lineConflictGroupMan.presortForProject( project.getId() );

        sendEvent( ImportPhase.DENORMALIZING, 6, 7 );

        inspLineMan.presortForProject( project.getId() );
        
        // Leaves the project in the same LOADED state that prepareImport set.
        project.setProcessingState( ProjectProcessingState.LOADED );

        sendEvent( ImportPhase.POST_IMPORT_CLEAN_UP, 0, 1 );

        projectMan.purge();
        project = projectMan.getProject( project.getId() );
        
        sendEvent( ImportPhase.POST_IMPORT_CLEAN_UP, 1, 1 );
        
        // Drops the reference so nothing of this run is used by mistake; a further import needs
        // setProject again.
        project = null;
        
        log.trace( "closeImport: exit" );
        
    }
    
    
    /**
     * Called only from prepareImport; some managers are obtained by get and others by create calls
     * on the project manager.
     */
    private void initTransactionState() {
        
        areaMan = projectMan.getInspAreaManager();
        fixtureMan = projectMan.createFixtureManager();
        inspectionMan = projectMan.createInspectionManager();
        inspLineMan = projectMan.createDamageManager();
        extendedDamageMan = projectMan.createExtendedDamageManager();
        headerConflictMan = projectMan.getHeaderConflictManager();
        lineConflictGroupMan = projectMan.createLineConflictGroupManager();
        lineConflictMan = projectMan.createLineConflictManager();
        mappingMan = projectMan.createCorrMappingManager();
        importErrorMan = projectMan.createImportErrorManager();
        typeMan = projectMan.createImportRecordTypeManager();
        recordMan = projectMan.createImportRecordManager();
        
    }
    
    /**
     * Notifies every listener; if any of them asks to stop, the import
     * is cancelled after all have been notified.
     */
    private void sendEvent( 
            
        ImportPhase p, int completed, int total ) 
        
        throws StatusCancellationException {

        log.trace( "sendEvent: enter" );

        boolean cont = true;
        
        // The event constructor takes the total before the completed count, the reverse of this
        // method's parameters.
        ImportProgressEvent ev = 
            new ImportProgressEvent( p, total, completed ); 

        Iterator iter = progressListeners.iterator();
        while( iter.hasNext() ) {
            
            ImportProgressListener listener = ( ImportProgressListener )iter.next();
            
            // The listener is called before the && test, so a false answer from one listener does
            // not skip the others; with no listeners the run always continues.
            cont = listener.importProgressReached( ev ) && cont;
            
        }
        
        if( !cont ) {
            
            throw new StatusCancellationException();
            
        }
        
    }
    
    /**
     * Stores one conflict entity with its explanation per header conflict and can only clear the
     * plausible flag, never set it; called with both the formal and the logical result.
     */
    private void store( 
        Inspection i, HeaderValidationResult r )
        throws ProjectException {

        log.trace( "store(Inspection, ...): enter" );
        
        Iterator iter = r.getHeaderConflicts().iterator();
        while( iter.hasNext() ) {
            
            HeaderConflict conflict = ( HeaderConflict )iter.next();
            HeaderConflictEntity e = 
                headerConflictMan.createHeaderConflict(
                    i, conflict );
            
            e.setDescription( conflict.getExplanation() );
            
        }
        
        if( !r.isValid() ) {
        
            i.setPlausible( false );

        }

        log.trace( "store(Inspection, ...): exit" );
        
    }
    
    /**
     * Returns the shared group for the conflict's label, creating it in the project the first time
     * a label appears in this run.
     */
    private LineConflictGroup findGroupFor( LineConflict c )                             
        throws ProjectException {
        
        LineConflictGroup group = null;
        
        String label = lineExplanator.toLabel( c );
        
        // A later conflict with the same label finds the id cached here and loads the existing
        // group instead of creating a second one.
        Integer id = ( Integer )labelToLinCflGrpId.get( label );
        
        if( id == null ) {
            
            group = 
                lineConflictGroupMan.createLineConflictGroup( 
                    project, label );
            
            labelToLinCflGrpId.put( label, group.getId() );
            
        } else {
            
            group = 
                lineConflictGroupMan.findLineConflictGroup( 
                    id );
            
        }
        
        return group;
        
    }
    
    /**
     * Returns the single stored entity for a conflict, creating it in its label group the first
     * time an equal conflict is seen in this run.
     */
    private LineConflictEntity findEntity( LineConflict conflict ) 
        throws ProjectException {
        
        log.trace( "findEntity: enter" );
        
        LineConflictEntity e = null;
        
        Integer id = ( Integer )lineConflictToId.get( conflict );
        
        if( id == null ) {

            LineConflictGroup g = findGroupFor( conflict );
            
            e = 
                lineConflictMan.createLineConflictEntity( 
                    g, conflict );
            
            lineConflictToId.put( conflict, e.getId() );
            
        } else {
            
            e = lineConflictMan.findLineConflictEntity( id );
            
        }
        
        log.trace( "findEntity: exit" );
        
        return e;
        
    }
    
    /**
     * Links the line to the entity of each of its conflicts, so one conflict found on three lines
     * gives one entity linked to three lines.
     */
    private void store( 
        Damage ln, 
        LineValidationResult r )                           

        throws ProjectException {

        log.trace( "store(Damage, ...): enter" );
        
        Iterator iter = r.getLineConflicts().iterator();
        while( iter.hasNext() ) {
                
            LineConflict conflict = ( LineConflict )iter.next();
            
            LineConflictEntity e = findEntity( conflict );
            e.addInspLine( ln );
            
        }
        
        log.trace( "store(Damage, ...): exit" );
                
    }

    /**
     * Copies each attribute the format processor derives from the header into the inspection, then
     * persists the inspection once.
     */
    private void deriveAttrs( 
        Inspection insp )
        throws ProjectException {

        AttrDerivResult result =        
            formatProc.deriveAttr( insp.getHeader() );

        Iterator iter = result.getDerivedAttrs().iterator();
        while( iter.hasNext() ) {

            LogAttr attr = ( LogAttr )iter.next();
            Object value = result.derivedValue( attr );
            
            insp.defineDerivedValue( attr, value );
            
        }
        
        inspectionMan.update( insp );
        
    }
    
    
    /**
     * Validates the header formally and, only if that passes, logically; both results add
     * conflicts, and at most one error is counted for the header.
     */
    private void validateHeader( 
        Inspection insp )
        throws ProjectException {

        log.trace( "validateHeader: enter" );
        
        boolean ok = true;

        FormalHeaderValidationResult fh =
            formatProc.validateFormally( insp.getHeader() );

        store( insp, fh );
        
        // Both explanation texts and the flow direction come from the formal result whether or not
        // it is valid.
        insp.setTextUntersuchungsrichtung(
            headerExplanator.explainUntersuchungsrichtung( fh, insp ) );
        insp.setTextUntersuchungsart(
            headerExplanator.explainUntersuchungsart( fh, insp ) );
        
        insp.setReverseToFlow( fh.isReverseToFlow() );
        
        ok = ok && fh.isValid();
        
        // Admissibility is only ever cleared here, never set back to true.
        if( !fh.isAdmissible() ) {
            
            insp.setAdmissible( false );
            
        }
        
        if( fh.isValid() ) {

            HeaderValidationResult lh =
                formatProc.validateLogically( insp.getHeader() );

            store( insp, lh );
            
            ok = ok && lh.isValid();

        }
        
        if( !ok ) {
            
            totalErrorCount++;
            
        }

        log.trace( "valdiateHeader: exit" );

    }
    
    /**
     * Validates each line formally and, only if that passes, logically; explanation,
     * admissibility, drain flag and location are set from the formal result for every line.
     */
    private void validateLines( 
        Inspection insp )
        
        throws ProjectException {
        
        log.trace( "validateLines: enter" );
        
        Iterator iter = insp.getLines().iterator();
        while( iter.hasNext() ) {
            
            Damage line = ( Damage )iter.next();
            
            FormalLineValidationResult fl = 
                formatProc.validateFormally( line );
            
            // A formally valid line that fails logical validation, and a formally invalid line,
            // each add exactly one error.
            boolean ok = fl.isValid();
            
            store( line, fl );
            
            String explanation = lineExplanator.toLongtext( line, fl );
            
            line.setExplanation( explanation );
            
            line.setAdmissible( fl.isAdmissible() );
            
            line.setImpliesDrain( fl.impliesDrain() );
            
            if( fl.impliesDrain() ) {
                
                drainCount++;
                
            }
            
            if( fl.isValid() ) {
             
                // Control code, length mark and plausibility are refreshed only for formally valid
                // lines.
                line.setControlCode( fl.isControlCode() );
                line.setLengthMark( fl.getLengthMark() );
                
                LineValidationResult ll =
                    formatProc.validateLogically( insp.getHeader(), line );
                
                store( line, ll );
                
                line.setPlausible( ll.isValid() );
                
                ok = ok && ll.isValid();
                
            }
            
            // Mirrors the control-code flag, which was refreshed above only when the line is
            // formally valid.
            line.setIgnored( line.isControlCode() );
            
            line.setLocation( fl.getLocation() );
            
            if( !ok ) {
                
                totalErrorCount++;
                
            }

        }
        
        log.trace( "validateLines: exit" );
        
    }
    
    /**
     * Takes sewer and pipe start and end from the extended-damage search and stores each extended
     * damage with a running index from 0 in result order.
     */
    private void validateDamages( Inspection insp )
        throws ProjectException {
        
        log.trace( "validateDamages: enter" );
        
        DamageExtensionResult result = formatProc.findExtendedDamage( insp );
        
        insp.setStartOfSewer( result.getStartOfSewer() );
        insp.setEndOfSewer( result.getEndOfSewer() );
        
        insp.setStartOfPipe( result.getStartOfPipe() );
        insp.setEndOfPipe( result.getEndOfPipe() );
        
        int idx = 0;
        
        Iterator iter = result.getExtendedDamages().iterator();
        while( iter.hasNext() ) {
            
            ExtendedDamage damage = ( ExtendedDamage )iter.next();
            
            extendedDamageMan.createExtendedDamage( 
                ( Damage )damage.getLine(), 
                idx++, 
                damage.getStartLocation(), 
                damage.getEndLocation() );
            
        }
        
        log.trace( "validateDamages: exit" );
        
    }
    
    /**
     * Attributes are derived before any validation, then header, lines and extended damages are
     * checked in that order.
     */
    private void process( Inspection insp ) 
        throws ProjectException {
        
        log.trace( "process(Inspection): enter" );
        
        deriveAttrs( insp );
        
        validateHeader( insp );
        validateLines( insp );
        validateDamages( insp );

        log.trace( "process(Inspection): exit" );
        
    }
    
    /**
     * Depth of the manhole named by the given sewer property
     * (cover height minus manhole bottom), or null if unknown.
     */
    private BigDecimal calcManholeDepth( 
        Sewer sewer, SewerProperty p )
        throws ProjectException {
        
        BigDecimal depth = null;

        String name = ( String )sewer.getValue( p );
        Manhole manhole = null;
        
        BigDecimal bottom = null;
        BigDecimal top = null;
        
        // Without a manhole name no lookup is made and the depth stays null.
        if( name != null ) {
            
            manhole = fixtureMan.findManholeByName( project, name );
            
        }
        
        if( manhole != null ) {
            
            bottom = 
                ( BigDecimal )manhole.getValue( ManholeProperty.KS_2_SCHACHTSOHLE );
            top = 
                ( BigDecimal )manhole.getValue( ManholeProperty.KS_1_DECKELHOEHE );
            
        }
        
        if( bottom != null && top != null ) {
            
            // With a cover height of 102.50 and a manhole bottom of 99.75, the depth is 2.75.
            depth = top.subtract( bottom );
            
        }
        
        return depth;
        
    }
    
    /**
     * Cross-checks all headers of a sewer against each other and against the sewer, marking
     * failing inspections and setting the sewer length.
     */
    private void crossValidate( Sewer sewer ) 
        throws ProjectException {

        List headers = new ArrayList();
        Map headerToInsp = new HashMap();
        
        Iterator iter = sewer.getInspections().iterator();
        while( iter.hasNext() ) {

            Inspection insp = ( Inspection )iter.next();
            InspHeader header = insp.getHeader();
        
            headers.add( header );
            // The map turns headers from the result back into inspections, which depends on each
            // header being a distinct key.
            headerToInsp.put( header, insp );
            
        }
        
        HeaderCrossValResult result = 
            formatProc.crossValidateHeaders( sewer, headers );
        
        Iterator invalidIter = result.getInvalidHeaders().iterator();
        while( invalidIter.hasNext() ) {
            
            InspHeader header = ( InspHeader )invalidIter.next();
            Inspection insp = ( Inspection )headerToInsp.get( header );
            
            Iterator conflictIter = result.conflictsOf( header ).iterator();
            while( conflictIter.hasNext() ) {
                
                HeaderConflict conflict = 
                    ( HeaderConflict )conflictIter.next();
                
                HeaderConflictEntity e = 
                    headerConflictMan.createHeaderConflict( 
                        insp, conflict );
                
                e.setDescription( conflict.getExplanation() );
                
            }
            
            // Invalid headers get their conflicts stored and their inspection marked both
            // inadmissible and implausible.
            insp.setAdmissible( false );
            insp.setPlausible( false );

        }
        
        Iterator obmissionIter = result.getObmissionHeaders().iterator();
        while( obmissionIter.hasNext() ) {
            
            InspHeader header = ( InspHeader )obmissionIter.next();
            Inspection insp = ( Inspection )headerToInsp.get( header );

            // Headers in this set are flagged the same way but get no conflict entities.
            insp.setAdmissible( false );
            insp.setPlausible( false );
            
        }
        
        Set inferred = result.getInferredBaseProperties();
        SewerProperty lengthProperty = 
            SewerProperty.KH_1_HALTUNGSLAENGE;

        BigDecimal length = 
            ( BigDecimal )sewer.getValue( lengthProperty );
        
        // A stored length wins; the inferred one is used only when none is stored, and the sewer
        // length stays unchanged when neither exists.
        if( length == null &&
            inferred.contains( lengthProperty ) ) {
            
            length = ( BigDecimal )result.inferredValueOf( lengthProperty );
            
        }
        
        if( length != null ) {
            
            sewer.setLength( length );
            
        }
        
    }
    
    /**
     * Sets incline and both manhole depths, each only when it can be computed, so existing values
     * are not overwritten with null.
     */
    private void deriveProperties( Sewer sewer )
        throws ProjectException {
        
        BigDecimal incline = sewerProcessor.calcIncline( sewer );
        if( incline != null ) {
            
            sewer.setIncline( incline );
            
        }

        BigDecimal depth = 
            calcManholeDepth( sewer, SewerProperty.KH_1_VON_SCHACHT_NR );
        if( depth != null ) {
            
            sewer.setTiefeVonSchacht( depth );
            
        }
        
        depth = 
            calcManholeDepth( sewer, SewerProperty.KH_1_NACH_SCHACHT_NR );
        if( depth != null ) {
            
            sewer.setTiefeNachSchacht( depth );
            
        }

    }
    
    /**
     * Adds the sewer's stored length, if any, to the total and its inspection count to the
     * inspection count.
     */
    private void collectStatistics( Sewer sewer ) {

        BigDecimal length = 
            ( BigDecimal )sewer.getValue( SewerProperty.KH_1_HALTUNGSLAENGE );
        if( length != null ) {
            
            totalSewerLength = totalSewerLength.add( length );
            
        }
        
        sewerInspCount +=  sewer.getInspections().size();
        
    }
    
    /**
     * Processes each inspection, then cross-validates the sewer and stores its drain and error
     * counts before deriving properties and statistics.
     */
    private void process( Sewer sewer ) 
        throws ProjectException {
        
        log.trace( "process(Sewer): enter" );
        
        drainCount = 0;
        
        // With 7 errors counted before this sewer and 10 after, the sewer gets 3 plausibility
        // errors; cross-validation adds none to this count.
        int errorsBefore = totalErrorCount;
        
        Iterator inspIter = sewer.getInspections().iterator();
        while( inspIter.hasNext() ) {
            
            Inspection insp = ( Inspection )inspIter.next();
            process( insp );
            
        }
        
        crossValidate( sewer );
        
        sewer.setDrainCount( new Integer( drainCount ) );
        
        sewer.setPlausErrorCount( new Integer( totalErrorCount - errorsBefore ) );

        deriveProperties( sewer );
        
        collectStatistics( sewer );
        
        log.trace( "process(Sewer): exit" );

    }
    
    /**
     * Writes totals into the project's import info; base and inspection statistics are written
     * only for the imports run since prepareImport.
     */
    private void saveStatistics()
        throws ProjectException {
        
        log.trace( "saveStatistics: enter" );
        
        ImportInfo info = project.getImportInfo();

        info.setTotalSewerLength( totalSewerLength );
        info.setTotalImportErrorCount( new Integer( totalErrorCount ) );
        
        if( sewerBaseImported ) {
         
            int records = recordMan.countAllSewerBaseRecords( project.getId() );
            
            ImportObjectInfo o = info.getSewerBaseInfo();

            o.setObjectCount( new Integer( sewerBaseCount ) );
            o.setTotalRecordCount( new Integer( records ) );
            
        }
        
        if( sewerInspImported ) {
            
            ImportObjectInfo o = info.getSewerInspectionInfo();

            int records = recordMan.countAllSewerInspRecords( project.getId() );
            
            o.setObjectCount( new Integer( sewerInspCount ) );
            o.setTotalRecordCount( new Integer( records ) );

            int invalid = recordMan.countInvalidSewerInspRecords( project.getId() );
            
            o.setInvalidRecordCount( new Integer( invalid ) );
            // With 120 inspection records of which 8 are invalid, 112 are stored as correct.
            o.setCorrectRecordCount( new Integer( records - invalid ) );
            
        }
        
        log.trace( "saveStatistics: exit" );
        
    }
    
}
