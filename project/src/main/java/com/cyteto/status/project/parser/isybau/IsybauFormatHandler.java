/*
 * Turns the records of an ISYBAU fixed-format file into project data through a state machine. Each
 * handle method is called for one record type, checks the current state against the states allowed
 * before that record, and either moves on or enters a sticky error state with a ParseMessage. An A
 * and a B record open a chain. It goes on either with H1–H4 records, which create an inspection of
 * a sewer and its damages, or with KS1–KS3 and KH1–KH3 groups, whose merged values are set on a
 * manhole or a sewer. Each accepted record is stored as an ImportRecord holding the padded input
 * line, and is linked as a dependent to the object the chain produces once that object exists. The
 * handlers share the state field, the open chain records and the collected values. Each handler
 * first calls markRecord, which every thousand records purges the session and fetches these
 * handles again by id.
 */
package com.cyteto.status.project.parser.isybau;

import com.cyteto.status.project.DamageManager;
import com.cyteto.status.project.FixtureManager;
import com.cyteto.status.project.ImportRecordManager;
import com.cyteto.status.project.ImportRecordTypeManager;
import com.cyteto.status.project.InspAreaManager;
import com.cyteto.status.project.InspectionManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectManager;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ImportRecord;
import com.cyteto.status.project.data.ImportRecordType;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.parser.ParseMessage;

import de.go2learning.xml.parser.FixedFileFormat;
import de.go2learning.xml.parser.FixedFormatContentHandler;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ContentHandler for ISYBAU formats implemented as a finite state machine.
 * 
 * Handled record types: A, B, H1-H4, KS1-KS3 and KH1-KH3.
 */
