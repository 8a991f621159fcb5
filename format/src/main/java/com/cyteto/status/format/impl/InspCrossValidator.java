/*
 * Checks inspection header attribute values against a sewer's base property values and, when the
 * base value is missing, against each other. validate walks the script's attribute correspondences
 * and stores the current one in a field that every helper reads, so the helpers only work inside
 * that loop. With a base value, each header is compared on its own. Without one, headers are
 * grouped into partitions of agreeing values, disagreement becomes conflicts, and a clear majority
 * yields an inferred base value. Conflicts, omissions and inferred values gather in per-call maps
 * that are handed to the result object.
 */
package com.cyteto.status.format.impl;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.base.Sewer;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.HeaderCrossValResult;
import com.cyteto.status.format.impl.data.AttrCorrespondence;
import com.cyteto.status.format.impl.data.ValidationScript;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cross check
 * header values with sewer base values, and among the headers.
 */
class InspCrossValidator 
{

  private static final Log log =
    LogFactory.getLog( InspCrossValidator.class );

  /**
   * Keys are the conflict names "variance", "outlayer" and "value"; getString throws
   * MissingResourceException if one is absent.
   */
  private static final ResourceBundle explanations =
    ResourceBundle.getBundle( InspCrossValidator.class.getName() );
  private ValidationScript format;
  /**
   * Correspondence being checked in the current pass of validate; partitioning, inference and
   * markInvalid all read it.
   */
  private AttrCorrespondence correspondence;
  private Map errors;  // InspHeader -> Set( HeaderConflict, ...)
  /**
   * Headers that have no value for a checked attribute; they are collected here instead of being
   * marked invalid.
   */
  private Set obmissionHeaders;
  /**
   * Base property -> value inferred from the header majority, filled only in the no-base-value
   * case.
   */
  private Map inferredValues;
  /**
   * Partition sets rebuilt for every correspondence: null partitions are singletons of headers
   * without a value, valued partitions group agreeing headers.
   */
  private Set nullPartitions = new HashSet();
  private Set valuedPartitions = new HashSet();
  private Set partitions = new HashSet();
  /**
   * Smallest and largest valued partitions; on equal sizes the first one met is kept because the
   * comparisons are strict.
   */
  private Set minOrdValPart;
  private Set maxOrdValPart;


  InspCrossValidator( ValidationScript format )
  {
    this.format = format;
  }



  /**
   * A null sewer is treated like a sewer whose every base value is missing. Each header can gather
   * conflicts from several correspondences.
   */
  HeaderCrossValResult validate(
    Sewer sewer,
    List headers )
  {
    // Fresh maps per call, so a returned result is not changed by later calls; the fields are
    // nulled again before returning.
    errors = new HashMap();
    obmissionHeaders = new HashSet();
    inferredValues = new HashMap();

    for (Iterator i = format.getAttrCorrespondences().iterator(); i.hasNext();)
    {
      correspondence = (AttrCorrespondence) i.next();
      SewerProperty p = correspondence.getBaseProp();
      Object pv = null;
      if (sewer != null)
      {
        pv = sewer.getValue( p );
      }
      if (pv == null)
      {
        validateHeaders( headers );
      }
      else
      {
        for (Iterator j = headers.iterator(); j.hasNext();)
        {
          InspHeader h = (InspHeader) j.next();
          validate( pv, h );
        }
      }
    }

    HeaderCrossValResult r = new CrossValResImpl(
      errors, inferredValues, obmissionHeaders );
    
    errors = null;
    obmissionHeaders = null;
    inferredValues = null;
    return r;
  }




