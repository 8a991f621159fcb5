/*
 * Drives the library end to end on one JDBC connection with auto-commit off. It creates the schema
 * when no project table exists, gives that connection to the session provider behind a
 * HibernateProjectManager acting as a fixed user, and creates a project. An ImportProcessor and
 * then a CorrelationProcessor, sharing one ISYBAU format processor, run in turn, each stage
 * flushed through the manager and committed. Progress listeners print phase names through the
 * shared FormatHelper, with repeats suppressed by the static phase field. summary then reads
 * results back through the manager's sub-managers before the project is exported and purged, and
 * the connection is closed.
 */
package com.cyteto.status.example;

import com.cyteto.status.format.InspFormatProcessor;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.format.InspectionProcessorFactory;
import com.cyteto.status.gui.util.FormatHelper;
import com.cyteto.status.gui.util.FormatHelperImpl;
import com.cyteto.status.gui.util.GroupingInspLineExplanator;
import com.cyteto.status.gui.util.IsybauHeaderExplanator;
import com.cyteto.status.project.CorrMappingManager;
import com.cyteto.status.project.ExtendedDamageManager;
import com.cyteto.status.project.HeaderConflictManager;
import com.cyteto.status.project.ImportErrorManager;
import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.CorrInspSummary;
import com.cyteto.status.project.data.CorrMapping;
import com.cyteto.status.project.data.CorrSewerSummary;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.ImportErrorEntity;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;
import com.cyteto.status.project.impl.ProjectConfiguration;
import com.cyteto.status.project.parser.ParseMessage;
import com.cyteto.status.project.proc.CorrelationProcessor;
import com.cyteto.status.project.proc.CorrelationProgressEvent;
import com.cyteto.status.project.proc.CorrelationProgressListener;
import com.cyteto.status.project.proc.ImportProcessor;
import com.cyteto.status.project.proc.ImportProgressEvent;
import com.cyteto.status.project.proc.ImportProgressListener;
import com.cyteto.status.project.util.J2EEAuthContext;
import com.cyteto.status.project.util.StandAloneFixtValResolver;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.SessionFactory;

/**
 * The caller's part of the library, as its web front end did it: imports the sample K and H
 * files beside this class into a new project, correlates its inspections, prints a summary read
 * back through the managers and exports the project's records.
 *
 * <p>Arguments: the JDBC URL (else system property status.jdbc.url, else the test server's) and
 * optionally a file for the export (else standard output).</p>
 */
public class Example {

    /** The user the example works as, and the container roles the user holds. */
    static final String USER = "example";

    static final String ROLE = "status-user";

    /**
     * Text of the last phase printed, which print compares against to drop repeats; null means
     * nothing has been printed yet in the current stage.
     */
    private static String phase;

    /**
     * Shared by both progress listeners and by summary to turn phases, processing states and dates
     * into text.
     */
    private static FormatHelper formats = new FormatHelperImpl( new StandAloneFixtValResolver() );

