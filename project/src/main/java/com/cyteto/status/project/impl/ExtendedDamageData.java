/*
 * Records one extended damage of an inspection line: its owning DamageData, a sequence number and
 * start and end locations. The package constructor fills all four. The id stays null until it is
 * assigned through the private setter. The line is exposed twice, typed as InspLine and as Damage.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.ExtendedDamageEntity;

import java.math.BigDecimal;

class ExtendedDamageData implements ExtendedDamageEntity
{
 /**
  * Query to retrieve all extended damages for a given inspection.
  */

 static final String EXT_DAMAGE_FOR_INSP = "extDamageForInsp";


 /**
  * A dummy constructor only for Hibernate, not for regular use.
  */

 private ExtendedDamageData ()
 {
  // This is an intended no-op.

 }



 /**
  * Constructs a new ExtendedDamageEntity.
  */

 ExtendedDamageData (DamageData line,
                     int seqno,
                     BigDecimal startLocation,
                     BigDecimal endLocation)
 {
  this.line = line;
  this.seqno = seqno;
  this.startLocation = startLocation;
  this.endLocation = endLocation;
 }


 private Integer id;

 private void setId (Integer id)
 {
  this.id = id;
 }


 private BigDecimal startLocation;

 public BigDecimal getStartLocation ()
 {
  return this.startLocation;
 }


 private BigDecimal endLocation;

 public BigDecimal getEndLocation ()
 {
  return this.endLocation;
 }


 private DamageData line;

 public InspLine getLine ()
 {
  // Returns the same DamageData object that getLineEntity returns, here typed as an InspLine.
  return this.line;
 }


 public Integer getId ()
 {
  return this.id;
 }


 public Damage getLineEntity ()
 {
  return this.line;
 }


 /**
  * Set only by the constructor or its private setter; no public accessor reads it.
  */
 private int seqno;

 private int getSeqno ()
 {
  return this.seqno;
 }




 private void setSeqno (int seqno)
 {
  this.seqno = seqno;
 }



 private void setStartLocation (BigDecimal startLocation)
 {
  this.startLocation = startLocation;
 }


 private void setEndLocation (BigDecimal endLocation)
 {
  this.endLocation = endLocation;
 }


 private void setLine (DamageData line)
 {
  this.line = line;
 }


}
