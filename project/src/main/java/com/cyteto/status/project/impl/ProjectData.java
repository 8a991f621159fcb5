/*
 * Holds a project's persistent state: its descriptive fields, owning user and group, processing
 * state and modification date. It also holds the collections of inspection areas, fixtures, import
 * data, correlations and line conflict groups. Fixtures live both in one list and in three maps
 * for sewers, laterals and manholes, and removeFixtures empties all four together. The is* queries
 * compare the processing state against a threshold in the order set by compareTo. All of them
 * except isLoaded also report false while line selection or options are marked changed. Several
 * getters create an empty collection on demand, while the private setters let Hibernate supply the
 * stored collections.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ImportInfo;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.ProjectProcessingState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ProjectData extends BaseEntityImpl implements Project 
{
		private final static Log	
	_log = LogFactory.getLog( ProjectData.class );
	
	
	public static final String	
		EDITABLE_BY_USER = "editableByUser";
	
	public static final String
		VIEWABLE_BY_GROUP = "vievableByGroup";
		
	public static final String
		FIND_PROJECT_CHANGE = "findProjectChange";

	public static final String
		FIND_PROJECT_MONITOR = "findProjectMonitor";
	

		
	private String			_name;
	private String			_description;
	private String			_user;	// der Benutzer, dem das Objekt gehört
	
	/**
	 * Starts at CREATED, and setProcessingState refuses null, which keeps the compareTo calls in
	 * the is* methods from receiving null.
	 */
	private ProjectProcessingState	_processingState = ProjectProcessingState.CREATED;
	private ImportInfoData	importInfo;
	/**
	 * Defaults to the time of construction; setModificationDate rejects null.
	 */
	private Date			_modificationDate = new Date();
	/**
	 * If either this flag or optionsChanged is set, getSettingsChanged is true, which makes
	 * isCorrelated, isClassified and isPrioritized false whatever the state is.
	 */
	private boolean			lineSelectionChanged;
	private boolean			optionsChanged;
	
	// Die Inspektionsgruppe, der das Projekt gehört.
	private String			_group;
	
	private String			_client;	// Auftraggeber
	
	/**
	 * This map, the fixture list and the three fixture maps are created with the object. The
	 * remaining collections start null and are created by their getters.
	 */
	private Map				_inspAreas = new HashMap();
	
	/**
	 * removeFixtures clears this list together with the three maps below.
	 */
	private List			_fixtures = new ArrayList();
	
	private Map 			_sewers = new HashMap();
	private Map 			_laterals = new HashMap();
	private Map 			_manholes = new HashMap();
	
	private Collection			importRecords;
	
	private Collection		importRecordTypes;
	
	private List			lineConflictGroups;
	
	private Collection		correlations;
	
	private Collection		importErrors;
	
	
	/**
	 * Constructor for Hibernate	
	 */
	ProjectData()
	{
	}
	
	String	getGroup()
	{
		return _group;
	}
	
	void	setGroup( String group )
	{
		_group = group;
	}
	
	List	getFixtures()
	{
		return _fixtures;
	}
	
	Map 	getSewers() {
		return _sewers;
	}
	
	Map 	getLaterals() {
		return _laterals;
	}
	
	Map 	getManholes() {
		return _manholes;
	}
	
	Map	getInspAreas()
	{
		return _inspAreas;
	}
	
	/**
	 * Each lazy getter from here on creates and stores an empty ArrayList on its first call, so
	 * callers can add to the result directly even when no collection was set.
	 */
	Collection	getCorrelations()
	{
		if( correlations == null ) {
			correlations = new ArrayList();
		}
		return correlations;
	}
	
	Collection	getImportErrors()
	{
		if( importErrors == null ) {
			importErrors = new ArrayList();
		}
		return importErrors;
	}
	
	Collection	getImportRecords()
	{
		if( importRecords == null ) {
			importRecords = new ArrayList();
		}
		return importRecords;
	}
	
	Collection	getImportRecordTypes()
	{
		if( importRecordTypes == null ) {
			importRecordTypes = new ArrayList();
		}
		return importRecordTypes;
	}
	
	List	getLineConflictGroups()
	{
		if( lineConflictGroups == null ) {
			lineConflictGroups = new ArrayList();
		}
		return lineConflictGroups;
	}
	
	public String	getName()
	{
		return _name;
	}
	
	
	public void setName( String name )
	{
		_name = name;
	}
	
	
	public String getDescription()
	{
		return _description;
	}
	
	public void setDescription( String description )
	{
		_description = description;
	}
		

	public String getClient()
	{
		return _client;
	}
	
	public void setClient( String client )
	{
		_client = client;
	}
	
	void setUser( String user )
	{
		_user = user;
	}
	
	public String getUser()
	{
		return _user;
	}
	
	
	public ProjectProcessingState	getProcessingState()
	{
		return _processingState;
	}
	
	public boolean isLoaded()
	{
		// True when the state is LOADED or later in compareTo's order; for example, with the state
		// LOADED itself compareTo gives 0, so the project counts as loaded.
		return ProjectProcessingState.LOADED.compareTo( _processingState ) <= 0;
	}
	
	
	public boolean isCorrelated()
	{
		// Unlike isLoaded, a pending line selection or options change makes this false even when
		// the state has reached CORRELATED.
		return !getSettingsChanged() && ProjectProcessingState.CORRELATED.compareTo( _processingState ) <= 0;
	}
	
	
	public boolean isClassified()
	{
		return !getSettingsChanged() && ProjectProcessingState.CLASSIFIED.compareTo( _processingState ) <= 0;
	}
	
	
	public boolean isPrioritized()
	{
		return !getSettingsChanged() && ProjectProcessingState.PRIORITIZED.compareTo( _processingState ) <= 0;
	}
	
	/**
	 * Sets _processingState.
	 */
	public void setProcessingState( ProjectProcessingState p )
	{
		if( p == null ) {
			_log.fatal( "setProcessingState: null state" );
			throw new IllegalArgumentException( "null state" );
		}
		_processingState = p;
	}
	
	
	/**
	 * Creates an empty ImportInfoData on first access and keeps it, so the result is never null.
	 */
	public ImportInfo	getImportInfo()
	{
		if( importInfo == null ) {
			importInfo = new ImportInfoData();
		}
		return importInfo;
	}
	
	
	public Date		getModificationDate()
	{
		return _modificationDate;
	}
	
	
	public void setModificationDate( Date d )
	{
		if( d == null ) {
			_log.fatal( "setModificationDate: null date" );
			throw new IllegalArgumentException( "null date" );
		}
		_modificationDate = d;
	}
	
	
	public boolean getLineSelectionChanged()
	{
		return lineSelectionChanged;
	}
	
	public void setLineSelectionChanged( boolean chg )
	{
		lineSelectionChanged = chg;
	}
	
	
	private boolean getOptionsChanged()
	{
		return optionsChanged;
	}
	
	private void	setOptionsChanged( boolean ch )
	{
		optionsChanged = ch;
	}
	
	/**
	 * True if either flag is set; optionsChanged can only change through its private setter.
	 */
	public boolean getSettingsChanged()
	{
		return lineSelectionChanged || optionsChanged;
	}
	
	public void	removeFixtures()
	{
		_log.trace( "removeFixtures: enter" );
		
		// Clears the collections in place rather than replacing them, so references already
		// obtained from getFixtures and the map getters see the emptied contents.
		_fixtures.clear();
		_sewers.clear();
		_manholes.clear();
		_laterals.clear();
		
		_log.trace( "removeFixtures: exit" );
	}
	
	
	/**
	 * Methods for Hibernate
	 */
	
	private void	setFixtures( List fixtures )
	{
		// These setters store the given collection itself and replace the defaults created at
		// construction.
		_fixtures = fixtures;
	}
	
	
	private void setLaterals( Map laterals ) {
		_laterals = laterals;
	}
	
	private void setManholes( Map manholes ) {
		_manholes = manholes;
	}
	
	private void setSewers( Map l ) {
		_sewers = l;
	}
	
	private void	setCorrelations( Collection s )
	{
		correlations = s;
	}
	
	private void	setImportErrors( Collection e )
	{
		importErrors = e;
	}
	
	private void	setLineConflictGroups( List c )
	{
		lineConflictGroups = c;
	}
	
	private void	setImportInfo( ImportInfoData info )
	{
		importInfo = info;
	}
	
	private void	setInspAreas( Map a )
	{
		_inspAreas = a;
	}
	
	private void	setImportRecords( Collection r )
	{
		importRecords = r;
	}
	
	private void	setImportRecordTypes( Collection t )
	{
		importRecordTypes = t;
	}
}
