/*
 * Sewer fixture record that adds typed fields on top of FixtureData, such as the plausibility
 * error count, length, both depths, drain count and incline. It also gives generic, typed access
 * to the raw string parameters inherited from FixtureData. getValue resolves a SewerProperty
 * through two static, unmodifiable maps built once when the class loads. The first map gives the
 * parameter key, which is the property's own name, and the second gives a DataConverter chosen
 * from the property's IsybauFortranFormatMap format. The raw string stored under that key is then
 * handed to the converter. BEDEUTUNG is left out of both maps, so asking for it fails.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.common.FortranFormat;
import com.cyteto.status.data.base.FixtureId;
import com.cyteto.status.data.base.SewerId;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.project.data.Sewer;
import com.cyteto.status.project.util.IsybauFortranFormatMap;
import com.cyteto.status.project.util.IsybauFortranFormatMapImpl;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SewerData extends FixtureData implements Sewer {
   
   private final static Log         _log = 
         LogFactory.getLog(SewerData.class);
   
   public Integer getPlausErrorCount() {
      return plausErrorCount;
      }
   
   public void setPlausErrorCount (Integer c) {
      plausErrorCount = c;
      }
    
   public BigDecimal getLength() {
      return length;
      }
   
   public void setLength (BigDecimal l) {
      length = l;
      }
   
   public BigDecimal getTiefeVonSchacht() {
      return tiefeVonSchacht;
      }
   
   public void setTiefeVonSchacht (BigDecimal d) {
      tiefeVonSchacht = d;
      }
   
   public BigDecimal getTiefeNachSchacht() {
      return tiefeNachSchacht;
      }
   
   public void setTiefeNachSchacht (BigDecimal d) {
      tiefeNachSchacht = d;
      }
   
   public Integer getDrainCount() {
      return drainCount;
      }
   
   public void setDrainCount (Integer c) {
      drainCount = c;
      }
   
   public BigDecimal getIncline() {
      return incline;
      }
   
   public void setIncline (BigDecimal s) {
      incline = s;
      }
      
   /**
    * The fixture id and the sewer id are the same value, derived from the name on each call rather
    * than stored.
    */
   public FixtureId getFixtureId()
   {
      return getSewerId();
      }
   
   public SewerId getSewerId()
   {
      // The name is trimmed before wrapping, so surrounding blanks in the stored name do not
      // become part of the id.
      return new SewerId (getName().trim());
      }
   
   public Object getValue(SewerProperty prop)
   {
      if (prop == null) {
         _log.fatal ("getValue: null prop");
         throw new IllegalArgumentException ("null prop");
         }
      // Both lookups must succeed. BEDEUTUNG, or any property added to the enum after the maps
      // were built, misses here and raises a RuntimeException.
      String                  k = (String)_sewerPropToKey.get(prop);
      DataConverter           c = (DataConverter)_sewerPropToType.get(prop);
      if (k == null || c == null) {
         _log.fatal ("getValue: unrecognized property: " + prop.getName());
         throw new RuntimeException ("unrecognized property");
         }
      // When no parameter exists under the key, raw is null and is passed to the converter
      // unchanged.
      String                  raw = (String)getParameters().get(k);
      return c.fromRaw (raw);
      }
   
   private static Map _sewerPropToKey;       // stores map from SewerProperty
                                             //  to string key
   private static Map _sewerPropToType;      // stores map from SewerProperty
                                             //  to DataConverter object
   
   static {
      // Loops over every enum value except BEDEUTUNG, keying each property to its name; the same
      // loop shape builds the converter map below.
      Map                  m = new HashMap();
      Iterator             i = SewerProperty.getEnumList().iterator();
      while (i.hasNext()) {
         SewerProperty     p = (SewerProperty)i.next();
         if (p.equals (SewerProperty.BEDEUTUNG))
            continue;
         m.put (p,p.getName());
         }
      _sewerPropToKey = Collections.unmodifiableMap (m);
      m = new HashMap();
      IsybauFortranFormatMap
                           fm = IsybauFortranFormatMapImpl.getInstance();
      i = SewerProperty.getEnumList().iterator();
      while (i.hasNext()) {
         SewerProperty     p = (SewerProperty)i.next();
         if (p.equals (SewerProperty.BEDEUTUNG))
            continue;
         // The converter depends only on the format's designator. ALPHA uses just the length,
         // INTEGER passes -1 as precision, and FIXED passes the format's own precision, so a FIXED
         // format of length 8 and precision 2 gives IsybauFixedConverter(8, 2).
         FortranFormat              f = fm.getFormat (p);
         DataConverter              c;
         switch (f.getDesignator()) {
            case FortranFormat.ALPHA:     // alphanumeric
               c = new IsybauAlphaConverter (f.getLength());
               break;
            case FortranFormat.INTEGER:     // integer, no precision
               c = new IsybauFixedConverter (f.getLength(), -1);
               break;
            case FortranFormat.FIXED:     // fixed point with precision
               c = new IsybauFixedConverter (f.getLength(), f.getPrecision());
               break;
            default:
               // Throwing inside a static initializer makes class initialization fail, so one
               // property with an unknown format makes SewerData unusable.
               _log.fatal("<clinit>: unknown format for: "+p.getName());
               throw new RuntimeException ("unknown format");
            }
         m.put (p,c);
         }
      _sewerPropToType = Collections.unmodifiableMap (m);
      }
      
   private Integer               plausErrorCount;
   private BigDecimal            length;
   private BigDecimal            tiefeVonSchacht;
   private BigDecimal            tiefeNachSchacht;
   private Integer               drainCount;
   private BigDecimal            incline;

    static final String QUERY_SEWERS_FOR_AREA = "sewersForArea";


    }
