/*
 * Persists one line conflict within a conflict group and links it to the damage lines it affects.
 * The conflict values exist in two forms: a ConflictRecord stored with the entity, and a
 * LineConflict rebuilt from that record for a given log format the first time it is asked for
 * after loading. Deleting this entity also deletes its ConflictRecord in the same session. The
 * affected-line count is a stored value set from outside, not derived from the line set.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.project.ProjectSchemaException;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.LineConflictEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import net.sf.hibernate.CallbackException;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Lifecycle;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class LineConflictData implements LineConflictEntity,Lifecycle {
    private static final Log log = LogFactory.getLog( LineConflictData.class );

    static final String QUERY_FOR_GROUP = "linCflForGrp";
    static final String COUNT_FOR_PROJECT = "linCflForProjectCount";
    static final String QUERY_FOR_INSP_LINE = "linCflForInspLine";
    static final String LINES_BY_CONFLICT = "linCflInspLinesByConflict";
    static final String POS_OF_AFF_LINE = "linCflInspLinePosOfAffLine";

    private Integer id;
    private LineConflictGroupData group;
    private int position;
    private ConflictRecord rawConflict;
    private LineConflict conflict;
	private Set inspLines;
    private int inspLinesCount;
    private boolean excluded;
    
    private LineConflictData() {} // for hibernate and services
    
    /**
     * Builds the raw record from the given values right away, so both forms exist and agree for
     * new conflicts; position and count stay 0.
     */
    LineConflictData( LineConflictGroupData group, LineConflict conflictValues ) {
        this.group = group;
        conflict = conflictValues;
        rawConflict = new ConflictRecord( conflict );
    }

    public Integer getId() { return id; }
    /**
     * Throws NullPointerException while no group is set, as after the no-argument constructor
     * before setGroup.
     */
    public Integer getGroupId() { return group.getId(); }
    public int getPosition() { return position; }
    public LineConflict getConflictValues( LogFormat fmt ) throws ProjectSchemaException {
        if (fmt == null) {
            log.fatal( "getConflictValues: null format" );
            throw new IllegalArgumentException( "null format" );
        }
        // The format of the first call decides the cached result, and later calls return the same
        // object even with another format. On a loaded entity the conflict starts null, so the
        // record is converted once.
        if (conflict == null) conflict = rawConflict.toLineConflict( fmt );
        return conflict;
    }

    /**
     * Returns the stored count; addInspLine does not change it.
     */
    public int getCount() { return inspLinesCount; }

    public boolean isExcluded() { return excluded; }
    public void setExcluded( boolean ex ) { excluded = ex; }

	/**
	 * Links both sides: the line goes into this conflict's set, and this conflict into the line's
	 * conflict set. Any argument that is not a DamageData, including null, is rejected.
	 */
	public void addInspLine( Damage line ) {
        if (!(line instanceof DamageData)) {
            log.fatal( "addInspLine: null or stale line" );
            throw new IllegalArgumentException( "null or stale line" );
        }
        DamageData l = (DamageData) line;
        log.trace( "addInspLine: enter" );
		getInspLines().add( l );
		l.getLineConflicts().add( this );
        log.trace( "addInspLine: exit" );
	}

//============================================================================
//  HIBERNATE LIFECYCLE
//============================================================================

    public boolean onSave( Session s ) { return false; }
	public boolean onUpdate( Session s ) { return false; }
	/**
	 * Deletes the raw record first, and returning false lets the delete of this entity go on. A
	 * failure is logged and rethrown as CallbackException.
	 */
	public boolean onDelete( Session s ) throws CallbackException {
        try {
            s.delete( rawConflict );
            return false;
        }
        catch( HibernateException e ) {
            log.error( "onDelete: ", e );
            throw new CallbackException( e );
        }
	}
	public void onLoad( Session s, Serializable id ) {
	}

//	ALL HIBERNATE CRAP BELOW

    private void setId( Integer id ) { this.id = id; } // for hibernate
    private LineConflictGroupData getGroup() { return group; } // for hibernate
    private void setGroup( LineConflictGroupData g ) { group = g; } // for services
    private void setPosition( int pos ) { position = pos; } // for services

    private ConflictRecord getRawConflict() { return rawConflict; } // for hibernate
    private void setRawConflict( ConflictRecord r ) { rawConflict = r; } // for services

	private Set getInspLines() {
		if (inspLines == null) inspLines = new HashSet();
		return inspLines;
	} // for hibernate
	private void setInspLines( Set l ) { inspLines = l; } // for services
	private void setCount( int n ) { inspLinesCount = n; } // for services
}
