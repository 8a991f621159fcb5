/*
 * Abstract base for fixtures, holding a name, the owning project, a list of inspections and a map
 * of parameters. Outside callers read the parameters through a read-only view, while the
 * package-level getParametersImpl and setParametersImpl work on the live map.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.project.data.Fixture;
import com.cyteto.status.project.data.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class FixtureData
extends BaseEntityImpl
implements Fixture
{


 /**
  * Query to retrieve all sewer ids for a given project.
  */
  
 static final String FIND_SEWER_IDS_FOR_PROJECT = "sewerIdsForProject";
 
 
 /**
  * Queries all contained sewers for a given area. 
  */
 
 static final String QUERY_SEWERS_FOR_AREA = "sewersForArea";
 
 
 /**
  * Fetches all inspection lines for a given fixture.
  */
  
 static final String FETCH_INSP_LINES_OF_FIXTURE = "fetchInspLinesOfFixt";

 public Map getParameters () {
  // The view wraps the map held at call time, so a later setParametersImpl does not show through
  // it.
  return Collections.unmodifiableMap (getParametersImpl ());
 }



 public String getName () {
  return _name;
 }



 public List getInspections () {
  // Returns the live list, not a copy; it starts empty, so it is null only after
  // setInspections(null).
  return _inspections;
 }



 public Project getProject () {
  return _project;
 }



 public void setName (String name) {
  _name = name;
 }



 /**
  * Takes the concrete ProjectData, while getProject returns it typed as Project.
  */
 public void setProject (ProjectData project) {
  _project = project;
 }



 Map getParametersImpl () {
  return _parameters;
 }



 void setParametersImpl (Map s)
  {
  _parameters = s;
 }



 void setInspections (List s) {
  _inspections = s;
 }



 private ProjectData _project;
 private List _inspections = new ArrayList ();
 private String _name;
 private Map _parameters = new HashMap ();
}
