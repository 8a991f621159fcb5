/*
 * Runs ImportProcessor and CorrelationProcessor on the example module's sample K and H files, then
 * checks the stored results, the exports, and the progress and cancellation protocol. Each test
 * gets a new TestDb provider and a fresh project "P" for anna, which are rolled back afterwards;
 * the Isybau processor is made once for the class. Imports go through prepareImport,
 * importSewerBase, importIsybauSewerInsp and closeImport in that order, and correlation runs on a
 * closed import. Every importer logs each progress event as "phase completed/total" in events, and
 * the tests search that list.
 */
package com.cyteto.status.project.proc;

import static org.junit.Assert.*;

import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.ExtendedDamage;
import com.cyteto.status.format.FormalHeaderValidationResult;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.InspFormatProcessor;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.format.InspectionProcessorFactory;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.FixtureManager;
import com.cyteto.status.project.TestDb;
import com.cyteto.status.project.data.CorrInspSummary;
import com.cyteto.status.project.data.CorrMapping;
import com.cyteto.status.project.data.CorrSewerSummary;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.ImportInfo;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.LineConflictGroup;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.ProcessingChangeState;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectChange;
import com.cyteto.status.project.data.ProjectChangeHelper;
import com.cyteto.status.project.data.ProjectMonitor;
import com.cyteto.status.project.data.ProjectMonitorHelper;
import com.cyteto.status.project.data.ProjectProcessingState;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.hibernate.StatusSessionProvider;
import com.cyteto.status.project.impl.HibernateProjectManager;
import com.cyteto.status.project.parser.ParseMessage;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import, correlation, export, progress and cancellation of the example's
 * sample files, wired as the example wires them, with small explanators in place of gui's.
 */
public class ImportChainTest {

    /** The sample files shipped with the example module. */
    static final String SAMPLES = "../example/src/main/resources/com/cyteto/status/example/";

    /**
     * Supplies the field descriptors that the tests read values by and that the explanators take
     * long texts for.
     */
    static final IsybauFormatDescription isybau =
        LogFormatImplementation.getInstance().getIsybauDescription();

    /**
     * Explains the direction of an inspection by the long text of its H3 field in the validation
     * result, which gives "with the flow" for the sample, and gives no text for the kind of
     * inspection.
     */
    static final HeaderExplanator headerText = new HeaderExplanator() {
        public String explainUntersuchungsrichtung( FormalHeaderValidationResult r,
                com.cyteto.status.data.inspection.Inspection i ) {
            return r.getLongtext( isybau.getH3Untersuchungsrichtung(), null );
        }
        public String explainUntersuchungsart( FormalHeaderValidationResult r,
                com.cyteto.status.data.inspection.Inspection i ) {
            return null;
        }
    };

    /** Explains a line by its code, labels a conflict by its explanation. */
    static final InspLineExplanator lineText = new InspLineExplanator() {
        public String toLongtext( InspLine l, FormalLineValidationResult r ) {
            // A damage's explanation is the long text of its code field; "crack" in the sample
            // comes from here.
            return r.getLongtext( isybau.getH4Kuerzel7(), null );
        }
        public String toLabel( LineConflict c ) {
            // A conflict group's label is the conflict's explanation, as in "The code is no known
            // damage code."
            return c.getExplanation();
        }
    };

    /**
     * Created once in processor() and shared by all tests.
     */
    static InspFormatProcessor format;

    StatusSessionProvider sessions;

    HibernateProjectManager pm;

    Project p;

    /**
     * Each test gets its own list because JUnit makes a new instance for each test method.
     */
    List events = new ArrayList();

    @BeforeClass
    public static void processor() throws Exception {
        format = new InspectionProcessorFactory( "status" ).createProcessor( "isybau" );
    }

    @Before
    public void project() throws Exception {
        // A new provider, and with it a new connection, for each test, so end() can roll back each
        // test's project.
        sessions = TestDb.provider();
        pm = TestDb.manager( sessions, "anna", "status-user" );
        p = pm.createProject( "P", null, null );
    }

    @After
    public void end() throws Exception {
        TestDb.end();
    }

