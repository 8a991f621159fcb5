/*
 * Holds one inspection line of an Isybau-format inspection: its raw string parameters keyed by
 * name, status flags, location, length mark, extended damages and line conflicts. getValue
 * resolves a LogField to a parameter key and a converter through two static tables, built once
 * from the shared Isybau description. It then reads the raw string from the parameter map and
 * converts it. Extended damages and line conflicts are sets created on first access. getParameters
 * hands out a read-only view of the same map that getParametersImpl and setParametersImpl work on.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.project.data.Damage;
import com.cyteto.status.project.data.Inspection;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hibernate persistence class for inspection lines.
 *
 */
class DamageData extends BaseEntityImpl implements Damage
{
 /**
  * Used only by getValue, which logs at fatal level just before each exception it throws.
  */
 private final static Log _log = LogFactory.getLog (DamageData.class);

 public static final String FILTER_PX_LINES_FOR_INSP = "filterPxLinesForInsp";
 public static final String FILTER_PX_LINES_FOR_LIN_CFL = "filterPxLinesForLinCfl";


 static final String FIND_IGN_LINES_FOR_SEWER = "findIgnorableLinesForSewer";



 /**
  * Must stay above the static block: static initializers run in text order, and the block reads
  * this field to build both tables.
  */
 private final static IsybauFormatDescription _isybau =
    LogFormatImplementation.getInstance().getIsybauDescription ();

 /**
  * Maps each supported LogField to its key in the parameter map; built once in the static block
  * and unmodifiable afterwards.
  */
 private final static Map _isybauFieldToKey;
 /**
  * Maps the same eleven fields to the converter that parses their raw strings; a field that is
  * present in only one of the two maps is rejected by getValue.
  */
 private final static Map _isybauFieldToType;

 static
 {
  Map m = new HashMap ();
  m.put (_isybau.getH4Stationierung (), "h-4-stationierung");
  m.put (_isybau.getH4Kuerzel7 (), "h-4-kuerzel-7");
  m.put (_isybau.getH4Kuerzel4 (), "h-4-kuerzel-4");
  m.put (_isybau.getH4Hauptkode (), "h-4-hauptkode");
  m.put (_isybau.getH4Undichtigkeit (), "h-4-undichtigkeit");
  m.put (_isybau.getH4LageAmUmfang (), "h-4-lage-am-umfang");
  m.put (_isybau.getH4Streckenschaden (), "h-4-streckenschaden");
  m.put (_isybau.getH4StreckenschadenNummer (), "h-4-streckenschaden-nummer");
  m.put (_isybau.getH4IIFreitext (), "h-4-ii-freitext");
  m.put (_isybau.getH4Num1 (), "h-4-num-1");
  m.put (_isybau.getH4Num2 (), "h-4-num-2");

  // Wrapped read-only so the lookups in getValue cannot be altered after class initialization.
  _isybauFieldToKey = Collections.unmodifiableMap (m);

  m = new HashMap ();
  m.put (_isybau.getH4Stationierung (),
         new IsybauFixedConverter (6, 2));
  m.put (_isybau.getH4Kuerzel7 (),
         new IsybauAlphaConverter (7));
  m.put (_isybau.getH4Kuerzel4 (),
         new IsybauAlphaConverter (4));
  m.put (_isybau.getH4Hauptkode (),
         new IsybauAlphaConverter (2));
  m.put (_isybau.getH4Undichtigkeit (),
         new IsybauAlphaConverter (1));
  m.put (_isybau.getH4LageAmUmfang (),
         new IsybauAlphaConverter (1));
  m.put (_isybau.getH4Streckenschaden (),
         new IsybauAlphaConverter (1));
  m.put (_isybau.getH4StreckenschadenNummer (),
         new IsybauAlphaConverter (1));
  m.put (_isybau.getH4IIFreitext (),
         new IsybauAlphaConverter (24));
  m.put (_isybau.getH4Num1 (),
         new IsybauFixedConverter (7, 2));
  m.put (_isybau.getH4Num2 (),
         new IsybauFixedConverter (6, 1));

  _isybauFieldToType = Collections.unmodifiableMap (m);
 }


 private InspectionData _inspection;
 /**
  * Raw parameter strings keyed by the names from _isybauFieldToKey; starts empty and may be
  * replaced wholesale by setParametersImpl.
  */
 private Map _parameters = new HashMap ();
 private Set extendedDamages;

 public Map getParameters ()
 {
  // The view wraps the map held at call time; changes made through getParametersImpl show through
  // it, but a later setParametersImpl does not.
  return Collections.unmodifiableMap (getParametersImpl ());
 }



 // Gets the set of physical extended damages, i.e. the extended damages
 // which are either loaded from database or appended to the collection.
 // Never changes this structure without the intention to permanently
 // alter the persistent data!

 Set getExtendedDamages ()
 {
  // The new empty set is stored in the field, so later calls return the same instance instead of
  // null.
  if (this.extendedDamages == null)
  {
   this.extendedDamages = new HashSet ();
  }
  return this.extendedDamages;
 }



 public Map getParametersImpl ()
 {
  // Returns the live map itself; writes through it change the line's stored parameters.
  return _parameters;
 }