  /**
   * Groups headers by exact string value with a HashMap, so partition order and tie choice follow
   * hash iteration order.
   */
  private void partitionAlpha( List headers )
  {
    partitions.clear();
    nullPartitions.clear();
    valuedPartitions.clear();
    minOrdValPart = null;
    maxOrdValPart = null;
    Map vp = new HashMap(); // AttrVal -> Set( Header, ... )
    for (Iterator i = headers.iterator(); i.hasNext();)
    {
      InspHeader h = (InspHeader) i.next();
      String v = (String) h.getValue( correspondence.getAttr() );
      if (v == null)
      {
        // Each header without a value becomes its own partition rather than a shared null group.
        nullPartitions.add( Collections.singleton( h ) );
      }
      else
      {
        Set p = (Set) vp.get( v );
        if (p == null)
        {
          p = new HashSet();
          vp.put( v, p );
        }
        p.add( h );
      }
    }
    for (Iterator partIt = vp.values().iterator(); partIt.hasNext();)
    {
      Set p = (Set) partIt.next();
      if (minOrdValPart == null || p.size() < minOrdValPart.size())
      {
        minOrdValPart = p;
      }
      if (maxOrdValPart == null || maxOrdValPart.size() < p.size())
      {
        maxOrdValPart = p;
      }
      valuedPartitions.add( p );
    } 
    partitions.addAll( nullPartitions );
    partitions.addAll( valuedPartitions );
  }



  /**
   * Headers are sorted ascending and grouped greedily from each group's first value: one joins
   * while value minus start is at most the allowance. Allowance 0.5 with 1.0, 1.3, 1.6, 2.0 gives
   * {1.0, 1.3} and {1.6, 2.0}. Without an allowance only equal values share a group.
   */
  private void partitionNumeric( List headers )
  {
    // Same reset as partitionAlpha, because the sets are reused across correspondences.
    partitions.clear();
    nullPartitions.clear();
    valuedPartitions.clear();
    minOrdValPart = null;
    maxOrdValPart = null;

    // Valued headers first ordered by asc attr val:
    LogAttr attr = correspondence.getAttr();
    List sorted = new ArrayList();
    for (Iterator i = headers.iterator(); i.hasNext();)
    {
      InspHeader h = (InspHeader) i.next();
      BigDecimal v = (BigDecimal) h.getValue( attr );
      if (v == null)
      {
        nullPartitions.add( Collections.singleton( h ) );
      }
      else
      {
        sorted.add( h );
      }
    }
    // Only valued headers are sorted; the comparator would fail on a null value.
    Collections.sort( sorted, 
      new NumAttrValComparator( attr ) );

    // Partition:
    sorted.add( null );
    BigDecimal dmax = correspondence.getAllowance();
    BigDecimal startValue = null;
    Set p = null;
    // The null appended after sorting acts as a sentinel: its null value forces the last open
    // partition to be closed in the loop.
    for (Iterator partIt = sorted.iterator(); partIt.hasNext();)
    {
      InspHeader h = (InspHeader) partIt.next();
      BigDecimal v = null;
      if (h != null)
      {
        v = (BigDecimal) h.getValue( attr );
      }
      // The open partition closes at the sentinel or when the new value leaves its range. Without
      // an allowance, 2.0 after 2.00 stays in it, since compareTo ignores scale.
      if (p != null &&
        (v == null || (dmax == null ? 0 != v.compareTo( startValue ) : dmax.compareTo(
          v.subtract( startValue )) < 0)))
      {
        if (minOrdValPart == null || p.size() < minOrdValPart.size())
        {
          minOrdValPart = p;
        }
        if (maxOrdValPart == null || maxOrdValPart.size() < p.size())
        {
          maxOrdValPart = p;
        }
        valuedPartitions.add( p );
        p = null;
        startValue = null;
      }
      // A value that closed the previous partition starts a new one and becomes its start value.
      if (v != null)
      {
        if (p == null)
        {
          p = new HashSet(); 
          startValue = v;
        }
        p.add( h );
      }
    }

    partitions.addAll( nullPartitions );
    partitions.addAll( valuedPartitions );
  }

  


  /**
   * All headers in a valued alpha partition share the same string, so any one of them gives the
   * value; an empty set infers nothing.
   */
  private void inferAlphaValue( Set headers )
  {
    if (headers.size() > 0)
    {
      InspHeader h = (InspHeader) headers.iterator().next();
      String v = (String) h.getValue( correspondence.getAttr() );
      inferredValues.put( correspondence.getBaseProp(), v );
    }
  }