    ImportProcessor importer() throws Exception {
        // A new processor on each call, bound to this test's manager and project. Its logging
        // listener returns true, so on its own it never cancels.
        ImportProcessor ip = new ImportProcessor( format, headerText, lineText );
        ip.setProjectManager( pm );
        ip.setProject( p );
        ip.addProgressListener( new ImportProgressListener() {
            public boolean importProgressReached( ImportProgressEvent e ) {
                events.add( e.getPhase().getName() + " " + e.getCompletedOfPhase() + "/"
                    + e.getTotalOfPhase() );
                return true;
            }
        } );
        return ip;
    }

    /** prepareImport, the K file, the H file (closeImport only if asked). */
    ImportProcessor load( boolean close ) throws Exception {
        return load( new FileInputStream( SAMPLES + "sample-h.txt" ), close );
    }

    /** prepareImport, the K file, the given H stream (closeImport only if asked). */
    ImportProcessor load( InputStream h, boolean close ) throws Exception {
        ImportProcessor ip = importer();
        ip.prepareImport();
        ip.importSewerBase( "k", new FileInputStream( SAMPLES + "sample-k.txt" ) );
        ip.importIsybauSewerInsp( "h", h );
        if ( close ) {
            ip.closeImport();
        }
        // Reloads the project by id so the tests read the processing state and import info that
        // the import stored.
        p = pm.getProject( p.getId() );
        return ip;
    }

    /** The sample K file and the given lines as H file, imported and closed. */
    void load( String[] h ) throws Exception {
        // The given records are joined with CRLF and encoded as ISO-8859-1, as the sample files
        // are, then imported after the sample K file and closed.
        StringBuffer b = new StringBuffer();
        for ( int i = 0; i < h.length; i++ ) {
            b.append( h[i] ).append( "\r\n" );
        }
        load( new ByteArrayInputStream( b.toString().getBytes( "ISO-8859-1" ) ), true );
    }

    Sewer sewer( String name ) throws Exception {
        return pm.createFixtureManager().findSewerByName( p, name );
    }

    Inspection inspection( String sewer, int i ) throws Exception {
        // Index 0 is the earlier inspection in the samples (15.04.2003 before 20.06.2005).
        return (Inspection) sewer( sewer ).getInspections().get( i );
    }

    static String date( Inspection i ) {
        return new SimpleDateFormat( "dd.MM.yyyy" ).format( i.getDate() );
    }

    @Test
    public void importsBaseData() throws Exception {
        // Only base data is imported, without closeImport.
        ImportProcessor ip = importer();
        ip.prepareImport();
        ip.importSewerBase( "k", new FileInputStream( SAMPLES + "sample-k.txt" ) );
        assertTrue( ip.isSuccess() );
        assertTrue( ip.getMessages().isEmpty() );
        FixtureManager fm = pm.createFixtureManager();
        assertEquals( 3, fm.findManholesFor( p ).size() );
        Manhole s1 = fm.findManholeByName( p, "S1" );
        assertEquals( new BigDecimal( "102.500" ), s1.getValue( ManholeProperty.KS_1_DECKELHOEHE ) );
        assertEquals( new BigDecimal( "99.750" ), s1.getValue( ManholeProperty.KS_2_SCHACHTSOHLE ) );
        assertEquals( 2, fm.findSewersFor( p ).size() );
        Sewer h2 = sewer( "H2" );
        // Alpha values keep their field width: the manhole number is padded to ten characters and
        // the material to four.
        assertEquals( "S3        ", h2.getValue( SewerProperty.KH_1_NACH_SCHACHT_NR ) );
        assertEquals( new BigDecimal( "35.00" ), h2.getValue( SewerProperty.KH_1_HALTUNGSLAENGE ) );
        assertEquals( "STZ ", h2.getValue( SewerProperty.KH_2_MATERIAL ) );
        assertEquals( 17, pm.createImportRecordManager().countAllSewerBaseRecords( p.getId() ) );
        // The record type names are read through an HQL query on the session. The header records A
        // and B count as types beside KH1 to KH3 and KS1 to KS3.
        List types = sessions.getSession().find( "select t.name from ImportRecordTypeData t "
            + "where t.project.id = ?", p.getId(), Hibernate.INTEGER );
        Collections.sort( types );
        assertEquals( "[A, B, KH1, KH2, KH3, KS1, KS2, KS3]", types.toString() );
        // The whole base file counts as one unit of its phase.
        assertTrue( events.contains( "parsingBaseData 1/1" ) );
    }

