/*
 * Loads, creates, updates and removes inspections through sessions from the base DAO. The project
 * manager is consulted for permission: checkSee after loading, and checkChange before
 * setParameters, setParameter, createInspection and removeInspection. Creating an inspection saves
 * it and then links it into both its sewer's and its area's inspection collections. Removal
 * unlinks it from its fixture, deletes it and updates the fixture.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.InspectionManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Inspection;
import com.cyteto.status.project.data.Sewer;

import java.util.Date;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hibernate implementation of {@link InspectionManager}.
 *
 * @see Inspection
 */
class HibernateInspectionManager extends BaseHibernateDao implements InspectionManager {
	private static final Log _log = LogFactory.getLog(HibernateInspectionManager.class);
	/**
	 * Supplies checkSee and checkChange. It is set by the constructor and can be replaced through
	 * the setter.
	 */
	private HibernateProjectManager _projectManager;

	HibernateInspectionManager(final SessionProvider sessionProvider, final HibernateProjectManager projectManager) {
		super(sessionProvider);
		setProjectManager(projectManager);
	}

	public Inspection getInspection(final Integer inspectionId) throws ProjectException {
		final InspectionData retval;
		Session session = null;
		try {
			session = obtainSession();

			retval = (InspectionData) session.load(InspectionData.class, inspectionId);
		} catch (final HibernateException ex) {
			_log.error("exception while loading inspection", ex);
			throw new ProjectStorageException(ex);
		} finally {
			if (session != null) returnSession(session);
		}

		// The visibility check runs after the session has been returned. It uses the project
		// reached through the loaded inspection's fixture.
		getProjectManager().checkSee((ProjectData) retval.getFixture().getProject());

		return retval;
	}

	/**
	 * Returns the project manager.
	 * 
	 * @return the project manager
	 */
	public HibernateProjectManager getProjectManager() {
		return _projectManager;
	}

	/**
	 * Sets the project manager.
	 * 
	 * @param projectManager the new project manager
	 */
	public void setProjectManager(final HibernateProjectManager projectManager) {
		_projectManager = projectManager;
	}

	public void setParameters(final Inspection i, final Map parameters) throws ProjectException {
		// checkChange runs before anything is modified, so if it throws, the inspection and its
		// parameters stay untouched.
		getProjectManager().checkChange(i.getFixture().getProject());

		Session session = null;
		try {
			((InspectionData) i).setParametersImpl(parameters);

			// The new parameters are already applied to the object before a session is obtained.
			// If obtainSession or update then fails, the in-memory inspection still holds the new
			// values.
			session = obtainSession();

			session.update(i);
		} catch (final HibernateException ex) {
			_log.error("exception while bulk parameter setting", ex);
			throw new ProjectStorageException(ex);
		} finally {
			if (session != null) returnSession(session);
		}
	}

	public void setParameter(final Inspection i, final String name, final String value) throws ProjectException {
		getProjectManager().checkChange(i.getFixture().getProject());

		Session session = null;
		try {
			final Map pm = ((InspectionData) i).getParametersImpl();

			// The value goes straight into the inspection's own parameter map, replacing any
			// earlier value of the same name. update then persists the whole inspection.
			pm.put(name, value);

			session = obtainSession();

			session.update(i);
		} catch (final HibernateException ex) {
			_log.error("exception while sigle parameter setting", ex);
			throw new ProjectStorageException(ex);
		} finally {
			if (session != null) returnSession(session);
		}
	}

	public Inspection createInspection(final Sewer s, final InspArea a, final Date date) throws ProjectException {
		SewerData sewerData;
		InspAreaData areaData;
		InspectionData inspData;

		// A sewer or area that is not the Data implementation, null included, is rejected before
		// any permission check.
		if ((!(s instanceof SewerData)) || (null == s)) {

			_log.fatal("createInspection: null or stale sewer");
			throw new IllegalArgumentException("null or stale sewer");
		} else if ((!(a instanceof InspAreaData)) || (null == a)) {

			_log.fatal("createInspection: null or stale inspection area");
			throw new IllegalArgumentException("null or stale inspection area");
		}

		Session session = null;
		try {
			_log.trace("createInspection: enter");

			sewerData = (SewerData) s;

			// Permission is checked against the sewer's project.
			getProjectManager().checkChange(sewerData.getProject());

			areaData = (InspAreaData) a;

			session = obtainSession();

			inspData = new InspectionData(sewerData, areaData, date);

			// The save comes first, so a failed save leaves both the sewer's and the area's
			// inspection collections unchanged.
			session.save(inspData);

			sewerData.getInspections().add(inspData);
			areaData.getInspections().add(inspData);

			_log.trace("createInspection: exit");
		} catch (final HibernateException ex) {
			_log.error("exception while creating new inspection", ex);
			throw new ProjectStorageException(ex);
		} finally {
			if (session != null) returnSession(session);
		}

		return inspData;
	}

	public void removeInspection(final Inspection i) throws ProjectException {
		getProjectManager().checkChange(i.getFixture().getProject());

		Session session = null;
		try {
			session = obtainSession();

			// The inspection is removed from its fixture's collection before the delete. The
			// fixture is then updated so its persisted collection no longer lists the deleted
			// inspection.
			i.getFixture().getInspections().remove(i);

			session.delete(i);
			session.update(i.getFixture());
		} catch (final HibernateException ex) {
			_log.error("exception while inspection removal", ex);
			throw new ProjectStorageException(ex);
		} finally {
			if (session != null) returnSession(session);
		}
	}

	public void loadInspLines(final Inspection insp) throws ProjectStorageException {
		if ((!(insp instanceof InspectionData)) || (null == insp)) {
			_log.fatal("loadInspLines: null or stale inspection");
			throw new IllegalArgumentException("null or stale inspection");
		}

		Session s = null;
		try {
			_log.trace("loadInspLines: enter");
			s = obtainSession();

			// Forces the lazy damages collection to load while a session is held, so it can be
			// read after the session is returned.
			Hibernate.initialize(insp.getDamages());

			_log.trace("loadInspLines: exit");
		} catch (final HibernateException e) {
			_log.error("loadInspLines: ", e);
			throw new ProjectStorageException(e);
		} finally {
			if (s != null) returnSession(s);
		}
	}

	public void update(final Inspection insp) throws ProjectException {
		if ((!(insp instanceof InspectionData)) || (null == insp)) {
			_log.fatal("update: null or stale inspection");
			throw new IllegalArgumentException("null or stale inspection");
		}

		Session s = null;
		try {
			_log.trace("update: enter");
			s = obtainSession();

			// Reattaches the given inspection to this session and schedules its state to be
			// written.
			s.update(insp);

			_log.trace("update: exit");
		} catch (final HibernateException e) {
			_log.error("update: ", e);
			throw new ProjectStorageException(e);
		} finally {
			if (s != null) returnSession(s);
		}
	}
}
