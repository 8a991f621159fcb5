/*
 * Keeps a project's inspection areas and computes summaries over their sewers. Creating an area
 * saves it and adds it to the project's name-keyed area map. Name lookup, listing and removal work
 * on that in-memory map alone, while lookup by id loads the area through a Hibernate session.
 * summarizeAreas stores the project id in a field and then runs three named queries in one
 * session, in a fixed order: sewer counts per area, accumulated sewer values per area, and a
 * rebuild of each area's sewer collection. Sessions come from the base DAO and are returned in
 * finally blocks, and HibernateException is rethrown as ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.project.InspAreaManager;
import com.cyteto.status.project.ProjectAuthContext;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.InspArea;
import com.cyteto.status.project.data.Project;
import com.cyteto.status.project.data.Sewer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hibernate specific implementation for
 * {@link InspAreaManager}.
 */

class HibernateInspAreaManager extends BaseHibernateDao
                               implements InspAreaManager {

    private static final Log log =
        LogFactory.getLog(HibernateInspAreaManager.class);
    private static final DataConverter sewerLengthConverter = new IsybauFixedConverter(7, 2);
    private static final DataConverter profilbreiteConverter = new IsybauFixedConverter(4, -1);
    private static final DataConverter materialConverter = new IsybauAlphaConverter(4);
    private static final DataConverter kanalartMediumConverter = new IsybauAlphaConverter(1);

    private ProjectAuthContext authContext;
    /**
     * Set by summarizeAreas just before processAreas runs. The private query helpers bind it as
     * the prid parameter and take no project argument, so it holds the id of the project most
     * recently summarized.
     */
    private Integer projectId;

    /**
     * Instantiates a new thing.
     *
     * @param prov the session provider
     * @param ac the auth. context
     */
    HibernateInspAreaManager(
        final SessionProvider prov,
        final ProjectAuthContext ac) {

        super(prov);

        // The auth context is required at construction because each summary query binds
        // authContext.getStatusGroup() as its group parameter.
        if(null == ac) {
            log.fatal("<init>: null auth context");
            throw new IllegalArgumentException("null auth context");
        }

        authContext = ac;
    }

    public InspArea createInspArea(
        final Project project,
        final String name)
            throws ProjectException {

        final InspArea a;

        // The instanceof test also rejects a null project, since null is never an instance. It
        // also rejects any Project implementation other than ProjectData.
        if(!(project instanceof ProjectData) ||
            (null == name)) {

            log.fatal("createInspArea: null args");
            throw new IllegalArgumentException("null args");
        }

        final ProjectData p = (ProjectData)project;

        // Area names are unique within a project's map. A duplicate throws IllegalStateException
        // before a session is obtained, so nothing is saved.
        if(p.getInspAreas().containsKey(name)) {

            log.fatal("createInspArea: name not unique");
            throw new IllegalStateException("name not unique");
        }

        Session s = null;
        try {
            s = obtainSession();

            a = new InspAreaData(project, name);

            // The area is saved before it goes into the map. If save throws, the project's map is
            // left unchanged.
            s.save(a);
            p.getInspAreas().put(name, a);
        }
        catch(HibernateException e) {

            log.error("createInspArea: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            // s stays null when obtainSession itself fails, so only a session that was actually
            // obtained is returned.
            if(s != null) returnSession(s);
        }

        return a;
    }

    public InspArea findArea(final Integer id)
        throws ProjectException {

        final InspArea a;

        if(null == id) {

            log.fatal("findArea: null id");
            throw new IllegalArgumentException("null id");
        }

        Session s = null;
        try {

            log.trace("findArea: enter");
            // The area is loaded by primary key alone; no project or status group is bound here.
            s = obtainSession();

            // Hibernate errors are rethrown as ProjectStorageException.
            a = (InspArea)s.load(InspAreaData.class, id);

            log.trace("findArea: exit");
        }
        catch(HibernateException e) {

            log.error("findArea: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }

        return a;
    }

    public List findAreasFor(final Project project) {

        final ProjectData p;
        final List l;

        if(!(project instanceof ProjectData)) {

            log.fatal("findAreasForProject: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        log.trace("findAreasFor(Project): enter");

        p = (ProjectData)project;

        // The values are copied into a new list before wrapping. Callers get a read-only snapshot
        // in the map's iteration order, and later changes to the project's map do not show up in
        // it.
        l = Collections.unmodifiableList(
            new ArrayList(p.getInspAreas().values()));

        log.trace("findAreasFor(Project): exit");

        return l;
    }

    public void summarizeAreas(final Project project)
        throws ProjectException {

        if(!(project instanceof ProjectData)) {

            log.trace("summarizeAreas: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        log.trace("summarizeAreas: enter");
        // The id must be stored before processAreas, because every helper it calls reads this
        // field.
        projectId = project.getId();
        processAreas();
        log.trace("summarizeAreas: exit");
    }


    public InspArea queryByName(
        final Project project,
        final String name)
            throws ProjectException {

        if(!(project instanceof ProjectData)) {

            log.fatal("queryByName: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }
        else if(null == name) {

            log.fatal("queryByName: null area name");
            throw new IllegalArgumentException("null area name");
        }

        final ProjectData p = (ProjectData)project;

        // Returns null when the project's map has no area of that name. No session or query is
        // involved.
        return (InspAreaData)p.getInspAreas().get(name);
    }

    public void removeAreasFor(final Project project)
        throws ProjectException {

        final ProjectData p;

        if(null == project) {

            log.trace("removeAreasFor: null or stale project");
            throw new IllegalArgumentException("null or stale project");
        }

        log.trace("removeAreasFor: enter");
        // Only null is rejected above, so a Project that is not a ProjectData fails here with
        // ClassCastException.
        p = (ProjectData)project;
        // No session is obtained; only the project's in-memory area map is cleared.
        p.getInspAreas().clear();
        log.trace("removeAreasFor: exit");
    }
    /**
     * Counts all sewers.
     *
     * @param sess the session
     *
     * @exception HibernateException
     */

    private void countSewers(Session sess)
        throws HibernateException {

        log.trace("countSewers: enter");

        Query q = sess.getNamedQuery("countSewers");

        q.setParameter("prid", projectId);
        q.setParameter("group", authContext.getStatusGroup());

        // Each row pairs an area entity with its count. The count is cast to Number and truncated
        // with intValue, and setSewerCount replaces any earlier value. Areas with no row keep
        // whatever count they already had.
        Iterator i = q.iterate();

        while(i.hasNext()) {

            Object[] row = (Object[])i.next();
            InspAreaData a = (InspAreaData)row[0];
            Number cnt = (Number)row[1];
            a.setSewerCount(cnt.intValue());
        }

        log.trace("countSewers: exit");
    }

    /**
     * Accumulates values for areas.
     *
     * @param sess the session
     *
     * @exception HibernateException
     */

    private void accumulateValues(Session sess)
        throws HibernateException {

        BigDecimal l;
        String v;

        log.trace("accumulate: enter");

        Query q = sess.getNamedQuery("valuesByArea");

        q.setParameter("prid", projectId);
        q.setParameter("group", authContext.getStatusGroup());

        Iterator i = q.iterate();

        while(i.hasNext()) {

            // There is one row per area and sewer pair, and each sewer's length, profile width,
            // material and kanalart are added onto its area.
            Object[] row = (Object[])i.next();
            InspAreaData a = (InspAreaData)row[0];
            Sewer s = (SewerData)row[1];

            // l is reused for length and then profile width; both properties are read as
            // BigDecimal.
            l = (BigDecimal)s.getValue(SewerProperty.KH_1_HALTUNGSLAENGE);

            // A sewer missing a property adds nothing for that property but still contributes its
            // other values.
            if(null != l) {
                a.addLength(l);
            }

            l = (BigDecimal)s.getValue(SewerProperty.KH_1_PROFILBREITE);

            if(null != l) {
                a.addDnValue(l);
            }

            v = (String)s.getValue(SewerProperty.KH_2_MATERIAL);

            if(null != v) {
                a.addMaterialValue(v);
            }

            v = (String)s.getValue(SewerProperty.KH_2_KANALART_2);

            if(null != v) {
                a.addKanalartValue(v);
            }
        }

        log.trace("accumulate: exit");
    }

    /**
     * Denormalizes sewers.
     *
     * @param session the session
     *
     * @exception HibernateException
     */

    private void denormSewers(final Session session)
        throws HibernateException {

        InspAreaData a;
        SewerData s;
        Integer aid;
        Query q;

        log.trace("denormSewers: enter");

        q = session.getNamedQuery("joinSewersToAreas");

        q.setParameter("prid", projectId);
        q.setParameter("group", authContext.getStatusGroup());

        aid = null;

        // list() loads the whole result at once, unlike the iterate() calls in the other two
        // helpers.
        for(final Iterator i = q.list().iterator();
            i.hasNext(); ) {

            Object[] row = (Object[])i.next();
            a = (InspAreaData)row[0];
            s = (SewerData)row[1];

            // Relies on the rows arriving grouped by area. An area's sewer collection is cleared
            // when its id first appears, then refilled. For example, rows (A1,S1),(A1,S2),(A2,S3)
            // clear A1 and add S1 and S2, then clear A2 and add S3. Areas with no rows keep their
            // old sewers.
            if((null == aid) ||
               !aid.equals(a.getId())) {

                aid = a.getId();
                a.getSewers().clear();
            }

            a.getSewers().add(s);
        }

        log.trace("denormSewers: exit");
    }

    /**
     * Processes areas for project.
     *
     * @exception ProjectStorageException
     */

    private void processAreas()
        throws ProjectStorageException {

        Session s = null;
        try {
            log.trace("processAreas: enter");
            s = obtainSession();

            // All three steps share one session and run in this order. A HibernateException in any
            // step skips the later ones, and changes already made to area objects stay in memory.
            countSewers(s);
            accumulateValues(s);
            denormSewers(s);

            log.trace("processAreas: exit");
        }
        catch(HibernateException e) {

            log.error("processAreasForProject: ", e);
            throw new ProjectStorageException(e);
        }
        finally {

            if(s != null) returnSession(s);
        }
    }
}