    @Test
    public void importsInspectionsAndReportsUnknownRecords() throws Exception {
        ImportProcessor ip = load( false );
        assertFalse( ip.isSuccess() );
        assertEquals( 1, ip.getMessages().size() );
        ParseMessage m = (ParseMessage) ip.getMessages().get( 0 );
        assertEquals( "h", m.getName() );
        assertEquals( 52, m.getLine() );
        assertEquals( "Unrecognised record: H9 not a r...", m.getMessage() );

        Inspection i = inspection( "H1", 1 );
        assertEquals( "20.06.2005", date( i ) );
        assertEquals( "15.04.2003", date( inspection( "H1", 0 ) ) );
        InspArea nord = pm.getInspAreaManager().queryByName( p, "Nord" );
        assertTrue( nord.getInspections().contains( i ) );
        assertEquals( "B   ", i.getHeader().getValue( isybau.getH3Material() ) );
        assertEquals( 11, i.getDamages().size() );
        // Index 3 of the newer H1 inspection is the line at 10.00 with code RI.
        Damage d = (Damage) i.getDamages().get( 3 );
        assertEquals( "RI     ", d.getValue( isybau.getH4Kuerzel7() ) );
        assertEquals( new BigDecimal( "10.00" ), d.getValue( isybau.getH4Stationierung() ) );
        assertEquals( new BigDecimal( "4.00" ), d.getValue( isybau.getH4Num1() ) );
        assertEquals( 51, pm.createImportRecordManager().countAllSewerInspRecords( p.getId() ) );
    }