public class IsybauFormatHandler
extends FixedFormatContentHandler
{
	private static Log _log = LogFactory.getLog( IsybauFormatHandler.class );
	
	/** Number of records after which the session is purged. */
	private static final int PURGE_CYCLE = 1000;
	
	/**
	 * Several parsing states. The indexes reflect the two-level design of the
	 * record types of the ISYBAU standard: the trailing number is the second
	 * level (H1,H2,...) and the leading number is the first level (H, KS/KH).
	 */
	private static final int S_INITIAL = 0; // initial state

	/**
	 * Reached after an A record; only a B record may follow.
	 */
	private static final int S_A = 1; // A
	
	/**
	 * From B, a chain may go on with H1, KS1 or KH1.
	 */
	private static final int S_B = 2; // B
	
	/**
	 * After H1, only H2 or a new A record is accepted.
	 */
	private static final int S_H1 = 11; // HI 1
	
	/**
	 * After H2, only H3 is accepted.
	 */
	private static final int S_H2 = 12; // HI 2
	
	/**
	 * After H3, the handlers accept A, H1, H2 or H4.
	 */
	private static final int S_H3 = 13; // HI 3
	
	/**
	 * After H4, the handlers accept A, H1, H2 or further H4 records.
	 */
	private static final int S_H4 = 14; // HI 4
	
	/**
	 * After KS1, only KS2 is accepted.
	 */
	private static final int S_KS1 = 21; // KS 1
	
	/**
	 * After KS2, only KS3 is accepted.
	 */
	private static final int S_KS2 = 22; // KS 2
	
	/**
	 * After KS3, the handlers accept A, another KS1 or a KH1.
	 */
	private static final int S_KS3 = 23; // KS 3
	
	/**
	 * After KH1, only KH2 is accepted.
	 */
	private static final int S_KH1 = 24; // KH 1
	
	/**
	 * After KH2, only KH3 is accepted.
	 */
	private static final int S_KH2 = 25; // KH 2
	
	/**
	 * After KH3, only A or another KH1 is accepted.
	 */
	private static final int S_KH3 = 26; // KH 3
	
	/** sticky until end of processing */
	private static final int S_ERROR = -1;
	
	/**
	 * "illRecord" takes the name of the rejected record and "unrecRecord" takes a sample of the
	 * line; both are filled in with MessageFormat.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
		"com.cyteto.status.project.parser.isybau.IsybauFormatHandlerMessages"
		);
	
	/** Blanks used for padding; must be at least as long as the longest normalized line. */
	private static final String blankString =
		"                                        "
	  + "                                        ";
	
	// 	internal working attributes
	
	private int _state = S_INITIAL;
	
	/** record counter, for purging decisions */
	private int recordCount = 0;
	
	/**
	 * One parser per handler for the H1 date field; the constructor makes it non-lenient.
	 */
	private DateFormat isybauDateFormat = new SimpleDateFormat( "dd.MM.yyyy" );
	
	/**
	 * Source name written into every ParseMessage.
	 */
	private String fileName;
	
	// 	the persistence framework manager dependencies
	
	private ProjectManager _projectManager;
	
	private FixtureManager _fixtureManager;
	
	private InspAreaManager _inspAreaManager;
	
	private ImportRecordManager _recordManager;
	
	private ImportRecordTypeManager _typeManager;
	
	/**
	 * Replaced by a new manager at each H2 record; H3 uses it to set parameters and purge uses it
	 * to fetch the inspection again.
	 */
	private InspectionManager _inspectionManager;
	
	/**
	 * Created anew at each H3 record, so H4 damages always use the manager of the latest H3.
	 */
	private DamageManager _damageManager;
	
	// 	all record type handles

	private ImportRecordType _aType;
	
	/**
	 * Each type handle is created on the first record of its kind and reused after that. For H1 to
	 * KH3 its property names come only from that first record's keys.
	 */
	private ImportRecordType _bType;
	
	private ImportRecordType _h1Type;
	
	private ImportRecordType _h2Type;
	
	private ImportRecordType _h3Type;
	
	private ImportRecordType _h4Type;
	
	private ImportRecordType _ks1Type;
	
	private ImportRecordType _ks2Type;
	
	private ImportRecordType _ks3Type;
	
	private ImportRecordType _kh1Type;
	
	private ImportRecordType _kh2Type;
	
	private ImportRecordType _kh3Type;
	
	// 	the tree

	private Project _project;
	
	/**
	 * Sewer named by the latest H2 record; that section's inspection is created for it.
	 */
	private Sewer _sewer;

	// 	all parameter maps and other stuff
	
	/** list of com.cyteto.status.project.parser.ParseMessage(s) */
	private List messages = new ArrayList();
	
	/**
	 * Null when H1 has no date field or the date fails to parse; the inspection is then created
	 * with a null date.
	 */
	private Date inspectionDate; // extracted from H1
	
	/**
	 * Set by each H2 record; the following H3 parameters and H4 damages attach to it.
	 */
	private Inspection _currentInspection;
	
	/** payload of the current A, B, H1 and H2 records */
	private Map _aValues;
	private Map _bValues;
	private Map _h1Values;
	private Map _h2Values;
	
	/** ImportRecords of the currently open record chains */
	private ImportRecord _aRec;
	
	/**
	 * _aRec and _bRec stay set until the next A or B record. They are linked to every inspection,
	 * manhole and sewer produced by the chain.
	 */
	private ImportRecord _bRec;
	
	/**
	 * Linked to each inspection created by the H2 records that follow this H1.
	 */
	private ImportRecord _h1Rec;
	
	/**
	 * The first two records of a KS or KH group are held here until the third record links them to
	 * the fixture and clears them.
	 */
	private ImportRecord _ks1Rec;
	
	private ImportRecord _ks2Rec;
	
	private ImportRecord _kh1Rec;
	
	private ImportRecord _kh2Rec;
	
	/**
	 * Encapsulates KS and KH parameters while fixture information has not been
	 * completely processed.
	 */
	private Map _fixtureParameters;
	
	public IsybauFormatHandler(
		FixedFileFormat format,
		Project project,
		ProjectManager projectManager,
		String name
		) {

		super( format );
		setProject( project );
		setProjectManager( projectManager ); // will decompose it
		// Reads the project manager set on the previous line, so the two calls cannot be swapped.
		setFixtureManager( getProjectManager().createFixtureManager() );
		fileName = name;
		isybauDateFormat.setLenient( false );
	}
	
	/**
	 * The live list; it grows with each rejected record and each unrecognized line.
	 */
	public List getMessages() {
		
		return messages;
	}
	
	/**
	 * Becomes true once any handler or unhandledLine enters the error state; no code leaves that
	 * state.
	 */
	public boolean hasError() {
		
		return _state == S_ERROR;
	}
	
	public Project getProject() {
		
		return _project;
	}
	
	public FixtureManager getFixtureManager() {
		
		return _fixtureManager;
	}
	
	public ProjectManager getProjectManager() {
		
		return _projectManager;
	}

	public InspectionManager getInspectionManager() {
		
		return _inspectionManager;
	}
	
	public DamageManager getDamageManager() {
		
		return _damageManager;
	}
	
	public Inspection getCurrentInspection() {
		
		return _currentInspection;
	}
	
	public void setFixtureManager( FixtureManager fixtureManager ) {
		
		_fixtureManager = fixtureManager;
	}

	public void setProject( Project project ) {
		
		_project = project;
	}
	
	/**
	 * Derives the inspection area, import record and record type managers from the given manager.
	 * A later call replaces them but not the fixture manager.
	 */
	public void setProjectManager( ProjectManager projectManager ) {
		
		_projectManager = projectManager;
		_inspAreaManager = projectManager.getInspAreaManager();
		_recordManager = projectManager.createImportRecordManager();
		_typeManager = projectManager.createImportRecordTypeManager();
	}
	
	public void setInspectionManager( InspectionManager inspectionManager ) {
		
		_inspectionManager = inspectionManager;
	}
	
	public void setDamageManager( DamageManager damageManager ) {
		
		_damageManager = damageManager;
	}
	
	public void setCurrentInspection( Inspection currentInspection ) {
		
		_currentInspection = currentInspection;
	}

	/** 
	 * Handles A and B records; an A record starts a new record chain.
	 */
	public void handleIdentityRecord() throws Exception {
		
		_log.trace( "handleIdentityRecord: enter" );

		// Counting may trigger a purge before any handle is used, so the handles below are the
		// ones fetched again.
		markRecord();
		// Cleared even in the error state; the next H1 record sets it again.
		_h1Values = null;

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			// An A record is accepted at the start and at each point where a section or fixture
			// group is complete.
			case S_INITIAL :
			case S_H1 :
			case S_H3 :
			case S_H4 :
			case S_KS3 :
			case S_KH3 :
			
				// start a new record chain
				
				_state = S_A;
				
				_aValues = getValueMap();
				
				// Like B, the A type gets no property names.
				if ( _aType == null ) {
					
					_aType = _typeManager.createImportRecordType(
						_project,
						"A"
						);
				}

				_aRec = _recordManager.createImportRecord(
					_project,
					_aType
					);
				
				// Stored text is padded to 72 columns; longer lines are kept whole.
				_aRec.setText( normalizedLine( 72 ) );

				break;
			
			// A B record is valid only directly after its A record.
			case S_A :
			
				_state = S_B;
				
				_bValues = getValueMap();
				
				if ( _bType == null ) {
					
					_bType = _typeManager.createImportRecordType(
						_project,
						"B"
						);
				}
				
				_bRec = _recordManager.createImportRecord( _project, _bType );
				_bRec.setText( normalizedLine( 80 ) );

				break;
			
			// The message names A, also when the stray record is a B.
			default :
			
				_state = S_ERROR;
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "A" }
						)
					);
				_log.error( "handleIdentityRecord: unexpected identity record" );
				break;
		}

		_log.trace( "handleIdentityRecord: exit" );
	}
	
	/**
	 * Handles an H1 record and extracts the inspection date from it.
	 */
	public void handleInspectionRecord() throws Exception {
		
		_log.trace( "handleInspectionRecord: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :

				break;
			
			case S_B :
			case S_H3 :
			case S_H4 :

				_state = S_H1;

				_h1Values = getValueMap();
				
				inspectionDate = null;
				
				try {
					
					// A missing date field leaves inspectionDate null, just as a date that fails
					// to parse does.
					String s = ( String ) _h1Values.get( "h-1-datum" );
					
					if ( s != null ) {
						
						// The format is not lenient, so an out-of-range day such as "32.01.2000"
						// fails instead of rolling over into the next month.
						inspectionDate = isybauDateFormat.parse( s );
					}
				}
				catch ( ParseException e ) {
					// inspectionDate stays null
				}

				if ( _h1Type == null ) {
					
					_h1Type = _typeManager.createImportRecordType(
						_project,
						"H1"
						);
					
					// Property names come from the first H1 only; keys that appear only in later
					// H1 records are not added.
					_h1Type.getPropertyNames().addAll( _h1Values.keySet() );
				}

				_h1Rec = _recordManager.createImportRecord( _project, _h1Type );
				_h1Rec.setText( normalizedLine( 80 ) );
				break;
			
			default :
			
				_state = S_ERROR;
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "HI 1" }
						)
					);
				
				_log.error( "handleInsp.Rec.: unexpected H1 record" );
				break;
		}

		_log.trace( "handleInspectionRecord: exit" );
	}
	
	public void handleSectionDeclaration() throws Exception {
		
		_log.trace( "handleSectionDeclaration: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			// An H2 may follow its H1 or a completed H3 or H4, so one H1 can head several sections
			// that share its date and values.
			case S_H1 :
			case S_H3 :
			case S_H4 :
				
				_state = S_H2;

				String fixtureName =
					( String ) getValueMap().get( "designator" );
				
				// get or create fixture

				if ( _sewer != null && ! _sewer.getName().equals( fixtureName ) ) {
					
				}
				
				// The sewer is looked up by designator each time and created only when absent, so
				// a repeated designator reuses one sewer.
				_sewer = _fixtureManager.findSewerByName( _project, fixtureName );
				
				if ( _sewer == null ) {
					
					_sewer = _fixtureManager.createSewer(
						_project,
						fixtureName
						);
				}

				// establish an inspection chain
				
				String loc = ( String ) getValueMap().get( "location" );
				// Trimmed so that a padded location field matches an existing area by name.
				loc = loc.trim();
				InspArea a = _inspAreaManager.queryByName(
					_project,
					loc
					);
				
				if ( a == null ) {
					a = _inspAreaManager.createInspArea( getProject(), loc );
				}
				
				// A fresh inspection manager for each section; H3 and purge use whichever one was
				// created last.
				_inspectionManager = _projectManager.createInspectionManager();
				_currentInspection =
					_inspectionManager.createInspection( 
						_sewer,
						a,
						inspectionDate
						);
				
				// Kept for the H3 record, which merges these values over its own.
				_h2Values = getValueMap();
				
				// generate record
				
				if ( _h2Type == null ) {
					
					_h2Type = _typeManager.createImportRecordType(
						_project,
						"H2"
						);
					
					_h2Type.getPropertyNames().addAll( _h2Values.keySet() );
				}
				
				ImportRecord h2Rec = _recordManager.createImportRecord(
					_project,
					_h2Type
					);
				
				// inspection section declaration
				
				h2Rec.setText( normalizedLine( 49 ) );
				
				// relate the records with the inspection
				
				_aRec.addDependent( _currentInspection );
				// The chain's A, B and H1 records become dependents of each inspection, so one
				// record can be linked to several inspections.
				_bRec.addDependent( _currentInspection );
				_h1Rec.addDependent( _currentInspection );
				h2Rec.addDependent( _currentInspection );

				break;
			
			default :
			
				_state = S_ERROR;
				recordError( 
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "HI 2" }
						)
					);
				
				_log.error( "handleSectionDeclaration: unexpected H2 record" );
				break;
		}

		_log.trace( "handleSectionDeclaration: exit" );
	}

	/**
	 * Sets the inspection parameters; individual damages follow as H4 records.
	 */
	public void handleSectionState() throws Exception {
		
		_log.trace( "handleSectionState: enter" );

		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_H2 :
			
				_state = S_H3;
				
				Map h3Val = getValueMap();

				// assemble a Map with all new parameters;
				// H1 overrides H3 and H2 overrides both.

				Map params = new HashMap();
				// Later putAll calls win. A key present in both H3 and H2 keeps the H2 value, and
				// a key present in both H3 and H1 keeps the H1 value.
				params.putAll( h3Val );
				params.putAll( _h1Values );
				params.putAll( _h2Values );
				
				// generate record
				
				if ( _h3Type == null ) {
					
					_h3Type = _typeManager.createImportRecordType(
						_project,
						"H3"
						);
					
					_h3Type.getPropertyNames().addAll( h3Val.keySet() );
				}
				
				ImportRecord h3Rec = _recordManager.createImportRecord(
					_project,
					_h3Type
					);
				
				// connect with inspection
				
				h3Rec.addDependent( _currentInspection );
				
				// the damage section H3
				
				h3Rec.setText( normalizedLine( 80 ) );
				
				// set inspection parameters

				getInspectionManager().setParameters( getCurrentInspection(), params );
				
				// prepare damage handling
				
				setDamageManager( _projectManager.createDamageManager() );
				
				break;
			
			default :
			
				_state = S_ERROR;
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "HI 3" }
						)
					);
				_log.error( "handleSecionState: unexpected H3 record" );
				break;
		}
		
		_log.trace( "handleSectionState: exit" );
	}

	public void handleSectionDamage() throws Exception {
		
		_log.trace( "handleSectionDamage: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_H3 :
			case S_H4 :
			
				_state = S_H4;
				
				Map values = getValueMap();
				
				// Uses the damage manager created by the H3 of this section; the state check
				// guarantees that an H3 has run.
				Damage damage = getDamageManager().createDamage(
					_currentInspection
					);
				
				getDamageManager().setParameters( damage, values );
				
				// generate record
				
				if ( _h4Type == null ) {
					
					_h4Type = _typeManager.createImportRecordType(
						_project,
						"H4"
						);
					
					_h4Type.getPropertyNames().addAll( values.keySet() );
				}
				
				ImportRecord h4Rec = _recordManager.createImportRecord(
					_project,
					_h4Type
					);
				
				// Each H4 record is linked to its own damage, not to the inspection.
				h4Rec.addDependent( damage );
				
				h4Rec.setText( normalizedLine( 80 ) );

				break;
			
			default :
			
				_state = S_ERROR;
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "HI 4" }
						)
					);
				_log.error( "handleSectionDamage: unexpected H4 record" );
				break;
		}

		_log.trace( "handleSectionDamage: exit" );
	}

	public void handleManholeDeclaration1() throws Exception {
		
		_log.trace( "handleManholeDeclaration1: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			// KS groups may follow B or another KS group. KH1 may follow KS3, but KS1 may not
			// follow KH3.
			case S_B :
			case S_KS3 :
			
				_state = S_KS1;
				
				Map p = getValueMap();
				
				// A copy, so the KS2 and KS3 putAll calls write into it and not into the map
				// returned above.
				_fixtureParameters = new HashMap( p );
				
				if ( _ks1Type == null ) {
					
					_ks1Type = _typeManager.createImportRecordType(
						_project,
						"KS1"
						);
					
					_ks1Type.getPropertyNames().addAll( p.keySet() );
				}
				
				_ks1Rec = _recordManager.createImportRecord(
					_project,
					_ks1Type
					);
				
				_ks1Rec.setText( normalizedLine( 80 ) );

				break;
			
			default :
			
				_state = S_ERROR;
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "KS 1" }
						)
					);
				_log.error( "handleManh.Decl.1: unexpected record" );
				break;
		}

		_log.trace( "handleManholeDeclaration1: exit" );
	}
	
	public void handleManholeDeclaration2() throws Exception {
		
		_log.trace( "handleManholeDeclaration2: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_KS1 :
			
				_state = S_KS2;
				
				Map p = getValueMap();
				
				// KS2 values replace KS1 values stored under the same key.
				_fixtureParameters.putAll( p );
				
				if ( _ks2Type == null ) {
					
					_ks2Type = _typeManager.createImportRecordType(
						_project,
						"KS2"
						);
					
					_ks2Type.getPropertyNames().addAll( p.keySet() );
				}
				
				_ks2Rec = _recordManager.createImportRecord(
					_project,
					_ks2Type
					);
				
				_ks2Rec.setText( normalizedLine( 80 ) );

				break;
			
			default :
			
				_state = S_ERROR;
				
				// Drops the half-built group so that none of it carries into a later group.
				_fixtureParameters = null;
				_ks1Rec = null;
				
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "KS 2" }
						)
					);
				_log.error( "handleManh.Decl.2: unexpected KS2 record" );
				break;
		}
		
		_log.trace( "handleManholeDeclaration2: exit" );
	}

	public void handleManholeDeclaration3() throws Exception {
		
		_log.trace( "handleManholeDeclaration3: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_KS2 :
			
				_state = S_KS3;

				Map p = getValueMap();
				
				_fixtureParameters.putAll( p );
				
				if ( _ks3Type == null ) {
					
					_ks3Type = _typeManager.createImportRecordType(
						_project,
						"KS3"
						);
					
					_ks3Type.getPropertyNames().addAll( p.keySet() );
				}

				ImportRecord ks3Rec = _recordManager.createImportRecord(
					_project,
					_ks3Type 
					);
				
				// KS3 text is padded only to 48 columns.
				ks3Rec.setText( normalizedLine( 48 ) );
				
				// the manhole is identified by the "designator" parameter
				
				String fixtureName = ( String ) p.get( "designator" );
				
				// Without a designator the three records are kept but linked to nothing. The
				// problem is only logged, not added to the messages, and the state stays KS3.
				if( fixtureName == null ) {
					
					_log.error( "handleManholeDeclaraion3: missing \"designator\"" );
				}
				else {
					
					Manhole m =
						_fixtureManager.findManholeByName( _project, fixtureName );
					
					if ( m == null ) {
						
						m = _fixtureManager.createManhole( _project, fixtureName );
					}
					
					// The merged KS1 to KS3 map, with later records replacing earlier keys.
					_fixtureManager.setParameters( m, _fixtureParameters );

					// relate the records with the manhole
					
					_aRec.addDependent( m );
					_bRec.addDependent( m );
					_ks1Rec.addDependent( m );
					_ks2Rec.addDependent( m );
					ks3Rec.addDependent( m );

				}
				
				// Cleared so that the next KS1 starts a fresh map and no stale record is linked.
				_fixtureParameters = null;
				_ks2Rec = null;
				_ks1Rec = null;
				
				break;
			
			default :
			
				_state = S_ERROR;
				
				_fixtureParameters = null;
				_ks2Rec = null;
				_ks1Rec = null;

				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "KS 3" }
						)
					);
				_log.error( "handleManholeDecl.3: unexpected KS3 record" );
				break;
		}

		_log.trace( "handleManholeDeclaration3: exit" );
	}
	
	public void handleSewerDeclaration1() throws Exception {
		
		_log.trace( "handleSewerDeclaration1: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_B :
			case S_KS3 :
			case S_KH3 :
			
				_state = S_KH1;
				
				Map p = getValueMap();
				
				// A copy, so the KH2 and KH3 putAll calls write into it and not into the map
				// returned above.
				_fixtureParameters = new HashMap( p );
				
				if ( _kh1Type == null ) {
					
					_kh1Type = _typeManager.createImportRecordType(
						_project,
						"KH1"
						);
					
					_kh1Type.getPropertyNames().addAll( p.keySet() );
				}
				
				_kh1Rec = _recordManager.createImportRecord(
					_project,
					_kh1Type
					);
				
				_kh1Rec.setText( normalizedLine( 80 ) );

				break;
			
			default :
			
				_state = S_ERROR;
				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "KH 1" }
						)
					);
				
				_log.error( "handleSewerDecl.1: unexpected KH1 record" );
				break;
		}

		_log.trace( "handleSewerDeclaration1: exit" );
	}
	
	public void handleSewerDeclaration2() throws Exception {
		
		_log.trace( "handleSewerDeclaration2: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_KH1 :

				_state = S_KH2;

				Map p = getValueMap();
				
				_fixtureParameters.putAll( p );
				
				if ( _kh2Type == null ) {
					
					_kh2Type = _typeManager.createImportRecordType(
						_project,
						"KH2"
						);
					
					_kh2Type.getPropertyNames().addAll( p.keySet() );
				}
				
				_kh2Rec = _recordManager.createImportRecord(
					_project,
					_kh2Type
					);
				
				// KH2 text is padded only to 63 columns.
				_kh2Rec.setText( normalizedLine( 63 ) );

				break;
			
			default :
			
				_state = S_ERROR;
				
				_fixtureParameters = null;
				_kh2Rec = null;
				_kh1Rec = null;

				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "KH 2" }
						)
					);
				_log.error( "handleSewerDecl.2: unexpected KH2 record" );
				break;
		}
		
		_log.trace( "handleSewerDeclaration2: exit" );
	}
	
	public void handleSewerDeclaration3() throws ProjectException {
		
		_log.trace( "handleSewerDeclaration3: enter" );
		
		markRecord();

		switch ( _state ) {
			
			case S_ERROR :
			
				break;
			
			case S_KH2 :
			
				_state = S_KH3;

				Map p = getValueMap();
				
				_fixtureParameters.putAll( p );
				
				if ( _kh3Type == null ) {
					
					_kh3Type = _typeManager.createImportRecordType(
						_project,
						"KH3"
						);
					
					_kh3Type.getPropertyNames().addAll( p.keySet() );
				}

				ImportRecord kh3Rec = _recordManager.createImportRecord(
					_project,
					_kh3Type
					);
				
				kh3Rec.setText( normalizedLine( 80 ) );
				
				// Unlike KS3, the designator is read from the merged KH1 to KH3 map, so it may
				// come from any of the three records, with the latest one winning.
				String fixtureName = ( String ) _fixtureParameters.get( "designator" );
				
				if( fixtureName == null ) {
					
					_log.error( "handleSewerDeclaration3: missing \"designator\"" );
				}
				else {
					
					Sewer s =
						_fixtureManager.findSewerByName( _project, fixtureName );
					
					if ( s == null ) {
						
						s = _fixtureManager.createSewer( _project, fixtureName );
					}
					
					_fixtureManager.setParameters( s, _fixtureParameters );

					// relate the records with the sewer
					
					_aRec.addDependent( s );
					_bRec.addDependent( s );
					_kh1Rec.addDependent( s );
					_kh2Rec.addDependent( s );
					kh3Rec.addDependent( s );
				}
				
				// Cleared so that the next KH1 starts a fresh map and no stale record is linked.
				_fixtureParameters = null;
				_kh2Rec = null;
				_kh1Rec = null;
				
				break;
			
			default :
			
				_state = S_ERROR;
				
				_fixtureParameters = null;
				_kh2Rec = null;
				_kh1Rec = null;

				recordError(
					MessageFormat.format(
						bundle.getString( "illRecord" ),
						new String[] { "KH 3" }
						)
					);
				_log.error( "handleSewerDeclaration3: unexpected KH3 record" );
				break;
		}

		_log.trace( "handleSewerDeclaration3: exit" );
	}

	/**
	 * Called for lines the format does not match; unlike the handlers, it does not count toward
	 * purging.
	 */
	protected void unhandledLine() {
		
		// Lines of whitespace only are skipped without an error.
		if ( 0 < getCurrentLine().trim().length() ) {
			
			// we have found a non-whitespace line not recognized by the
			// grammar. Enter error state and record a message
			
			final int maxSampleLength = 10;
			
			String s;
			// Example: the 13-character line ABCDEFGHIJKLM is shown as ABCDEFGHIJ... in the
			// message, while a line of ten or fewer characters is shown whole.
			if ( maxSampleLength < getCurrentLine().length() ) {
				
				s = getCurrentLine().substring( 0, maxSampleLength ) + "...";
			}
			else {
				
				s = getCurrentLine();
			}
			
			String m = MessageFormat.format(
				bundle.getString( "unrecRecord" ),
				new String[] { s }
				);
			
			ParseMessage p = new ParseMessage( fileName, getCurrentLineNumber(), m );
			messages.add( p );
			
			_state = S_ERROR;
		}
	}

	/**
	 * Adds a message for the current line; the caller sets the error state itself.
	 */
	private void recordError( String msg ) {
		
		ParseMessage p = new ParseMessage( fileName, getCurrentLineNumber(), msg );
		messages.add( p );
	}
	
	/**
	 * Re-acquires references to all record types.
	 */
	private void reloadRecordTypes() throws ProjectException {

		_log.trace( "reloadRecordTypes: enter" );

		// Only types created so far are fetched again; null handles stay null.
		if ( _aType != null ) {
			
			_aType = _typeManager.findImportRecordType( _aType.getId() );
		}
		
		if ( _bType != null ) {
			
			_bType = _typeManager.findImportRecordType( _bType.getId() );
		}
		
		if ( _h1Type != null ) {
			
			_h1Type = _typeManager.findImportRecordType( _h1Type.getId() );
		}
		
		if ( _h2Type != null ) {
			
			_h2Type = _typeManager.findImportRecordType( _h2Type.getId() );
		}
		
		if ( _h3Type != null ) {
			
			_h3Type = _typeManager.findImportRecordType( _h3Type.getId() );
		}
		
		if ( _h4Type != null ) {
			
			_h4Type = _typeManager.findImportRecordType( _h4Type.getId() );
		}
		
		if ( _ks1Type != null ) {
			
			_ks1Type = _typeManager.findImportRecordType( _ks1Type.getId() );
		}
		
		if ( _ks2Type != null ) {
			
			_ks2Type = _typeManager.findImportRecordType( _ks2Type.getId() );
		}
		
		if ( _ks3Type != null ) {
			
			_ks3Type = _typeManager.findImportRecordType( _ks3Type.getId() );
		}
		
		if ( _kh1Type != null ) {
			
			_kh1Type = _typeManager.findImportRecordType( _kh1Type.getId() );
		}
		
		if ( _kh2Type != null ) {
			
			_kh2Type = _typeManager.findImportRecordType( _kh2Type.getId() );
		}

		if ( _kh3Type != null ) {
			
			_kh3Type = _typeManager.findImportRecordType( _kh3Type.getId() );
		}
		
		_log.trace( "reloadRecordTypes: exit" );
	}
	
	/**
	 * Only the records held in fields are fetched again. H2, H3, H4, KS3 and KH3 records exist
	 * only as locals inside their handlers.
	 */
	private void reloadRecords() throws ProjectException {
		
		_log.trace( "reloadRecords: enter" );
		
		if ( _aRec != null ) {
			
			_aRec = _recordManager.findImportRecord( _aRec.getId() );
		}
		
		if ( _bRec != null ) {
			
			_bRec = _recordManager.findImportRecord( _bRec.getId() );
		}
		
		if ( _h1Rec != null ) {
			
			_h1Rec = _recordManager.findImportRecord( _h1Rec.getId() );
		}
		
		if ( _ks1Rec != null ) {
			
			_ks1Rec = _recordManager.findImportRecord( _ks1Rec.getId() );
		}
		
		if ( _ks2Rec != null ) {
			
			_ks2Rec = _recordManager.findImportRecord( _ks2Rec.getId() );
		}
		
		if ( _kh1Rec != null ) {
			
			_kh1Rec = _recordManager.findImportRecord( _kh1Rec.getId() );
		}
		
		if ( _kh2Rec != null ) {
			
			_kh2Rec = _recordManager.findImportRecord( _kh2Rec.getId() );
		}

		_log.trace( "reloadRecords: exit" );
	}

	/**
	 * Purges the session and re-acquires all persistent handles.
	 */
	private void purge() throws ProjectException {
		
		_log.trace( "purge: enter" );
		
		// Called before the lookups, so every handle below is fetched again after the purge by its
		// id.
		_projectManager.purge();
		
		// re-acquire handles for record types and records
		
		reloadRecordTypes();
		
		reloadRecords();

		if ( _project != null ) {
			
			_project = _projectManager.getProject( _project.getId() );
		}
		
		if ( _sewer != null ) {
			
			// Fetched through the generic fixture lookup and cast back to Sewer.
			_sewer = ( Sewer )_fixtureManager.getFixture( _sewer.getId() );
		}
		
		// Uses the inspection manager of the latest H2.
		if ( _currentInspection != null ) {
			
			_currentInspection =
				_inspectionManager.getInspection( _currentInspection.getId() );
		}
		
		_log.trace( "purge: exit" );
	}
	
	/**
	 * Counts the record and purges the session every PURGE_CYCLE records.
	 */
	private void markRecord() throws ProjectException {
		
		recordCount++;
		
		// Example: records 1000, 2000 and so on trigger a purge before that record's own work
		// begins.
		if ( recordCount % PURGE_CYCLE == 0 ) {
			
			purge();
		}
	}
	
	/** 
	 * Returns the current line padded with blanks to at least the given length.
	 */
	private String normalizedLine( int len ) {
		
		String l = getCurrentLine();
		
		// Longer lines are returned unchanged, not cut. Example: a 45-character line with len 49
		// gets 4 blanks appended.
		if ( l.length() < len ) {
			
			StringBuffer b = new StringBuffer( len );
			b.append( l );
			// blankString holds 80 blanks, enough for the largest len used here, which is 80.
			b.append( blankString.substring( 0, len - l.length() ) );
			l = b.toString();
		}
		
		return l;
	}
}