    public static void main( String[] args ) throws Exception {

        // The command-line argument wins over the system property, which wins over the built-in
        // default URL.
        String url = args.length > 0 ? args[0] : System.getProperty( "status.jdbc.url",
            "jdbc:postgresql://127.0.0.1:55432/status?user=postgres" );

        // large objects need a transaction, so no auto-commit
        Connection c = DriverManager.getConnection( url );
        // With auto-commit off, every commit below ends one stage's transaction; without those
        // commits nothing would become durable before close.
        c.setAutoCommit( false );
        // The schema script runs only when no table named project is found, so a second run reuses
        // the existing tables and data.
        if( !c.getMetaData().getTables( null, null, "project", null ).next() ) {
            // The script resource next to ProjectConfiguration is read whole as UTF-8 and executed
            // as one statement string, then committed so the tables exist before any session uses
            // them.
            c.createStatement().execute( new String( ProjectConfiguration.class.getResourceAsStream(
                "schema.sql" ).readAllBytes(), "UTF-8" ) );
            c.commit();
        }

        SessionFactory factory = new ProjectConfiguration(
            "com/cyteto/status/project/impl/ProjectConfiguration.properties" ).buildSessionFactory();
        // The provider gets the same connection this method commits and closes, so work done
        // through the managers belongs to the transactions ended here.
        StatusSessionProvider sessions = new StatusSessionProvider( factory );
        sessions.setConnection( c );
        // A fixed principal and a role adapter that answers true only for ROLE stand in for the
        // container's authentication.
        Principal user = new Principal() {
            public String getName() {
                return USER;
            }
        };
        J2EEAuthContext.RoleAdapter roles = new J2EEAuthContext.RoleAdapter() {
            public boolean isUserInRole( String role ) {
                return ROLE.equals( role );
            }
        };
        ProjectManager pm = new HibernateProjectManager( sessions, new J2EEAuthContext( user, roles ) );

        // Only the id is kept across stages: the project is fetched again by id after the import
        // and for correlation, summary and export.
        Project p = pm.createProject( "Example", "Sample K and H files", "Example town" );
        Integer id = p.getId();
        // One processor for format "isybau" from pool "status" serves both the import and the
        // correlation stage.
        InspFormatProcessor proc = new InspectionProcessorFactory( "status" ).createProcessor( "isybau" );

        System.out.println( "Import" );
        ImportProcessor ip = new ImportProcessor( proc, new IsybauHeaderExplanator(),
            GroupingInspLineExplanator.createIsybauInstance() );
        ip.setProjectManager( pm );
        ip.setProject( p );
        ip.addProgressListener( new ImportProgressListener() {
            public boolean importProgressReached( ImportProgressEvent e ) {
                return print( formats.getImportPhaseFormat().format( e.getPhase() ) );
            }
        } );
        // Calls run in this order: prepareImport, the sewer base (K) file, the inspection (H)
        // file, then closeImport.
        ip.prepareImport();
        ip.importSewerBase( "sample-k.txt", Example.class.getResourceAsStream( "sample-k.txt" ) );
        ip.importIsybauSewerInsp( "sample-h.txt", Example.class.getResourceAsStream( "sample-h.txt" ) );
        ip.closeImport();
        // nothing in the library keeps the parser's messages: the caller stores them
        ImportErrorManager errors = pm.createImportErrorManager();
        // The project is fetched again by id after the import has closed, and that instance is
        // what each error entity is created against.
        p = pm.getProject( id );
        // Each ParseMessage collected by the import becomes one import error entity; the raw
        // Iterator needs the cast.
        for( Iterator i = ip.getMessages().iterator(); i.hasNext(); ) {
            errors.createImportErrorEntity( p, ( ParseMessage )i.next() );
        }
        // Flush then commit, so the import errors are written in the same transaction as the data
        // they describe.
        pm.flush();
        c.commit();

        System.out.println( "Correlation" );
        // Reset so that the first correlation phase prints even when its text equals the last
        // import phase.
        phase = null;
        CorrelationProcessor cp = new CorrelationProcessor( proc, pm );
        cp.addProgressListener( new CorrelationProgressListener() {
            public boolean correlationProgressReached( CorrelationProgressEvent e ) {
                return print( formats.getCorrelationPhaseFormat().format( e.getPhase() ) );
            }
        } );
        // Correlation runs on a freshly fetched project, after the import has been committed.
        cp.correlate( pm.getProject( id ) );
        pm.flush();
        c.commit();

        // isSuccess is the import processor's own flag; summary prints it as an import with or
        // without errors.
        summary( pm, pm.getProject( id ), ip.isSuccess() );

        // Export goes to the file named by the second argument, otherwise to standard output.
        PrintWriter out = new PrintWriter( args.length > 1 ? new FileWriter( args[1] )
            : new OutputStreamWriter( System.out ) );
        System.out.println( "Export" + ( args.length > 1 ? " to " + args[1] : "" ) );
        pm.createExportManager().exportIsybauProject( id, out );
        // The PrintWriter buffers, so the flush is what makes the exported text reach the file or
        // the console.
        out.flush();
        pm.purge();
        // This commit ends the transaction in which the export and the purge ran, before the
        // connection is closed.
        c.commit();
        c.close();
    }

    /** Prints each phase once, indented; never asks to cancel. */
    private static boolean print( String text ) {
        // A phase text equal to the previous one is skipped, so listeners that report the same
        // phase many times print it once.
        if( !text.equals( phase ) ) {
            phase = text;
            System.out.println( "  " + text );
        }
        return true;
    }