    @Test
    public void closeImportValidatesAndSummarizes() throws Exception {
        load( true );
        assertEquals( ProjectProcessingState.LOADED, p.getProcessingState() );
        Inspection round = inspection( "H2", 1 );
        Inspection oval = inspection( "H2", 0 );
        // The circular profile gets a diameter of 300 in its header, and the oval profile gets
        // none. The oval inspection fails plausibility but stays admissible, and it is the one
        // that carries the single header conflict.
        assertEquals( new BigDecimal( 300 ), round.getHeader().getValue( isybau.getHHProfildurchmesser() ) );
        assertNull( oval.getHeader().getValue( isybau.getHHProfildurchmesser() ) );
        assertFalse( oval.isPlausible() );
        assertTrue( oval.isAdmissible() );
        assertEquals( "with the flow", oval.getTextUntersuchungsrichtung() );
        List h = pm.getHeaderConflictManager().findForProject( p.getId(), 0, 0 );
        assertEquals( 1, h.size() );
        assertEquals( oval.getId(), ( (HeaderConflictEntity) h.get( 0 ) ).getInspection().getId() );
        assertEquals( "A circular profile has equal height and width.",
            ( (HeaderConflictEntity) h.get( 0 ) ).getDescription() );

        // One group holds the single line with an unknown code, which is damage 5 of the round
        // inspection and is not admissible.
        LineConflictGroup g = (LineConflictGroup) pm.createLineConflictGroupManager().findFor( p, 0, 0 ).get( 0 );
        assertEquals( "The code is no known damage code.", g.getLabel() );
        assertEquals( 1, g.getLineCount() );
        assertEquals( 1, pm.createLineConflictManager().countFor( p ) );
        Damage bad = (Damage) round.getDamages().get( 5 );
        assertFalse( bad.isAdmissible() );
        assertEquals( "crack", ( (Damage) round.getDamages().get( 2 ) ).getExplanation() );
        assertTrue( ( (Damage) round.getDamages().get( 3 ) ).isIgnored() );

        Inspection i = inspection( "H1", 0 );
        assertEquals( new BigDecimal( "42.50" ), i.getEndOfSewer() );
        StringBuffer b = new StringBuffer();
        for ( Iterator j = pm.createExtendedDamageManager().findForInspection( i.getId() ).iterator(); j.hasNext(); ) {
            ExtendedDamage e = (ExtendedDamage) j.next();
            b.append( e.getLine().getLocation() ).append( ':' ).append( e.getStartLocation() ).append( '-' )
                .append( e.getEndLocation() ).append( ' ' );
        }
        // Each extended damage is listed as location:start-end. The one at 33.00 runs from 0.00 to
        // the end of the sewer at 42.50, and the one at 25.00 runs from 25.00 to 29.00.
        assertEquals( "33.00:0.00-42.50 25.00:25.00-29.00 ", b.toString() );

        Sewer h1 = sewer( "H1" );
        assertEquals( new BigDecimal( "42.50" ), h1.getLength() );
        // compareTo ignores scale, so a stored 2.750 also matches 2.75. 2.75 matches S1's cover
        // level 102.500 less its bottom 99.750.
        assertEquals( 0, new BigDecimal( "8.2" ).compareTo( h1.getIncline() ) );
        assertEquals( 0, new BigDecimal( "2.75" ).compareTo( h1.getTiefeVonSchacht() ) );
        assertEquals( 0, new BigDecimal( "2.7" ).compareTo( h1.getTiefeNachSchacht() ) );
        assertEquals( new Integer( 2 ), h1.getDrainCount() );
        assertEquals( new Integer( 0 ), h1.getPlausErrorCount() );
        // H1 has no plausibility errors and H2 has two.
        assertEquals( new Integer( 2 ), sewer( "H2" ).getPlausErrorCount() );

        ImportInfo info = p.getImportInfo();
        // 77.50 is H1's 42.50 plus H2's 35.00. Of the 51 inspection records, 2 are invalid and 49
        // correct.
        assertEquals( new BigDecimal( "77.50" ), info.getTotalSewerLength() );
        assertEquals( new Integer( 2 ), info.getTotalImportErrorCount() );
        assertEquals( new Integer( 2 ), info.getSewerBaseInfo().getObjectCount() );
        assertEquals( new Integer( 17 ), info.getSewerBaseInfo().getTotalRecordCount() );
        assertEquals( "h", info.getSewerInspectionInfo().getFilePath() );
        assertEquals( new Integer( 4 ), info.getSewerInspectionInfo().getObjectCount() );
        assertEquals( new Integer( 51 ), info.getSewerInspectionInfo().getTotalRecordCount() );
        assertEquals( new Integer( 2 ), info.getSewerInspectionInfo().getInvalidRecordCount() );
        assertEquals( new Integer( 49 ), info.getSewerInspectionInfo().getCorrectRecordCount() );

        // The area "Sued" holds only H2, so its summary has one sewer of 35.00.
        InspArea sued = pm.getInspAreaManager().queryByName( p, "Sued" );
        assertEquals( 1, sued.getSummary().getSewerCount() );
        assertEquals( new BigDecimal( "35.00" ), sued.getSummary().getTotalLength() );
        assertTrue( events.contains( "validating 2/2" ) );
    }

    @Test
    public void countsDrainsOfAllInspectionsAndRejectsImpossibleDates() throws Exception {
        // The two H1 inspections share this H3 record. The second inspection's date, 31.04.2005,
        // does not exist.
        String h3 = "H3 H1        S1        S2         0 300 300B          1F 42.50V01";
        load( new String[] { "A  Inspections", "B  TV inspection",
            "H1 15.04.2003Kanal-TV Nord", "H2 H1        Nord", h3,
            "H4   0.00SA            U", "H4  16.00AN            R", "H4  42.50SE            U",
            "H1 31.04.2005Kanal-TV Nord", "H2 H1        Nord", h3,
            "H4   0.00SA            U", "H4  22.00AN            O", "H4  42.50SE            U" } );
        // one lateral in each inspection
        assertEquals( new Integer( 2 ), sewer( "H1" ).getDrainCount() );
        // 31 April is no date: stored as none instead of 1 May, and the header's check reports it
        assertEquals( "15.04.2003", date( inspection( "H1", 0 ) ) );
        // The date is stored as null rather than rolled over, and the inspection is inadmissible.
        assertNull( inspection( "H1", 1 ).getDate() );
        assertFalse( inspection( "H1", 1 ).isAdmissible() );
    }

