/*
 * Manages the fixtures of a project: sewers, laterals and manholes. The create methods check their
 * arguments and trim the name. They then persist the new fixture through saveFixture, which checks
 * change permission via the project manager, links, saves and updates the project. Only after that
 * do they register the fixture in the project's name-keyed map and in its fixture collection. Name
 * lookups and list methods read those in-memory maps without opening a session. ID lookups load
 * through a session and check read permission with checkSee. The parameter setters check change
 * permission before mutating and updating a fixture.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.FixtureManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.Fixture;
import com.cyteto.status.project.data.Lateral;
import com.cyteto.status.project.data.Manhole;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HibernateFixtureManager 
    extends BaseHibernateDao 
    implements FixtureManager {
    
    private static final Log log = LogFactory.getLog( 
        HibernateFixtureManager.class );
    /**
     * Supplies the checkSee and checkChange permission checks used throughout this class.
     */
    private HibernateProjectManager _projectManager;
    private Set victims;

	HibernateFixtureManager( 
            SessionProvider sessionProvider, 
            HibernateProjectManager projectManager ) {
        super( sessionProvider );
        victims = new HashSet();
        _projectManager = projectManager;
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#getFixture(java.lang.Integer)
     */
    public Fixture getFixture( Integer fixtureId ) 
        throws ProjectException {
        
        // The fixture is loaded and the session released before the read check runs. An
        // unauthorised caller receives whatever checkSee throws instead of the fixture.
        log.trace( "getFixture: enter" );
        FixtureData retval;
        Session session = null;
        try {
            session = obtainSession();
            retval = (FixtureData)session.load( 
                FixtureData.class, fixtureId );
        } catch( HibernateException ex ) {
            log.error( "exception while loading fixture", ex );
            throw new ProjectStorageException( ex );
        } finally {
            if( session != null ) returnSession( session );
        }
        getProjectManager().checkSee( (ProjectData)retval.getProject() );
        log.trace( "getFixture: enter" );
        return retval;

    }

    /**
     * Change permission is checked before the parameters are touched. fixture must be a
     * FixtureData, or the cast throws ClassCastException. A null fixture fails at getProject.
     */
    public void setParameters( Fixture fixture, Map parameters ) 
        throws ProjectException {
        
        getProjectManager().checkChange( fixture.getProject() );
        Session session = null;
        try {
            ((FixtureData)fixture).setParametersImpl( parameters );
            session = obtainSession();
            session.update( fixture );
        } catch( HibernateException ex ) {
            log.error( "exception while bulk parameter setting", ex );
            throw new ProjectStorageException( ex );
        } finally {
            if( session != null ) returnSession( session );
        }
        
    }

    /**
     * The value goes straight into the fixture's own parameter map before update. If the session
     * or the update then fails, that in-memory change remains.
     */
    public void setParameter( Fixture fixture, String name, String value ) 
        throws ProjectException {

        getProjectManager().checkChange( fixture.getProject() );
        Session session = null;
        try {
            ((FixtureData)fixture).getParametersImpl().put( name, value );
            session = obtainSession();
            session.update( fixture );
        }
        catch( HibernateException ex ) {
            log.error( "exception while sigle parameter setting", ex );
            throw new ProjectStorageException( ex );
        }
        finally {
            if( session != null ) returnSession( session );
        }
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#createSewer(com.cyteto.status.project.data.Project, java.lang.String)
     */
    public Sewer createSewer( Project project, String name ) 
        throws ProjectException {

        // The instanceof test also catches a null project.
        if( !(project instanceof ProjectData ) ) {
            log.fatal( "createSewer: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        if( name == null ) {
            log.fatal( "createSewer: null namen" );
            throw new IllegalArgumentException( 
                "null name" );
        }
        
        log.trace( "createSewer: enter" );
        
        ProjectData p = (ProjectData)project;
        SewerData sd = new SewerData();
        // The trimmed name is used both as the sewer's name and as its map key, and
        // findSewerByName trims its argument too. Example: "  S1 " is stored and found as "S1".
        String n = name.trim();
        sd.setName( n );
        // Persisting comes first, so a permission or storage failure leaves the project's maps
        // unchanged. If a second sewer uses an existing trimmed name, Map.put replaces the earlier
        // entry under that key, while both sewers are still added to the fixtures collection.
        saveFixture( p, sd );
        p.getSewers().put( n, sd );
        p.getFixtures().add( sd );
        log.trace( "createSewer: exit" );
        return sd;
        
    }
    
    /** 
     * @see com.cyteto.status.project.FixtureManager#findSewer(java.lang.Integer)
     */
    public Sewer findSewer( Integer sewerId ) 
        throws ProjectException {

        if( sewerId == null ) {
            log.fatal( "findSewer: null ID" );
            throw new IllegalArgumentException( 
                "null ID" );
        }
        
        Session s = null;
        try {
            log.trace( "findSewer: enter" );
            s = obtainSession();
            // Loaded by ID and then checked for read permission before it is returned. A missing
            // ID surfaces as a wrapped HibernateException.
            Sewer f = (Sewer)s.load( SewerData.class, sewerId );
            _projectManager.checkSee( (ProjectData)f.getProject() );
            log.trace( "findSewer: exit" );
            return f;
        }
        catch( HibernateException e ) {
            log.error( e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findSewersFor(com.cyteto.status.project.data.Project)
     */
    public List findSewersFor( Project project ) {

        // Returns a read-only snapshot of the project's sewer map values, in that map's iteration
        // order. Sewers created later do not appear in it.
        if( !(project instanceof ProjectData ) ) {
            log.fatal( "findSewers: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        ProjectData p = (ProjectData)project;
        return Collections.unmodifiableList( 
            new ArrayList( p.getSewers().values() ) );
        
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findSewerIdsForProject(java.lang.Integer)
     */
    public List findSewerIdsForProject( Integer projectId ) 
        throws ProjectException {
        
        if( projectId == null ) {
            log.fatal( "findSewerIdsForProject: null project ID" );
            throw new IllegalArgumentException( 
                "null project ID" );
        }

        Session s = null;
        try {
            s = obtainSession();
            // Only the project ID is bound here, with no status group. The list holds whatever the
            // named query selects.
            Query q = s.getNamedQuery( "sewerIdsForProject" );
            q.setParameter( "prid", projectId );
            return q.list();
        }
        catch( HibernateException e ) {
            log.error( "findSewerIdsForProject: ", e );
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findSewerByName(com.cyteto.status.project.data.Project, java.lang.String)
     */
    public Sewer findSewerByName( Project proj, String name ) {
        
        if( !(proj instanceof ProjectData ) ) {
            log.fatal( "findSewerByName: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        if( name == null ) {
            log.fatal( "findSewerByName: null args" );
            throw new IllegalArgumentException( 
                "null args" );
        }
        
        ProjectData p = (ProjectData)proj;
        // Returns null when no sewer is registered under the trimmed name.
        return (Sewer)p.getSewers().get( name.trim() );
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findDrainByName(com.cyteto.status.project.data.Project, java.lang.String)
     */
    public Lateral findDrainByName( Project proj, String name ) {
        
        if( !(proj instanceof ProjectData ) ) {
            log.fatal( "findDrainByName: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        if( name == null ) {
            log.fatal( "findDrainByName: null args" );
            throw new IllegalArgumentException( 
                "null args" );
        }
        
        ProjectData p = (ProjectData)proj;
        // Reads the laterals map with the trimmed name and returns null when nothing matches.
        return (Lateral)p.getLaterals().get( name.trim() );

    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findDrainsFor(com.cyteto.status.project.data.Project)
     */
    public List findDrainsFor( Project project ) {
        
        if( !(project instanceof ProjectData ) ) {
            log.fatal( "findDrains: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        ProjectData p = (ProjectData)project;
        // This is a snapshot copy of the laterals map, wrapped so that it cannot be modified.
        return Collections.unmodifiableList( 
            new ArrayList( p.getLaterals().values() ) );
        
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findManholeByName(com.cyteto.status.project.data.Project, java.lang.String)
     */
    public Manhole findManholeByName( Project proj, String name ) {
        
        if( !(proj instanceof ProjectData ) ) {
            log.fatal( "findManholeByName: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        if( name == null ) {
            log.fatal( "findManholeByName: null args" );
            throw new IllegalArgumentException( 
                "null args" );
        }
        
        ProjectData p = (ProjectData)proj;
        // Reads the manholes map with the trimmed name and returns null when nothing matches.
        return (Manhole)p.getManholes().get( name.trim() );
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findManholesFor(com.cyteto.status.project.data.Project)
     */
    public List findManholesFor( Project project ) {
        
        if( !(project instanceof ProjectData ) ) {
            log.fatal( "findManholes: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        ProjectData p = (ProjectData)project;
        return Collections.unmodifiableList( 
            new ArrayList( p.getManholes().values() ) );
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#createLateral(com.cyteto.status.project.data.Project, java.lang.String)
     */
    public Lateral createLateral( Project project, String name ) 
        throws ProjectException {
        
        if( !(project instanceof ProjectData ) ) {
            log.fatal( "createLateral: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        if( name == null ) {
            log.fatal( "createLateral: null namen" );
            throw new IllegalArgumentException( 
                "null name" );
        }
        
        log.trace( "createLateral: enter" );
        
        ProjectData p = (ProjectData)project;
        LateralData ld = new LateralData();
        String n = name.trim();
        ld.setName( n );
        // Same order as createSewer: persist first, then register under the trimmed name in the
        // laterals map and the fixtures collection.
        saveFixture( p, ld );
        p.getLaterals().put( n, ld );
        p.getFixtures().add( ld );
        log.trace( "createLateral: exit" );
        return ld;
        
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#createManhole(com.cyteto.status.project.data.Project, java.lang.String)
     */
    public Manhole createManhole( Project project, String name ) 
        throws ProjectException {
        
        if( !(project instanceof ProjectData ) ) {
            log.fatal( "createManhole: null or stale project" );
            throw new IllegalArgumentException( 
                "null or stale project" );
        }
        
        if( name == null ) {
            log.fatal( "createManhole: null namen" );
            throw new IllegalArgumentException( 
                "null name" );
        }
        
        log.trace( "createManhole: enter" );
        
        ProjectData p = (ProjectData)project;
        ManholeData md = new ManholeData();
        String n = name.trim();
        md.setName( n );
        // Same order as createSewer: persist first, then register in the manholes map and the
        // fixtures collection.
        saveFixture( p, md );
        p.getManholes().put( n, md );
        p.getFixtures().add( md );
        log.trace( "createManhole: exit" );
        return md;
    
    }

    /** 
     * @see com.cyteto.status.project.FixtureManager#findSewersForArea(java.lang.Integer)
     */
    public List findSewersForArea( Integer areaId ) 
        throws ProjectStorageException {
        
        if( areaId == null ) {
            log.fatal( "findSewersFor: null area ID" );
            throw new IllegalArgumentException( 
                "null area ID" );
        }
        
        Session s = null;
        try {
            log.trace( "findSewewerForArea: enter" );
            s = obtainSession();
            // The named query takes arid and returns its rows without any permission check in this
            // method.
            Query q = s.getNamedQuery( "sewersForArea" );
            q.setParameter( "arid", areaId );
            List l = q.list();
            log.trace( "findSewewerForArea: enter" );
            return l;
        }
        catch( HibernateException e ) {
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
    
    }

    /**
     * This method is a performance tuning measure. It enriches the
     * passed sewer object by all its inspection lines. After that,
     * a call to Sewer.findInspection() will not generate database 
     * accesses any more.
     * 
     * @param f the Sewer to be enriched
     */
    public void loadInspections( Sewer f ) 
        throws ProjectException {
        
        if( f == null ) {
            log.fatal( "loadInspections: null sewer" );
            throw new IllegalArgumentException( 
                "null sewer" );
        }
        
        log.trace( "loadInspections: enter" );
        Session s = null;
        try {
            s = obtainSession();
            // The result list is discarded; the query runs only for its loading effect. The
            // sewer's ID is bound as fxid.
            Query q = s.getNamedQuery( "fetchInspLinesOfFixt" );
            q.setParameter( "fxid", f.getId() );
            q.list();
        }
        catch( HibernateException e ) {
            throw new ProjectStorageException( e );
        }
        finally {
            if( s != null ) returnSession( s );
        }
        log.trace( "loadInspections: exit" );

    }
    
    HibernateProjectManager getProjectManager() {
        return _projectManager;
    }
    
    /**
     * Shared by all three create methods. Change permission is checked before a session is opened.
     * The project is set on the fixture before save so that the saved fixture references it, and
     * the project is updated afterwards.
     */
    void saveFixture( ProjectData project, FixtureData fixture )
        throws ProjectException {

        log.trace( "saveFixture: enter" );
        
        getProjectManager().checkChange( project );
        Session session = null;
        try {
            session = obtainSession();
            fixture.setProject( project );
            session.save( fixture );
            session.update( project );
        }
        catch( HibernateException ex ) {
            log.error( "exception while creating new project", ex );
            throw new ProjectStorageException( ex );
        }
        finally {
            if( session != null ) returnSession( session );
        }
        log.trace( "saveFixture: exit" );
    }
    
    /**
     * Change permission is checked against the fixture's project, and then the fixture is deleted
     * and that project updated in one session.
     */
    void removeFixture( FixtureData fixture ) 
        throws ProjectException {
        
        getProjectManager().checkChange( fixture.getProject() );
        
        Session session = null;
        try {
            session = obtainSession();
            session.delete( fixture );
            session.update( fixture.getProject() );
        } catch( HibernateException ex ) {
            log.error( "exception while fixture removal", ex );
            throw new ProjectStorageException( ex );
        } finally {
            if( session != null ) returnSession( session );
        }

    }
     
}