    /**
     * Reads everything back through the project manager's sub-managers and prints one block per
     * kind of result: sewers with their inspections, header conflicts, line conflicts, import
     * errors and correlated pairs.
     */
    private static void summary( ProjectManager pm, Project p, boolean success ) throws Exception {

        Integer id = p.getId();
        System.out.println( "Project " + p.getName() + " (id " + id + "), state "
            + formats.getProcessingStateFormat().format( p.getProcessingState() )
            + ", import " + ( success ? "without" : "with" ) + " errors" );

        ExtendedDamageManager extended = pm.createExtendedDamageManager();
        // Sewers are found through the fixture manager; each sewer's inspections are then listed
        // beneath it.
        List sewers = pm.createFixtureManager().findSewersFor( p );
        System.out.println( "Sewers: " + sewers.size() + ", total length "
            + p.getImportInfo().getTotalSewerLength() + " m" );
        for( Iterator i = sewers.iterator(); i.hasNext(); ) {
            Sewer s = ( Sewer )i.next();
            // Names are trimmed before printing; lengths are in metres and incline in per mille.
            System.out.println( "  " + s.getName().trim() + ": length " + s.getLength()
                + " m, incline " + s.getIncline() + " per mille, depths " + s.getTiefeVonSchacht()
                + " m and " + s.getTiefeNachSchacht() + " m, " + s.getPlausErrorCount()
                + " errors" );
            for( Iterator j = s.getInspections().iterator(); j.hasNext(); ) {
                Inspection insp = ( Inspection )j.next();
                // The extended damages are fetched separately for each inspection by its id.
                System.out.println( "    inspection " + formats.getDateFormat().format( insp.getDate() )
                    + ": " + insp.getDamages().size() + " lines, "
                    + extended.findForInspection( insp.getId() ).size()
                    + " extended damages" + ( insp.isAdmissible() ? "" : ", not admissible" )
                    + ( insp.isPlausible() ? "" : ", not plausible" ) );
            }
        }

        HeaderConflictManager headers = pm.getHeaderConflictManager();
        // The finder is called with 0 and 10 while the printed total comes from countForProject,
        // so the listing can be shorter than the total.
        List l = headers.findForProject( id, 0, 10 );
        System.out.println( "Header conflicts: " + headers.countForProject( id ) );
        for( Iterator i = l.iterator(); i.hasNext(); ) {
            HeaderConflictEntity e = ( HeaderConflictEntity )i.next();
            System.out.println( "  " + e.getInspection().getFixture().getName().trim() + " "
                + formats.getDateFormat().format( e.getInspection().getDate() ) + ": "
                + e.getDescription() );
        }

        // Likewise, groups come from the group manager with 0 and 10, while the total counts the
        // line conflicts themselves.
        l = pm.createLineConflictGroupManager().findFor( p, 0, 10 );
        System.out.println( "Line conflicts: " + pm.createLineConflictManager().countFor( p ) );
        for( Iterator i = l.iterator(); i.hasNext(); ) {
            LineConflictGroup g = ( LineConflictGroup )i.next();
            System.out.println( "  " + g.getLabel() + ": " + g.getLineCount() + " lines" );
        }

        ImportErrorManager errors = pm.createImportErrorManager();
        System.out.println( "Import errors: " + errors.countForProject( id ) );
        // Each error shows the file name and line stored from its ParseMessage at import time.
        for( Iterator i = errors.findForProject( id, 0, 10 ).iterator(); i.hasNext(); ) {
            ImportErrorEntity e = ( ImportErrorEntity )i.next();
            System.out.println( "  " + e.getFileName() + " line " + e.getLine() + ": "
                + e.getMessage() );
        }

        CorrMappingManager corr = pm.createCorrMappingManager();
        System.out.println( "Correlated inspections: " + corr.countCorrInspForProject( id ) );
        // Per sewer outline, each pair summary covers an initial and a final inspection date.
        for( Iterator i = corr.outlineForProject( id ).iterator(); i.hasNext(); ) {
            CorrSewerSummary s = ( CorrSewerSummary )i.next();
            for( Iterator j = s.getPairSummaries().iterator(); j.hasNext(); ) {
                CorrInspSummary pair = ( CorrInspSummary )j.next();
                // Only the first mapping of a pair is read, and its correlator supplies the five
                // category counts printed below.
                InspectionCorrelator c = ( ( CorrMapping )pair.getCorrelations().get( 0 ) ).getCorrelation();
                System.out.println( "  " + s.getSewerName().trim() + " "
                    + formats.getDateFormat().format( pair.getInitialDate() ) + " to "
                    + formats.getDateFormat().format( pair.getFinalDate() ) + ": "
                    + c.getUnchangedDamageCount() + " unchanged, "
                    + c.getEvolvedDamageCount() + " evolved, "
                    + c.getNewDamageCount() + " new, "
                    + c.getClearedDamageCount() + " cleared, "
                    + c.getReplacedDamageCount() + " replaced" );
            }
        }
    }
}