 public Inspection getInspection ()
 {
  return _inspection;
 }



 // ---------------------------------------------------------------------------------
 /**
  * Gets a set of line Id's with which this line is part of a "Stammdatenkonflikt".
  */

 Set getLineConflicts ()
 {
  // Created on first access like the extended damages, so callers never receive null.
  if (this.lineConflicts == null)
  {
   this.lineConflicts = new HashSet ();
  }
  return this.lineConflicts;
 }



 // ---------------------------------------------------------------------------------
 /**
  * Gets the line's index within the file.
  */

 public int getOrderIndex ()
 {
  return this.orderIndex;
 }



 // ---------------------------------------------------------------------------------
 /**
  * Replaces currently persistent extended damages by the given Set.
  */

 private void setExtendedDamages (Set damages)
 {
  this.extendedDamages = damages;
 }



 // ---------------------------------------------------------------------------------
 /**
  * Replaces the set of persistent line conflicts.
  * Shouldn't be used by anyone except Hibernate.
  */

 private void setLineConflicts (Set lineConflicts)
 {
  this.lineConflicts = lineConflicts;
 }



 // ---------------------------------------------------------------------------------
 /**
  * Sets the line's index within the file.
  */

 private void setOrderIndex (int orderIndex)
 {
  this.orderIndex = orderIndex;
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



 private boolean controlCode;

 public boolean isControlCode ()
 {
  return this.controlCode;
 }



 public void setControlCode (boolean controlCode)
 {
  this.controlCode = controlCode;
 }



 private boolean impliesDrain;

 public boolean getImpliesDrain ()
 {
  return this.impliesDrain;
 }



 public void  setImpliesDrain (boolean impliesDrain)
 {
  this.impliesDrain = impliesDrain;
 }



 private boolean plausible;

 public boolean isPlausible ()
 {
  return this.plausible;
 }



 public void setPlausible (boolean plausible)
 {
  this.plausible = plausible;
 }



 private boolean admissible;

 public boolean isAdmissible ()
 {
  return this.admissible;
 }



 public void setAdmissible (boolean admissible)
 {
  this.admissible = admissible;
 }



 private boolean ignored;

 public boolean isIgnored ()
 {
  return this.ignored;
 }



 public void setIgnored (boolean ignored)
 {
  this.ignored = ignored;
 }



 private String explanation;

 public String getExplanation ()
 {
  return this.explanation;
 }



 public void setExplanation (String explanation)
 {
  this.explanation = explanation;
 }



 // ---------------------------------------------------------------------------------
 /**
  * Get value for this line as specified by a format-associated field.
  */

 public Object getValue (LogField field)
 {
  // A null field is logged and rejected before any table lookup.
  if (field == null)
  {
   _log.fatal ("getValue: null argument");
   throw new IllegalArgumentException ("null argument");
  }

  // Only fields of the Isybau format are supported; a field of any other format fails here.
  if (!field.getFormat ().getId ().equals (IsybauFormatDescription.FORMAT_ID))
  {
   _log.fatal ("getValue: format not supported");
   throw new RuntimeException ("format not supported");
  }

  // Both lookups rely on the field being equal to the objects taken from _isybau when the tables
  // were built.
  String key = (String) _isybauFieldToKey.get (field);
  DataConverter converter = (DataConverter) _isybauFieldToType.get (field);

  // A field of the right format that is absent from either table ends up here and is logged by its
  // id.
  if ((key == null) || (converter == null))
  {
   _log.fatal ("getValue: unrecognized field: " + field.getId ());
   throw new RuntimeException ("unrecognized field");
  }

  // Guards against a table entry whose converter produces a different datatype than the field
  // declares.
  if (!converter.getType ().equals (field.getType ()))
  {
   _log.fatal ("getValue: type mismatch");
   throw new RuntimeException ("type mismatch");
  }

  // A missing entry yields null, which is passed to the converter unchanged. A non-String value in
  // the map would fail this cast with ClassCastException.
  String raw = (String) _parameters.get (key);

  return converter.fromRaw (raw);
 }



 /**
  * Reports the same flag as isIgnored.
  */
 public boolean isIgnorable ()
 {
  return this.ignored;
 }



 private BigDecimal location;

 public BigDecimal getLocation ()
 {
  return this.location;
 }



 private LengthMark lengthMark;

 public LengthMark getLengthMark ()
 {
  // A missing mark defaults to LengthMark.COMMON and is stored, so after the first read the field
  // is no longer null.
  if (this.lengthMark == null)
  {
   this.lengthMark = LengthMark.COMMON;
  }
  return this.lengthMark;
 }



 public void setLengthMark (LengthMark lengthMark)
 {
  this.lengthMark = lengthMark;
 }



 public void setLocation (BigDecimal location)
 {
  this.location = location;
 }



 public void setParametersImpl  (Map parameters)
 {
  // Replaces the map reference without copying it; views already returned by getParameters keep
  // wrapping the old map.
  _parameters = parameters;
 }



 public void setInspection  (InspectionData inspection)
 {
  _inspection = inspection;
 }



 private Set lineConflicts;

 private int orderIndex;

}
