/*
 * Computes derived attribute values for one inspection header by running the validation script's
 * derived-attribute expressions on it. Only non-null results are kept. The result records each
 * attribute at most once and treats a lookup of an underived attribute as an error.
 */
package com.cyteto.status.format.impl;

import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.format.AttrDerivResult;
import com.cyteto.status.format.impl.data.AttrDerivScript;
import com.cyteto.status.format.impl.data.AttrExprScript;
import com.cyteto.status.format.impl.data.FormatScript;
import com.cyteto.status.format.impl.data.ValidationScript;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Derive header attributes.
 */
class InspDerivator 
{

  private static final Log log = 
    LogFactory.getLog( InspDerivator.class );

  private FormatScript script;


  InspDerivator( FormatScript script )
  {
    this.script = script;
  }



  /**
   * A fresh result per call. If two derived-attr scripts name the same attribute and both yield
   * values, defineValue throws and no result is returned.
   */
  AttrDerivResult deriveAttr( InspHeader header )
  {
    AttrDerivResImpl r = new AttrDerivResImpl();

    ValidationScript vs = script.getValidationScript();
    for (Iterator i = vs.getDerivedAttrs().iterator(); i.hasNext();)
    {
      AttrDerivScript d = (AttrDerivScript) i.next();
      AttrExprScript e = d.getExpression();
      Object v = e.apply( header );
      // A null expression result leaves the attribute underived rather than storing null.
      if (v != null)
      {
        r.defineValue( d.getAttr(), v );
      }
    }

    return r;
  }


  private static class AttrDerivResImpl
    implements AttrDerivResult
  {

    private Map derivedValues = new HashMap(); // Attr -> Object
    private Set derivedAttrs;

    AttrDerivResImpl()
    {
      // Built once over the live key set, so it also shows attributes defined later.
      derivedAttrs = Collections.unmodifiableSet( derivedValues.keySet() );
    }

    void defineValue( LogAttr attr, Object value )
    {
      if (derivedValues.containsKey( attr ))
      {
        log.fatal( "AttrDerivResImpl.defineValue: already defined" );
        throw new RuntimeException( "already defined" );
      }
      derivedValues.put( attr, value );
    }

    public Set getDerivedAttrs()
    { return derivedAttrs; }

    /**
     * A null attr is rejected, and an attribute absent from getDerivedAttrs also throws, since
     * null values are never stored.
     */
    public Object derivedValue( LogAttr attr )
    {
      if (attr == null)
      {
        log.fatal( "AttrDerivResImpl.derivedValue: null attr" );
        throw new IllegalArgumentException( "null attr" );
      }
      Object v = derivedValues.get( attr );
      if (v == null)
      {
        log.fatal( "AttrDerivResImpl.derivedValue: " +
          attr.getId() + ": value not derived" );
        throw new IllegalArgumentException( "value not derived" );
      }
      return v;
    }

  }

}
