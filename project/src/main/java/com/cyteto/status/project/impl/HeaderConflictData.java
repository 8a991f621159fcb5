package com.cyteto.status.project.impl;

import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.project.ProjectSchemaException;
import com.cyteto.status.project.data.HeaderConflictEntity;
import com.cyteto.status.project.data.Inspection;

import java.io.Serializable;

import net.sf.hibernate.CallbackException;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HeaderConflictData implements HeaderConflictEntity
{
 
 // Queries and finds all header conflicts that are in any inspection
 // of a given project.
 
 static final String QUERY_FOR_PROJECT = "headerForProject";

 
 // Counts all header conflicts that are in any inspection of the given 
 // project.
 
 static final String COUNT_FOR_PROJECT = "countHdrCflForProject";
 
 
 // Queries a header conflict by the given id. 
 
 static final String QUERY_BY_ID = "headerById";

 private final static Log log = LogFactory.getLog (HeaderConflictData.class);

 /**
  * Keeps the conflict and also a ConflictRecord built from it. Only the record survives when an
  * object is created through the no-arg constructor.
  */
 HeaderConflictData (HeaderConflict conflict)
 {
  this.conflict = conflict;
  this.rawConflict = new ConflictRecord (this.conflict);
 }
 
 /**
  * A dummy constructor only for Hibernate, not for regular use.
  */
 
 private HeaderConflictData ()
 {
  // This is an intended no-op.
 }
 
 private Integer id;
 
 /**
  * Logged at trace level. An id of null means setId has not been called yet.
  */
 public Integer getId ()
 {
  log.trace ("getId: " + this.id);
  return this.id;
 }

 private Inspection inspection;
 
 void setInspection (Inspection inspection)
 {
  this.inspection = inspection;
 }
 
 public Inspection getInspection ()
 {
  return this.inspection;
 }
 
 private String description;
 
 public String getDescription ()
 {
  return this.description;
 }
 
 public void setDescription (String description)
 {
  this.description = description;
 }
 
 /**
  * Null after the no-arg constructor until getConflictValues rebuilds it from rawConflict.
  */
 private HeaderConflict conflict;
 
 /**
  * The format given on the first call decides the cached conflict. Later calls return it whatever
  * format they pass.
  */
 public HeaderConflict getConflictValues (LogFormat format)
 throws ProjectSchemaException
 {
  if (this.conflict == null)
  {
   // Throws ProjectSchemaException if the record cannot be converted, and the field stays null so
   // the next call tries again.
   this.conflict = this.rawConflict.toHeaderConflict (format);
  }
  
  return this.conflict;
 }
 
 
 private boolean excluded;
 
 public boolean isExcluded ()
 {
  return this.excluded;
 }
 
 public void setExcluded (boolean excluded)
 {
  this.excluded = excluded;
 }
 
 
 /**
  * Returning false does not veto the save, so Hibernate proceeds.
  */
 public boolean onSave (Session s)
 {
  return false;
  
 }

 
 public boolean onUpdate (Session s)
 {
  return false;
 }
 
 
 public boolean onDelete (Session s)
 throws CallbackException
 {
  // The ConflictRecord is deleted along with this object. A HibernateException becomes a
  // CallbackException, which stops the delete.
  try
  {
   s.delete (this.rawConflict);
  }
  catch (HibernateException ex)
  {
   log.error ("onDelete: ", ex);
   throw new CallbackException (ex);
  }
  
  return false;
 }
 
 
 /**
  * conflict is not restored here. getConflictValues rebuilds it on demand.
  */
 public void onLoad (Session s, Serializable id)
 {
  // Nothing to do on load.
 }
 
 
 private void setId (Integer id)
 {
  log.trace ("setId: " + id);
  this.id = id;
 }
 
 private ConflictRecord rawConflict;
 
 private ConflictRecord getRawConflict ()
 {
  return this.rawConflict;
 }
 
 private void setRawConflict (ConflictRecord conflictRecord)
 {
  this.rawConflict = conflictRecord;
 }
 
}
