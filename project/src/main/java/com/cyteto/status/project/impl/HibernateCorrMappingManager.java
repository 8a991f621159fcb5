/*
 * Stores and reads correlation mappings between two inspections of a sewer. Each call takes a
 * session with obtainSession and hands it back with returnSession in a finally block.
 * createCorrMapping saves a new mapping and adds it to the project's in-memory collection, while
 * removeFor only empties that collection. The outline methods run a named query filtered by the
 * auth context's status group, and readSummary folds the flat rows into sewer summaries that hold
 * inspection-pair summaries. Hibernate failures are wrapped in ProjectStorageException, and null
 * or wrong-type arguments raise IllegalArgumentException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.format.InspectionCorrelator;
import com.cyteto.status.project.CorrMappingManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.CorrInspSummary;
import com.cyteto.status.project.data.CorrMapping;
import com.cyteto.status.project.data.CorrSewerSummary;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
A correlation mapping manager that uses a Hibernate Session
object internally.
*/
class HibernateCorrMappingManager extends BaseHibernateDao implements CorrMappingManager
{
	static private final Log	log = LogFactory.getLog
		(HibernateCorrMappingManager.class);
		
	/**
	 * Supplies the status group bound into the outline and count queries, so their results are
	 * limited to that group.
	 */
	private ProjectAuthContext	_authContext;
	
	HibernateCorrMappingManager 
		(SessionProvider	sessionProvider,
		 ProjectAuthContext	authContext)
	{
		super (sessionProvider);
		_authContext = authContext;
	}

	public CorrMapping createCorrMapping
		(Project				project, 
		 Sewer					sewer, 
		 Inspection				initial,
		 Inspection				fin,
		 int					seqno,
		 InspectionCorrelator	result) 
		throws ProjectStorageException
	{
		// Only the project is cast below, but all four entities must be this package's data
		// classes because they go straight into the CorrMappingData constructor; instanceof is
		// false for null, so the null tests just make that case explicit.
		if (null == project ||
			null == sewer ||
			null == initial ||
			null == fin ||
			! (project instanceof ProjectData) ||
			! (sewer instanceof SewerData) ||
			! (initial instanceof InspectionData) ||
			! (fin instanceof InspectionData)
			)
		{
			log.fatal ("createCorrMapping: null or stale data");
			throw new IllegalArgumentException ("null or stale data");
		}
		if (null == result)
		{
			log.fatal ("createCorrMapping: null result");
			throw new IllegalArgumentException ("null result");
		}
		ProjectData p = (ProjectData) project;

			Session	s = null;
			try 
			{
				s = obtainSession ();
				CorrMappingData c = new CorrMappingData
					(p, sewer, initial, fin, seqno, result);
				// The mapping is saved and then joins the project's collection, so the in-memory
				// project already lists it, and a failed save leaves it out.
				s.save (c);
				p.getCorrelations().add (c);
				return c;
			} catch (HibernateException e) {
				log.fatal ("createCorrMapping: ", e);
				throw new ProjectStorageException (e);
			} finally {
				if (s != null) returnSession (s);
		}
	}

