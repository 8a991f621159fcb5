/*
 * Tracks, and lets callers steer, a project's record import and correlation run: one flag asks for
 * an abort, a second records that the abort was seen, and two fields hold the current import and
 * correlation phases. Two counters give the item total and the completed count for the current
 * phase. Both counter setters replace a negative input with zero and log a warning. The only logic
 * sits in those setters; every other member stores or returns a single field.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.ProjectMonitor;
import com.cyteto.status.project.proc.CorrelationPhase;
import com.cyteto.status.project.proc.ImportPhase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
   This class models a data object that helps keep track of, and control, 
   the record import and correlation processes of a project.
   
   @see     com.cyteto.status.project.data.ProjectMonitor
  */
  
class ProjectMonitorData implements ProjectMonitor {

   private final static Log     log = 
         LogFactory.getLog(ProjectMonitorData.class);
   
   /**
    * Only the project id is copied from p. The flags start false, the phases start null and the
    * counters start at zero, so callers set a phase and its total before reporting progress.
    */
   ProjectMonitorData (ProjectData p) 
   {
      id = p.getId();
      }
   
   /**
    * Leaves id null as well as every other field at its default.
    */
   ProjectMonitorData()
   {
   }
   
   public void setAbortRequested (boolean b)
   {
      abortRequested = b;
      }
   
   public boolean isAbortRequested ()
   {
      return abortRequested;
      }
   
   public void setAbortAcknowledged (boolean b)
   {
      this.abortAcknowledged = true;  // can't undo this!
      }
   
   public boolean isAbortAcknowledged ()
   {
      return abortAcknowledged;
      }
   
   public ImportPhase getImportPhase() 
   {
      return importPhase;
      }
   
   public void setImportPhase (ImportPhase p) 
   {
      importPhase = p;
      }
   
   public CorrelationPhase getCorrelationPhase ()
   {
      return correlationPhase;
      }

   public void setCorrelationPhase (CorrelationPhase p)
   {
      correlationPhase = p;
      }
   
   public int getTotalOfPhase ()
   {
      return totalOfPhase;
      }
   
   /**
    * The total is stored first and then clamped, so setTotalOfPhase(-3) stores 0 and logs a
    * warning. It is not compared with the completed count, so completed can exceed total.
    */
   public void setTotalOfPhase (int total)
   {
      totalOfPhase = total;
      if (totalOfPhase < 0) {
         log.warn ("setTotalOfPhase: negative count, forcing to 0");
         totalOfPhase = 0;
         }
      }
   
   public int getCompletedOfPhase ()
   {
      return completedOfPhase;
      }
   
   /**
    * Clamped the same way as the total: setCompletedOfPhase(-1) stores 0.
    */
   public void setCompletedOfPhase (int comp)
   {
      completedOfPhase = comp;
      if (completedOfPhase < 0) {
         log.warn ("setCompletedOfPhase: negative count, forcing to 0");
         completedOfPhase = 0;
         }
      }
   
   private Integer getId ()
   {
      return id;
      }
   
   private void setId (Integer id)
   {
      this.id = id;
      }
   
   /**
    * Set from ProjectData by the first constructor; no public method reads it.
    */
   private Integer               id;
   private boolean               abortRequested;
   private boolean               abortAcknowledged;
   private ImportPhase           importPhase;
   private CorrelationPhase      correlationPhase;
   private int                   totalOfPhase;
   private int                   completedOfPhase;
   
   }