  /**
   * Averages the partition's values; every header in a valued partition has a non-null value, so
   * add never gets null.
   */
  private void inferNumericValue( Set headers )
  {
    BigDecimal s = BigDecimal.valueOf( 0 );
    int n = 0;
    for (Iterator i = headers.iterator(); i.hasNext();)
    {
      InspHeader h = (InspHeader) i.next();
      BigDecimal v = (BigDecimal) h.getValue( correspondence.getAttr() );
      ++n;
      s = s.add( v );
    }
    if (n > 0)
    {
      // Only a rounding mode is given, no scale, so the result keeps the scale of the sum. Values
      // 1.0 and 1.3 sum to 2.3, and 2.3 / 2 gives 1.1.
      BigDecimal average = s.divide( BigDecimal.valueOf( n ), BigDecimal.ROUND_HALF_DOWN );
      inferredValues.put( correspondence.getBaseProp(), average );
    }
  }



  /**
   * Records one conflict for a header, holding the attribute and that header's current value plus
   * the localized explanation.
   */
  private void markInvalid( 
    CrossValConflict err, 
    InspHeader header )
  {
    HeaderConflict c = new HeaderConflict();
    LogAttr at = correspondence.getAttr();
    Object v = header.getValue( at );
    Map m = Collections.singletonMap( at, v );
    c.setHeaderErrors( m );
    String expl = explanations.getString( err.getName() );
    c.setExplanation( expl );

    // Conflicts per header accumulate across correspondences in one Set.
    Set e = (Set) errors.get( header );
    if (e == null)
    {
      e = new HashSet();
      errors.put( header, e );
    }
    e.add( c );
  }



  /**
   * Marks every header of every given partition with the same conflict.
   */
  private void markInvalid(
    CrossValConflict err,
    Set parts )
  {
    for (Iterator i = parts.iterator(); i.hasNext();)
    {
      Set p = (Set) i.next();
      for (Iterator j = p.iterator(); j.hasNext();)
      {
        InspHeader h = (InspHeader) j.next();
        markInvalid( err, h );
      }
    }
  }


  /**
   * Null partitions are singletons, so this adds exactly the headers lacking the attribute.
   */
  private void markObmissionHeaders()
  {
    for (Iterator i = nullPartitions.iterator(); i.hasNext();)
    {
      Set p = (Set) i.next();
      obmissionHeaders.addAll( p );
    }
  }



  /**
   * Cross-validation among headers when the base value is missing. The datatype picks exact string
   * grouping or numeric grouping with allowance.
   */
  private void validateHeaders( List headers )
  {
    boolean isAlpha = correspondence.getAttr().getType().
      equals( Datatype.ALPHA );
    boolean ok = false;

    if (isAlpha)
    {
      partitionAlpha( headers );
    }
    else
    {
      partitionNumeric( headers );
    }
    // Only valued partitions count. Zero means no values. One means all values agree. Two form an
    // outlier only when the smaller holds one header and the larger at least two: sizes 1 and 3
    // give OUTLAYER, 1 and 1 or 2 and 2 give VARIANCE. Null headers are never marked invalid, only
    // listed as omissions.
    switch (valuedPartitions.size())
    {
      case 0:
        break;

      case 1:
        ok = true;
        break;

      case 2:
        // Sizes 1 and 3: 1 < min(2, 3) = 2, so the single header is the outlier.
        ok = minOrdValPart.size() < Math.min( 2, maxOrdValPart.size() );
        if (ok)
        {
          markInvalid( CrossValConflict.OUTLAYER,
            Collections.singleton( minOrdValPart ) );
        }
        else
        {
          markInvalid( CrossValConflict.VARIANCE, valuedPartitions );
        }
        break;

      default:
        markInvalid( CrossValConflict.VARIANCE, valuedPartitions );
        break;
    }

    // Inference uses the largest valued partition, and only for one agreeing group or a clear
    // outlier; a variance infers nothing.
    if (ok && maxOrdValPart != null)
    {
      if (isAlpha)
      {
        inferAlphaValue( maxOrdValPart );
      }
      else
      {
        inferNumericValue( maxOrdValPart );
      }
    }
    // Omissions are recorded whatever the outcome of the checks.
    markObmissionHeaders();
  }