    @Test
    public void reimportOfInspectionsAloneLeavesNoBaseStatistics() throws Exception {
        ImportProcessor ip = load( true );
        // Rebinds the processor to the project instance that load reloaded, then runs a second
        // import with the H file only.
        ip.setProject( p );
        ip.prepareImport();
        ip.importIsybauSewerInsp( "h", new FileInputStream( SAMPLES + "sample-h.txt" ) );
        ip.closeImport();
        ImportInfo info = pm.getProject( p.getId() ).getImportInfo();
        // The base statistics of the new import are null, since no K file was read, while the
        // inspection count is again 4.
        assertNull( info.getSewerBaseInfo().getObjectCount() );
        assertNull( info.getSewerBaseInfo().getTotalRecordCount() );
        assertEquals( new Integer( 4 ), info.getSewerInspectionInfo().getObjectCount() );
    }

    /**
     * The counts in the order unchanged, evolved, new, cleared, replaced.
     */
    static String counts( InspectionCorrelator c ) {
        return c.getUnchangedDamageCount() + " " + c.getEvolvedDamageCount() + " " + c.getNewDamageCount()
            + " " + c.getClearedDamageCount() + " " + c.getReplacedDamageCount();
    }

    @Test
    public void correlatesConsecutiveInspections() throws Exception {
        load( true );
        // Correlation runs on the loaded project. The flush and the reload let the stored state be
        // checked, which is then CORRELATED.
        new CorrelationProcessor( format, pm ).correlate( p );
        pm.flush();
        p = pm.getProject( p.getId() );
        assertEquals( ProjectProcessingState.CORRELATED, p.getProcessingState() );
        // Two mappings in all, one per sewer. The outline lists H1 first.
        assertEquals( 2, pm.createCorrMappingManager().countCorrInspForProject( p.getId() ) );
        List l = pm.createCorrMappingManager().outlineForProject( p.getId() );
        assertEquals( 2, l.size() );
        CorrSewerSummary s = (CorrSewerSummary) l.get( 0 );
        assertEquals( "H1", s.getSewerName() );
        CorrInspSummary pair = (CorrInspSummary) s.getPairSummaries().get( 0 );
        CorrMapping m = (CorrMapping) pair.getCorrelations().get( 0 );
        // The mapping runs from the older inspection, index 0, to the newer one.
        assertEquals( inspection( "H1", 0 ).getId(), m.getInitialInspection().getId() );
        assertEquals( inspection( "H1", 1 ).getId(), m.getFinalInspection().getId() );
        // SA RA, crack at 5, surface damages at 25 and 29, joint at 33, RE SE stay; the crack at
        // 10 widens; a lateral at 16 appears; the joint at 14 goes; the joint at 22 is a lateral now
        assertEquals( "8 1 1 1 1", counts( m.getCorrelation() ) );
        // the control point is left out, the invalid line is new
        m = (CorrMapping) ( (CorrInspSummary) ( (CorrSewerSummary) l.get( 1 ) ).getPairSummaries().get( 0 ) )
            .getCorrelations().get( 0 );
        // This is the H2 pair.
        assertEquals( "6 0 1 0 0", counts( m.getCorrelation() ) );
    }

