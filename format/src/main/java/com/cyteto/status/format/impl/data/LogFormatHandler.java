/*
 * Turns a format group of technical data into a log format, then maps key strings from that data
 * to the attributes and fields of the format. Call extract first. It looks up the group under the
 * key and checks its tag, and for an ISYBAU group it sets the extracted format and the two key
 * maps. resolveAttr and resolveField then read those maps, and they throw if no extract has
 * succeeded. Problems in the data go to the ReaderContext, while calls in the wrong order are
 * logged as fatal and thrown.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.techinfo.data.InfoGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extracts log formats from technical data.
 */
class LogFormatHandler {
  
  // Constants
  //----------
  
  private static final Log log = LogFactory.getLog( LogFormatHandler.class );
  
  
  // Static
  //-------
  
  private static final Map keyToIsybauField;
  /**
   * Both static maps are built once at class load from the single ISYBAU description and wrapped
   * unmodifiable, so every handler instance shares them.
   */
  private static final Map keyToIsybauAttr;
  
  
  static {
    
    // The h-1, h-3 and h-h keys go into the attribute map; the h-4 keys below go into the field
    // map.
    Map map = new HashMap();
    IsybauFormatDescription desc =
      LogFormatImplementation.getInstance()
                             .getIsybauDescription();
    map.put( "h-1-datum", desc.getH1Datum() );
    map.put( "h-3-bezeichnung", desc.getH3Bezeichnung() );
    map.put( "h-3-von-schacht", desc.getH3VonSchacht() );
    map.put( "h-3-nach-schacht", desc.getH3NachSchacht() );
    map.put( "h-3-profilart", desc.getH3Profilart() );
    map.put( "h-3-profilbreite", desc.getH3Profilbreite() );
    map.put( "h-3-profilhoehe", desc.getH3Profilhoehe() );
    map.put( "h-3-material", desc.getH3Material() );
    map.put( "h-3-innenschutz", desc.getH3Innenschutz() );
    map.put( "h-3-untersuchungsart", desc.getH3Untersuchungsart() );
    map.put( "h-3-untersuchungsrichtung", desc.getH3Untersuchungsrichtung() );
    map.put( "h-3-untersuchungslaenge", desc.getH3Untersuchungslaenge() );
    map.put( "h-h-profildurchmesser", desc.getHHProfildurchmesser() );
    keyToIsybauAttr = Collections.unmodifiableMap( map );
    
    map = new HashMap();
    map.put( "h-4-stationierung", desc.getH4Stationierung() );
    map.put( "h-4-kuerzel-7", desc.getH4Kuerzel7() );
    map.put( "h-4-kuerzel-4", desc.getH4Kuerzel4() );
    map.put( "h-4-hauptkode", desc.getH4Hauptkode() );
    map.put( "h-4-undichtigkeit", desc.getH4Undichtigkeit() );
    map.put( "h-4-lage-am-umfang", desc.getH4LageAmUmfang() );
    map.put( "h-4-streckenschaden", desc.getH4Streckenschaden() );
    map.put( "h-4-streckenschaden-nummer", desc.getH4StreckenschadenNummer() );
    map.put( "h-4-ii-freitext", desc.getH4IIFreitext() );
    map.put( "h-4-num-1", desc.getH4Num1() );
    map.put( "h-4-num-2", desc.getH4Num2() );
    keyToIsybauField = Collections.unmodifiableMap( map );
    
  }
  
  
  // Members
  //--------
  
  private ReaderContext context;
  /**
   * Null until an extract call finds an ISYBAU group; it is also the flag both resolve methods
   * check.
   */
  private LogFormat     extracted;
  /**
   * keyToField and keyToAttr are set only together with extracted, and they keep their last values
   * if a later extract fails.
   */
  private Map           keyToField;
  private Map           keyToAttr;
  
  
  // Life cycle
  //-----------
  
  LogFormatHandler( ReaderContext context ) {
    
    this.context = context;
    
  }
  
  
  // Interface
  //----------
  
  /**
   * Return extracted log format.
   */
  LogFormat getLogFormat() {
    
    return extracted;
    
  }  // getLogFormat
  
  
  /**
   * Extract log format from group.
   */
  void extract( InfoGroup group, String key ) {
    
    // Cleared first so that a failed or unsupported extract leaves no format from an earlier call.
    extracted = null;
    
    InfoGroup fGroup =
      context.extractGroup( group,
                            key );
    
    // The key is pushed before the checks so that errors reported below belong to it, and it is
    // popped at the end on every normal path.
    context.pushKey( key );
    
    // A missing group or a wrong tag ends extraction without setting a format, and a non-ISYBAU
    // group is reported as an error.
    if ( fGroup != null &&
         context.checkTag( fGroup,
                           "logic-format-tag" ) ){
      
      boolean isIsybau =
        fGroup.getMembers().containsKey( "isybau-log-format-tag" );
      
      if ( !isIsybau ) {
        
        context.error( "currently only ISYBAU format is supported" );
        
      }
      else {
        
        IsybauFormatDescription desc =
         LogFormatImplementation.getInstance()
                                .getIsybauDescription();
        extracted  = desc.getIsybauFormat();
        keyToField = keyToIsybauField;
        keyToAttr  = keyToIsybauAttr;
        
      }
      
    }
    
    context.popKey();
    
  }   // extract
  
  
  LogAttr resolveAttr( String attrKey ) {
    
    // Calling this before a successful extract is a programming error, so it throws instead of
    // reporting through the context.
    if ( extracted == null ) {
      
      log.fatal( "resolveAttr: no format extracted" );
      throw new IllegalStateException( "no format extracted" );
      
    }
    
    LogAttr attr = (LogAttr)keyToAttr.get( attrKey );
    // An unknown key is reported to the context and null is returned, so callers must handle a
    // null attribute; for example "h-4-num-1" is a field key and gives null here.
    if ( attr == null ) {
      
      context.error(
        new StringBuffer()
             .append( "illegal attr key: " )
             .append( attrKey )
             .toString() );
      
    }
    
    return attr;
    
  }  // resolveAttr
  
  
  LogField resolveField( String fieldKey ) {
    
    if ( extracted == null ) {
      
      log.fatal( "resolveField: no format extracted" );
      throw new IllegalStateException( "no format extracted" );
      
    }
    
    LogField field = (LogField)keyToField.get( fieldKey );
    if ( field == null ) {
      
      context.error(
        new StringBuffer()
             .append( "illegal field key: " )
             .append( fieldKey )
             .toString() );
      
    }
    
    return field;
    
  }  // resolveField
  
}  // LogFormatHandler
