/*
 * Manages inspection damages through Hibernate: loading, creating, removing and setting
 * parameters, plus queries that return sets of line ids or a change test. Each change first calls
 * the project manager's checkChange on the project reached through the damage or inspection and
 * its fixture, and it does so before any session is taken. Queries bind the status group from the
 * project manager's auth context. presortForProject instead calls a database function over the
 * session's JDBC connection with the current user. Each method takes a session with obtainSession,
 * returns it in finally, and wraps Hibernate or SQL failures in ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.DamageManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.Inspection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
A damage manager that uses a Hibernate Session
object internally.
*/
class HibernateDamageManager extends BaseHibernateDao implements DamageManager
{
	static private final Log	_log = LogFactory.getLog
		(HibernateDamageManager.class);
		
	private InspectionData			_inspection;
	/**
	 * Provides checkChange and the auth context whose status group and user the queries bind;
	 * setProjectManager can replace it.
	 */
	private HibernateProjectManager	_projectManager;
	
	HibernateDamageManager 
		(SessionProvider		sessionProvider,
		 HibernateProjectManager projectManager)
	{
		super (sessionProvider);
		setProjectManager (projectManager);
	}
	
	public HibernateProjectManager getProjectManager ()
	{
		return _projectManager;
	}

	public Damage getDamage (Integer id)
		throws ProjectStorageException
	{
		if (null == id)
		{
			_log.fatal ("getDamage: null id");
			throw new IllegalArgumentException ("null id");
		}
		Session s = null;
		try 
		{
			s = obtainSession ();
			// The id is looked up among DamageData rows; any Hibernate failure, including a
			// missing id reported by load, is logged and wrapped below.
			return (Damage) s.load (DamageData.class, id);
		}
		catch (HibernateException e)
		{
			_log.error ("getDamage: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	public void setProjectManager (HibernateProjectManager projectManager)
	{
		_projectManager = projectManager;
	}

	/**
	 * The map is applied through DamageData before a session is obtained, so if the update fails
	 * the in-memory damage already holds the new values. The cast accepts only DamageData
	 * instances.
	 */
	public void setParameters (Damage damage, Map parameters)
		throws ProjectException
	{
		getProjectManager ().checkChange
			(damage.getInspection ().getFixture ()
			 .getProject ());
		Session session = null;
		try {
			((DamageData) damage).setParametersImpl (parameters);
			session = obtainSession ();
			session.update (damage);
		} catch (HibernateException ex) {
			_log.error ("exception while bulk parameter setting", ex);
			throw new ProjectStorageException (ex);
		} finally {
			if (session != null) returnSession (session);
		}
	}

	/**
	 * Puts one name and value into the map from getParametersImpl, replacing any earlier value for
	 * that name, then writes the whole damage with update.
	 */
	public void setParameter (Damage damage, String name, String value)
		throws ProjectException
	{
		getProjectManager ().checkChange 
			(damage.getInspection ().getFixture ()
			 .getProject ());
		Session session = null;
		try {
			((DamageData) damage).getParametersImpl ().put (name, value);
			session = obtainSession ();
			session.update (damage);
		} catch (HibernateException ex) {
			_log.error ("exception while sigle parameter setting", ex);
			throw new ProjectStorageException (ex);
		} finally {
			if (session != null) returnSession (session);
		}
	}

	public Damage createDamage (Inspection inspection)
		throws ProjectException
	{
		// instanceof is false for null, so a null inspection is rejected here as well.
		if (! (inspection instanceof InspectionData))
		{
			_log.trace ("createDamage: null or stale inspection");
			throw new IllegalArgumentException 
				("null or stale inspection");
		}
		Session session = null;
		try {
			_log.trace ("createDamage: enter");
			InspectionData insp = (InspectionData) inspection;
			getProjectManager ().checkChange 
				(insp.getFixture ().getProject ());
			session = obtainSession ();
			DamageData dd = new DamageData ();
			dd.setInspection (insp);
			// Both sides of the link are set and written. The damage points at the inspection
			// and is saved; then the inspection's collection holds the damage, so a failed save
			// leaves it out.
			session.save (dd);
			insp.getDamages ().add (dd);
			session.update (insp);
			_log.trace ("createDamage: exit");
			return dd;
		} catch (HibernateException ex) {
			_log.error ("exception while creating new damage", ex);
			throw new ProjectStorageException (ex);
		} finally {
			if (session != null) returnSession (session);
		}
	}

	/**
	 * Takes the damage out of its inspection's collection before deleting it, then updates the
	 * inspection so the shorter collection is written in the same session. The inspection is read
	 * from the damage, so the damage must still point at it.
	 */
	public void removeDamage (Damage damage)
		throws ProjectException
	{
		getProjectManager ().checkChange 
			(damage.getInspection ().
			 getFixture ().getProject ());
		Session session = null;
		try {
			session = obtainSession ();
			damage.getInspection ().getDamages ().
				remove (damage);
			session.delete (damage);
			session.update (damage.getInspection ());
		} catch (HibernateException ex) {
			_log.error ("exception while damage removal", ex);
			throw new ProjectStorageException (ex);
		} finally {
			if (session != null) returnSession (session);
		}
	}

	/**
	 * Gathers the Integer ids from filterPxLinesForInsp into a set, so duplicates appear once; an
	 * inspection with no matches gives an empty set.
	 */
	public Set findPreexcludedLinesForInsp (Integer inspId)
		throws ProjectException
	{
		if (null == inspId)
		{
			_log.fatal ("countExclusions: null inspection ID");
			throw new IllegalArgumentException ("null inspection ID");
		}
		Session	s = null;
		try
		{
			_log.trace ("findPreexcludedLinesForInsp: enter");
			Set px = new HashSet ();
			s = obtainSession ();
			Query q = s.getNamedQuery ("filterPxLinesForInsp");
			q.setParameter ("group", _projectManager.getAuthContext ().getStatusGroup ());
			q.setParameter ("inspid", inspId);
			for (Iterator i = q.iterate (); i.hasNext (); )
			{
				Integer id = (Integer) i.next ();
				px.add (id);
			}
			_log.trace ("findPreexcludedLinesForInsp: exit");
			return px;
		}
		catch (HibernateException e)
		{
			_log.error ("countExclusions: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Works like findPreexcludedLinesForInsp, but is keyed by a conflict id through
	 * filterPxLinesForLinCfl.
	 */
	public Set findPreexcludedLinesForConflict (Integer conflictId)
		throws ProjectException
	{
		if (null == conflictId)
		{
			_log.fatal ("findPreexcludedLinesForConflict: null conflict ID");
			throw new IllegalArgumentException ("null conflict ID");
		}
		Session	s = null;
		try
		{
			_log.trace ("findPreexcludedLinesForConflict: enter");
			Set px = new HashSet ();
			s = obtainSession ();
			Query q = s.getNamedQuery ("filterPxLinesForLinCfl");
			q.setParameter ("group", _projectManager.getAuthContext ().getStatusGroup ());
			q.setParameter ("lincflid", conflictId);
			for (Iterator i = q.iterate (); i.hasNext (); )
			{
				Integer id = (Integer) i.next ();
				px.add (id);
			}
			_log.trace ("findPreexcludedLinesForConflict: exit");
			return px;
		}
		catch (HibernateException e)
		{
			_log.error ("countExclusions: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Runs two count queries for the project and returns true when their sum is above zero: counts
	 * 0 and 2 give true, while 0 and 0 give false.
	 */
	public boolean testChangedIgnorables (Integer projectId)
		throws ProjectException
	{
		if (null == projectId)
		{
			_log.fatal ("testChangedIgnorables: null project ID");
			throw new IllegalArgumentException ("null project ID");
		}
		Session s = null;
		try
		{
			_log.trace ("testChangedIgnorable: enter");
			s = obtainSession ();
			Query q = s.getNamedQuery ("countChgdLines1");
			q.setParameter ("prid", projectId);
			q.setParameter ("group", _projectManager.getAuthContext ().getStatusGroup ());			
			// Each query is read with list().get(0), so each one must return at least one row.
			Number n = (Number) q.list ().get (0);
			Query r = s.getNamedQuery ("countChgdLines2");
			r.setParameter ("prid", projectId);
			r.setParameter ("group", _projectManager.getAuthContext ().getStatusGroup ());			
			Number m = (Number) r.list ().get (0);
			boolean chgd = 0 < (n.intValue () + m.intValue ());
			_log.trace ("testChangedIgnorable: exit");
			return chgd;
		}
		catch (HibernateException e)
		{
			_log.error ("testChangedIgnorables: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Copies the query's list into a HashSet, so repeated ids appear once and the query order is
	 * lost.
	 */
	public Set findIgnorableLinesForSewer (Integer sewerId)
		throws ProjectException
	{
		if (null == sewerId)
		{
			_log.fatal ("findIgnorableLinesForSewer: null sewer ID");
			throw new IllegalArgumentException ("null sewer ID");
		}
		Session	s = null;
		try
		{
			Set l = new HashSet ();
			s = obtainSession ();
			Query q = s.getNamedQuery ("findIgnorableLinesForSewer");
			q.setParameter ("sewerid", sewerId);
			q.setParameter ("group", _projectManager.getAuthContext ().getStatusGroup ());			
			l.addAll (q.list ());
			return l;
		}
		catch (HibernateException e)
		{
			_log.error ("findIgnorableLinesForSewer: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Calls the database function Presort_Damage with the project id and the auth context's user
	 * over the session's JDBC connection; the statement's result is not read.
	 */
	public void presortForProject (Integer projectId)
		throws ProjectException
	{
		if (null == projectId)
		{
			_log.fatal ("presortForProject: null project ID");
			throw new IllegalArgumentException ("null project ID");
		}
		Session	s = null;
		try
		{
			_log.trace ("presortForProject: enter");
			s = obtainSession ();
			Connection conn = s.connection ();
			PreparedStatement p = conn.prepareStatement
				("select Presort_Damage(?, ?)");
			// The inner finally closes the statement even when binding or execution throws, and
			// the outer finally still returns the session.
			try
			{
				p.setInt (1, projectId.intValue ());
				p.setString (2, _projectManager.getAuthContext ().getUser ());
				p.execute ();
			}
			finally
			{
				p.close ();
			}
			_log.trace ("presortForProject: exit");
		}
		catch (SQLException e)
		{
			_log.error ("presortForProject: ", e);
			throw new ProjectStorageException (e);
		}
		catch (HibernateException e)
		{
			_log.error ("presortForProject: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

}