    @Test
    public void exportsRecordsInvalidOnesMarked() throws Exception {
        load( true );
        StringWriter all = new StringWriter();
        StringWriter insp = new StringWriter();
        StringWriter base = new StringWriter();
        pm.createExportManager().exportIsybauProject( p.getId(), new PrintWriter( all ) );
        pm.createExportManager().exportIsybauSewerInspRecords( p.getId(), new PrintWriter( insp ) );
        pm.createExportManager().exportIsybauSewerBaseRecords( p.getId(), new PrintWriter( base ) );
        // Each export is split into its CRLF-terminated records.
        String[] a = all.toString().split( "\r\n" );
        String[] i = insp.toString().split( "\r\n" );
        String[] k = base.toString().split( "\r\n" );
        // 68 is the 17 base records plus the 51 inspection records, and the inspection export
        // starts at index 17 of the project export, so the base records come first.
        assertEquals( 68, a.length );
        assertEquals( 51, i.length );
        assertEquals( 17, k.length );
        assertEquals( "A  Example sewer network", k[0].trim() );
        assertEquals( "KH3H2", k[16].trim() );
        assertEquals( i[0], a[17] );
        assertTrue( i[17].startsWith( "H3 H2        S2        S3         0 300 400STZ" ) );
        // Invalid records are exported with " # invalid" appended. The project export carries
        // exactly two, matching the two invalid inspection records.
        assertTrue( i[17].endsWith( " # invalid" ) );
        assertEquals( "H4  27.00XY            O  unknown code               1.00", i[48].substring( 0, 57 ) );
        assertTrue( i[48].endsWith( " # invalid" ) );
        assertEquals( 2, all.toString().split( "# invalid" ).length - 1 );
    }

    @Test
    public void listenersCancelAndMonitorResets() throws Exception {
        // The monitor is loaded before the import, and the second listener writes into it.
        final ProjectMonitor m = pm.getMonitorForProject( p.getId() );
        ImportProcessor ip = importer();
        // the caller's listener shows progress in the monitor and stops when asked to
        ip.addProgressListener( new ImportProgressListener() {
            // This listener mirrors each event into the monitor and returns false once the phase
            // is PARSING_BASE_DATA. That cancels at the first event of that phase.
            public boolean importProgressReached( ImportProgressEvent e ) {
                m.setImportPhase( e.getPhase() );
                m.setTotalOfPhase( e.getTotalOfPhase() );
                m.setCompletedOfPhase( e.getCompletedOfPhase() );
                m.setAbortRequested( e.getPhase() == ImportPhase.PARSING_BASE_DATA );
                return !m.isAbortRequested();
            }
        } );
        ip.prepareImport();
        try {
            // The cancellation comes out of importSewerBase as StatusCancellationException.
            ip.importSewerBase( "k", new FileInputStream( SAMPLES + "sample-k.txt" ) );
            fail();
        } catch ( StatusCancellationException e ) {
        }
        // every listener heard the event that cancelled
        assertEquals( "parsingBaseData 0/1", events.get( events.size() - 1 ) );
        // The cancelled import left no sewers.
        assertEquals( 0, pm.createFixtureManager().findSewersFor( p ).size() );
        m.setAbortAcknowledged( true );
        // The reset clears both phases but keeps abortAcknowledged, and the total reads 1 after
        // the purge and reload.
        ProjectMonitorHelper.resetProgress( m );
        pm.purge();
        ProjectMonitor r = pm.getMonitorForProject( p.getId() );
        assertNull( r.getImportPhase() );
        assertNull( r.getCorrelationPhase() );
        assertTrue( r.isAbortAcknowledged() );
        assertEquals( 1, r.getTotalOfPhase() );

        CorrelationProcessor cp = new CorrelationProcessor( format, pm );
        cp.addProgressListener( new CorrelationProgressListener() {
            public boolean correlationProgressReached( CorrelationProgressEvent e ) {
                // Returns false only at FINISHING, so correlation is cancelled at that phase.
                return e.getPhase() != CorrelationPhase.FINISHING;
            }
        } );
        try {
            cp.correlate( pm.getProject( p.getId() ) );
            fail();
        } catch ( StatusCancellationException e ) {
        }
        // A correlation cancelled even at FINISHING leaves the project not correlated.
        assertFalse( pm.getProject( p.getId() ).isCorrelated() );

        ProjectChange c = pm.getStateChangeForProject( p.getId() );
        // The project's change is not pending as it stands, and setting REQUESTED makes it
        // pending.
        assertFalse( ProjectChangeHelper.isPending( c ) );
        c.setStateChange( ProcessingChangeState.REQUESTED );
        assertTrue( ProjectChangeHelper.isPending( c ) );
    }
}
