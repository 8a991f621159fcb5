/*
 * Holds a labelled group of line conflicts for one project and is registered with the Hibernate
 * configuration alongside the other entities. Package code builds a group with the two-argument
 * constructor and then adds conflicts to it. The id, stored line count and position are filled
 * only through the private setters and the private no-argument constructor, which only reflection
 * can reach.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.LineConflictGroup;

import java.util.ArrayList;
import java.util.List;

class LineConflictGroupData implements LineConflictGroup 
{
	private Integer	id;
	private ProjectData	project;
	private List		lineConflicts;
	private String 	label;
	/**
	 * Kept apart from the conflict list: addLineConflict does not change it, so it can differ from
	 * countLineConflicts().
	 */
	private int 		lineCount;
	private int		position;
	
	// Hibernate query names
	
	static final String	FIND_FOR_PROJECT = "linCflGrpFindForProject";
	
	static final String	FIND_BY_ID = "linCflGrpFindById";
	
	LineConflictGroupData( ProjectData project, String label )
	{
		this.project = project;
		this.label = label;
	}

	private LineConflictGroupData() {
	}
	
	
	/**
	 * Creates the list on first use, because a group built by the constructor starts with no list
	 * at all.
	 */
	void	addLineConflict( LineConflictData c )
	{
		if( lineConflicts == null ) {
			lineConflicts = new ArrayList();
		}
		lineConflicts.add( c );
	}
	
	/**
	 * Returns 0 when no list exists yet and does not create one, unlike getLineConflicts.
	 */
	int	countLineConflicts()
	{
		int	n = 0;
		if( lineConflicts != null ) {
			n = lineConflicts.size();
		}
		return n;
	}
	
	public Integer	getId()
	{
		return id;
	}
	
	public String	getLabel()
	{
		return label;
	}
	
	public int	getLineCount()
	{
		return lineCount;
	}
	
	public int	getPosition()
	{
		return position;
	}
	
	private void	setId( Integer i )
	{
		id = i;
	}
	
	private ProjectData	getProject()
	{
		return project;
	}
	
	private void	setProject( ProjectData p )
	{
		project = p;
	}
	
	/**
	 * Creates and keeps an empty list when none is set, so this getter never returns null.
	 */
	private List	getLineConflicts()
	{
		if( lineConflicts == null ) {
			lineConflicts = new ArrayList();
		}
		return lineConflicts;
	}
	
	private void	setLineConflicts( List l )
	{
		lineConflicts = l;
	}
	
	private void	setLabel( String label )
	{
		this.label = label;
	}
	
	private void	setLineCount( int n )
	{
		lineCount = n;
	}
	
	
	private void	setPosition( int n )
	{
		position = n;
	}
	
}
