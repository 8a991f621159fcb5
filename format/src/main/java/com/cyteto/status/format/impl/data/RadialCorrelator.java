/*
 * Maps a line field value to an angle through a table whose keys are enumerator scripts and whose
 * values are angles. toAngle tests each enumerator against the value and returns the angle of the
 * first one that applies, or NaN with a warning when none does.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.scalar.ScalarValueSource;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Radial correlation function.
 */
public class RadialCorrelator implements ScalarValueSource {
  
  // Constants
  //----------
  
  private static final Log log = LogFactory.getLog( RadialCorrelator.class );
  
  
  // Members
  //--------
  
  private String          tag;      // Name
  private LogField        field;    // Line field
  /**
   * Keys must be EnumeratorScript and values Double, since toAngle casts both.
   */
  private Map             toAngle;  // Enumerator to angle
  
  
  // Life cycle
  //-----------
  
  RadialCorrelator( String   tag,
                    LogField field,
                    Map      toAngle ) {
    
    this.tag     = tag;
    this.field   = field;
    this.toAngle = toAngle;
    
  }
  
  
  // Interface
  //----------
  
  /**
   * Return line field.
   */
  public LogField getField() {
    
    return field;
    
  }
  
  
  public Class getSpace() {
    
    return RadialCorrelatorContext.class;
    
  }
  
  
  /**
   * Return name.
   */
  public String getTag() {
    
    return tag;
    
  }
  
  
  public double toAngle( Object lineVal ) {
    
    // Null is rejected outright and never offered to the enumerators.
    if ( lineVal == null ) {
      
      log.fatal( "toAngle: null arg" );
      throw new IllegalArgumentException( "null arg" );
      
    }
    
    double angle     = Double.NaN;
    Double angleObj  = null;
    
    Iterator iter    = toAngle.entrySet().iterator();
    
    // The loop stops at the first matching enumerator, so if several apply, the map's iteration
    // order decides which angle wins.
    while ( ( angleObj == null ) && iter.hasNext() ) {
      
      Map.Entry entry = (Map.Entry)iter.next();
      EnumeratorScript enumr = (EnumeratorScript)entry.getKey();
      
      if ( enumr.applies( lineVal ) ) {
        
        angleObj = (Double)entry.getValue();
        
      }
      
    }  // while
    
    // An unmatched value yields NaN, so callers must check the result because no exception is
    // thrown.
    if ( angleObj != null ) {
      
      angle = angleObj.doubleValue();
      
    }
    else {
      
      // The guard skips building the message when warnings are off.
      if ( log.isWarnEnabled() ) {
        
        log.warn( new StringBuffer()
                       .append( "toAngle: undefined field value: " )
                       .append( lineVal )
                       .toString() );
        
      }
      
    }
    
    return angle;
    
  }  // toAngle
  
}  // RadialCorrelator