	/**
	 * The lookup is by primary key only; unlike the outline and count queries, no status group is
	 * bound here.
	 */
	public CorrMapping findCorrMapping (Integer	id)
		throws ProjectException
	{
		if (null == id)
		{
			log.fatal ("findCorrMapping: null id");
			throw new IllegalArgumentException ("null id");
		}
		Session	s = null;
		try 
		{
			s = obtainSession ();
			return (CorrMappingData) s.load (CorrMappingData.class, id);
		}
		catch (ObjectNotFoundException e)
		{
			// An ObjectNotFoundException from load is wrapped without a log entry, while other
			// Hibernate errors below are logged as fatal first.
			throw new ProjectStorageException (e);
		}
		catch (HibernateException e)
		{
			log.fatal ("findCorrMapping: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * No session is used: only the project's in-memory correlation collection is emptied, and a
	 * null project fails the instanceof test and is rejected.
	 */
	public void removeFor (Project project)
	{
		if (! (project instanceof ProjectData))
		{
			log.fatal ("removeFor: null or stale project");
			throw new IllegalArgumentException ("null project");
		}
		log.trace ("removeFor(Project): enter");
		ProjectData p = (ProjectData) project;
		p.getCorrelations ().clear ();
		log.trace ("removeFor(Project): exit");
	}

	/**
	 * Returns a list of CorrSewerSummary objects built by readSummary from the corrForProject
	 * rows; a project with no matching rows gives an empty list.
	 */
	public List outlineForProject (Integer projectId)
		throws ProjectException
	{
		if (null == projectId)
		{
			log.fatal ("outlineForProject: null project ID");
			throw new IllegalArgumentException ("null project ID");
		}
		Session	s = null;
		try
		{
			s = obtainSession ();
			Query q = s.getNamedQuery ("corrForProject");
			q.setParameter ("prid", projectId);
			q.setParameter ("group", _authContext.getStatusGroup ());
			return readSummary (q);
		}
		catch (HibernateException e)
		{
			log.fatal ("outlineForProject: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Works like outlineForProject, but runs the corrForSewer query with the sewer id bound
	 * instead of the project id.
	 */
	public List outlineForSewer (Integer sewerId)
		throws ProjectException
	{
		if (null == sewerId)
		{
			log.fatal ("outlineForSewer: null project ID");
			throw new IllegalArgumentException ("null project ID");
		}
		Session	s = null;
		try
		{
			s = obtainSession ();
			Query q = s.getNamedQuery ("corrForSewer");
			q.setParameter ("sewerid", sewerId);
			q.setParameter ("group", _authContext.getStatusGroup ());
			return readSummary (q);
		}
		catch (HibernateException e)
		{
			log.fatal ("outlineForSewer: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	public int countCorrInspForProject (Integer projectId)
		throws ProjectStorageException
	{
		if (null == projectId)
		{
			log.fatal ("countCorrInspForProject: null project ID");
			throw new IllegalArgumentException ("null project ID");
		}
		Session	s = null;
		try
		{
			s = obtainSession ();
			Query q = s.getNamedQuery ("countCorrInspForProject");
			q.setParameter ("prid", projectId);
			q.setParameter ("group", _authContext.getStatusGroup ());
			// The count query is read as a single row: next() is called without a hasNext check,
			// and the value is taken as a Number so any numeric type the query yields converts
			// with intValue.
			Number n = (Number) q.iterate ().next ();
			return n.intValue ();
		}
		catch (HibernateException e)
		{
			log.fatal ("countCorrInspForProject: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	public int countCorrInspForSewer (Integer sewerId)
		throws ProjectStorageException
	{
		if (null == sewerId)
		{
			log.fatal ("countCorrInspForSewer: null sewer ID");
			throw new IllegalArgumentException ("null sewer ID");
		}
		Session	s = null;
		try
		{
			s = obtainSession ();
			Query q = s.getNamedQuery ("countCorrInspForSewer");
			q.setParameter ("sewerid", sewerId);
			q.setParameter ("group", _authContext.getStatusGroup ());
			// Uses the same single-row read as countCorrInspForProject.
			Number n = (Number) q.iterate ().next ();
			return n.intValue ();
		}
		catch (HibernateException e)
		{
			log.fatal ("countCorrInspForProject: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Runs fetchInspForCorr for the mapping's id inside a short-lived session and returns nothing;
	 * the mapping object itself is not changed by this method.
	 */
	public void loadInspections (CorrMapping m)
		throws ProjectException
	{
		if (null == m)
		{
			log.fatal ("loadInspections: null mapping");
			throw new IllegalArgumentException ("null mapping");
		}
		Session s = null;
		try
		{
			s = obtainSession ();
			Query q = s.getNamedQuery ("fetchInspForCorr");
			q.setParameter ("coid", m.getId ());
			// The list is discarded, so running the query is the only outcome of this call.
			q.list ();
		}
		catch (HibernateException e)
		{
			log.error ("loadInspections: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	/**
	 * Folds the rows in one pass, which gives one summary per sewer and pair only if the query
	 * returns rows grouped by sewer id and, within a sewer, by inspection id. Each row is sewer
	 * id, sewer name, inspection id, initial date, final date and mapping. Example: rows with
	 * sewer/inspection ids (1,10), (1,10), (1,11), (2,10) give sewer 1 with a pair for 10 holding
	 * two mappings and a pair for 11 holding one, then sewer 2 with one pair for 10.
	 */
	private List readSummary (Query q)
		throws HibernateException
	{
		List				l = new ArrayList ();
		SewerSummary		s = null;
		Integer				inspId = null;
		InspSummary			p = null;

		for (Iterator i = q.iterate (); i.hasNext (); )
		{
			Object[] row = (Object[]) i.next ();
			Integer sid = (Integer) row [0];
			String snm = (String) row [1];
			Integer iid = (Integer) row [2];
			Date init = (Date) row [3];
			Date fin = (Date) row [4];
			CorrMappingData c = (CorrMappingData) row [5];

			// new sewer?
			if (null == s || ! s.getSewerId ().equals (sid))
			{
				s = new SewerSummary (sid, snm);
				l.add (s);
				// reset the inspection ID, or else
				// we will get a wrong summary
				inspId = null;
			}
			
			// new inspection pair?
			if (null == inspId || ! inspId.equals (iid))
			{
				// A new pair is keyed on the inspection id alone, so the reset above is what lets
				// id 10 start a fresh pair under sewer 2 in the example.
				inspId = iid;
				p = new InspSummary (init, fin);
				s.addPairSummary (p);
			}
			
			// register correlation
			p.addCorrelation (c);
			// Counts every mapping of the sewer and keeps the id of the first one in row order.
			s.registerCorrelation (c.getId ());
		}
		return l;
	}

	/**
	 * Holds one inspection pair: its two dates and the mappings added in row order. Callers see
	 * the mappings only through a read-only view, while addCorrelation keeps growing the backing
	 * list.
	 */
	private static final class InspSummary implements CorrInspSummary
	{
		private Date			initialDate;
		private Date			finalDate;
		private List			correlations = new ArrayList ();
		private List			constCorrelations;
		
		InspSummary 
			(Date initialDate,
			 Date finalDate)
		{
			this.initialDate = initialDate;
			this.finalDate = finalDate;
			// The unmodifiable view is made once and reflects later additions, so getCorrelations
			// can hand it out without copying.
			constCorrelations = Collections.unmodifiableList (correlations);
		}
		
		void addCorrelation (CorrMapping c)
		{
			correlations.add (c);
		}
		
		public Date getInitialDate ()
		{
			return initialDate;
		}
		
		public Date getFinalDate ()
		{
			return finalDate;
		}
		
		public List getCorrelations ()
		{
			return constCorrelations;
		}
	}

	/**
	 * Holds the per-sewer result of readSummary: the sewer id and name, its pair summaries behind
	 * a read-only view, a count of all registered mappings and the first mapping id.
	 */
	private static class SewerSummary implements CorrSewerSummary
	{
		private Integer			sewerId;
		private String			sewerName;
		private Integer			firstCorrId;
		private int				correlationsCount;
		private List			pairSummaries = new ArrayList ();
		private List			constPairSummaries;
		
		SewerSummary (Integer sewerId,
					  String sewerName)
		{
			this.sewerId = sewerId;
			this.sewerName = sewerName;
			constPairSummaries = Collections.unmodifiableList (pairSummaries);
		}
		
		void addPairSummary (CorrInspSummary s)
		{
			pairSummaries.add (s);
		}
		
		void registerCorrelation (Integer corrId)
		{
			// Only the first registered id is kept, and later ones just raise the count;
			// registering 7, 3 and 9 in that order leaves firstCorrId at 7 and the count at 3.
			if (null == firstCorrId)
			{
				firstCorrId = corrId;
			}
			correlationsCount++;
		}
		
		public Integer getSewerId ()
		{
			return sewerId;
		}
		
		public String getSewerName ()
		{
			return sewerName;
		}
		
		public Integer getFirstCorrId ()
		{
			return firstCorrId;
		}
		
		public List getPairSummaries ()
		{
			return constPairSummaries;
		}
		
		public int getCorrelationsCount ()
		{
			return correlationsCount;
		}
	}

}