  /**
   * Compares one header against the known base value; a missing header value is an omission, not a
   * conflict.
   */
  private void validate(
    Object propVal,
    InspHeader header )
  {
    LogAttr at = correspondence.getAttr();
    if (header.getValue( at ) == null)
    {
      obmissionHeaders.add( header );
    }
    else
    {
      boolean ok = false;
      if (at.getType().equals( Datatype.ALPHA ))
      {
        String w = (String) header.getValue( at );
        // The base value is used as given; a non-string base value never equals the header string.
        ok = w.equals( propVal );
      }
      else
      {
        BigDecimal dmax = correspondence.getAllowance();
        BigDecimal propNum = (BigDecimal) propVal;
        BigDecimal headerNum = (BigDecimal) header.getValue( at );
        // With allowance 0.5 and base 10, header 10.4 passes (difference 0.4) and 10.6 fails;
        // without an allowance, only compareTo equality passes, so 10 and 10.00 match.
        ok = (dmax == null && 0 == propNum.compareTo( headerNum ))
          ||
             (dmax != null && dmax.compareTo(
               headerNum.subtract( propNum ).abs()) >= 0);
      }
      if (!ok)
      {
        markInvalid( CrossValConflict.VALUE, header );
      }
    }
  }



  /**
   * Conflict kinds; each name doubles as the resource bundle key for its explanation.
   */
  private static final class CrossValConflict
    extends org.apache.commons.lang.enums.Enum
  {
    static final CrossValConflict VARIANCE = new CrossValConflict( "variance" );
    static final CrossValConflict OUTLAYER = new CrossValConflict( "outlayer" );
    static final CrossValConflict VALUE = new CrossValConflict( "value" );

    CrossValConflict( String name )
    {
      super( name );
    }
  }



  private static final class NumAttrValComparator
    implements Comparator
  {

    private LogAttr attr;
    
    NumAttrValComparator( LogAttr attr )
    {
      this.attr = attr;
    }

    /**
     * Orders headers by ascending numeric attribute value; both values must be non-null.
     */
    public int compare( Object o1, Object o2 )
    {
      InspHeader h1 = (InspHeader) o1;
      InspHeader h2 = (InspHeader) o2;
      BigDecimal v = (BigDecimal) h1.getValue( attr );
      BigDecimal w = (BigDecimal) h2.getValue( attr );
      return v.compareTo( w );
    }
  }



  /**
   * Read-only view over the maps of one validate call.
   */
  private static class CrossValResImpl
    implements HeaderCrossValResult
  {

    private Map errors;
    private Map inferredValues;
    private Set obmissionHeaders;

    CrossValResImpl( Map errors, Map inferredValues, Set obmissionHeaders )
    {
      this.errors = errors;
      this.inferredValues = inferredValues;
      this.obmissionHeaders = Collections.unmodifiableSet( obmissionHeaders );
    }

    public Set getInvalidHeaders()
    { return Collections.unmodifiableSet( errors.keySet() ); }

    public Set getObmissionHeaders()
    { return obmissionHeaders; }

    /**
     * Throws for any header without recorded conflicts, so callers should only ask about headers
     * in getInvalidHeaders.
     */
    public Set conflictsOf( InspHeader header )
    { 
      Set c = (Set) errors.get( header );
      if (c == null)
      {
        log.fatal( "conflictsOf: header not invalid" );
        throw new IllegalArgumentException( 
          "header not invalid" );
      }
      return Collections.unmodifiableSet( c );
    }

    public Set getInferredBaseProperties()
    { return Collections.unmodifiableSet( inferredValues.keySet() ); }

    /**
     * Throws when no value was inferred for the property; check getInferredBaseProperties first.
     */
    public Object inferredValueOf( SewerProperty prop )
    {
      Object v = inferredValues.get( prop );
      if (v == null)
      {
        log.fatal( "inferredValueOf: no inferred val for prop" );
        throw new IllegalArgumentException( 
          "no inferred val for prop" );
      }
      return v;
    }

  }

}
