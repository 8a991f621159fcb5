/*
 * Turns a tree of InfoGroup nodes into a ValidationScript. Its parts are derived attributes,
 * formal and logic rules, attribute correspondences, and line predicates that mark damage. Each
 * extractor reads one named subgroup through the shared ReaderContext, which reports errors and
 * keeps a key stack. Every extractor pushes its key after looking up the subgroup and pops it
 * before returning. Numbered collections use integer-string member keys and come back as lists in
 * ascending numeric order. Failures are reported through context.error and passed upward as null,
 * and a null in any required part leaves the whole script null.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.FieldGroupExplanation;
import com.cyteto.techinfo.data.IncludedPredicate;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.data.InfoGroupProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

class ValidationScriptExtractor {

  /**
   * Shared reader state: group lookup, error reporting and the key stack that the pushKey and
   * popKey pairs in every method keep balanced.
   */
  private ReaderContext    context;
  /**
   * Set only by extract and then read by every extractLogAttr and extractLogField call below, so
   * the private methods depend on extract having run first on this instance.
   */
  private LogFormatHandler handler;


  ValidationScriptExtractor( ReaderContext ctx ){
    context = ctx;
  }


  /**
   * Returns a script only when the group exists, carries "validation-tag", and every required part
   * extracted without a null. Otherwise it returns null, and the reasons have already gone to
   * context.error. The handler argument is stored first because the nested extractors read it from
   * the field.
   */
  ValidationScript extract( InfoGroup group, String key, LogFormatHandler h )
  {
    handler = h;

    ValidationScript v = null;
    InfoGroup        g = context.extractGroup( group, key );

    // The group is looked up under the caller's key stack before this key is pushed, and the
    // matching popKey runs on every path before the return.
    context.pushKey( key );
    if( g != null && context.checkTag( g, "validation-tag" ) ){
      // Every part is read before any null check, so one failed part does not stop the others from
      // being read and reporting their own errors in the same pass.
      List da = extractAttrDerivs( g, "derived-attrs" );
      List fhr = extractFormalHeaderRules( g, "formal-header-rules" );
      List fr = extractFormalRules( g, "formal-rules" );
      List lhr = extractLogicHeaderRules( g, "logic-header-rules" );
      List llr = extractLogicLineRules( g, "logic-line-rules" );
      List ac  = extractAttrCorrs( g, "attr-correspondences" );
      LinePredicate sd = extractLinePredicate( g, "start-of-damage" );
      LinePredicate ed = extractLinePredicate( g, "end-of-damage" );
      LinePredicate wd = extractLinePredicate( g, "sewer-damage" );
      LinePredicate pd = extractLinePredicate( g, "pipe-damage" );
      LogField      f = context.extractLogField( handler, g, "ext-damage-id" );
      // The sewer-damage and pipe-damage predicates and the damage id field are not in this check,
      // so they may be null in a script that is otherwise complete.
      if( ( da  != null ) &&
          ( fhr != null ) && ( fr != null ) &&
          ( lhr != null ) && ( llr != null ) &&
          ( ac != null ) &&
          ( sd != null ) && ( ed != null ) ){
        v = new ValidationScript();
        v.setDerivedAttrs( da );
        v.setFormalHeaderRules( fhr );
        v.setFormalRules( fr );
        v.setLogicHeaderRules( lhr );
        v.setLogicLineRules( llr );
        v.setAttrCorrespondences( ac );
        v.setStartOfDamagePredicate( sd );
        v.setEndOfDamagePredicate( ed );
        v.setSewerDamagePredicate( wd );
        v.setPipeDamagePredicate( pd );
        v.setDamageIdField( f );
      }
    }
    context.popKey();
    return v;
  }


  /**
   * Builds a coalescence expression from the numbered attributes under "source", all of which must
   * have the expected type. Any bad member makes the result null. This method pushes no key of its
   * own, so its errors are reported under the caller's "value" key.
   */
  private AttrCoalescenceExprScript completeAttrCoalescenceExpr( InfoGroup g,
                                                                 Datatype  type )
  {
    AttrCoalescenceExprScript e = null;
    InfoGroup                 h;

    h = context.extractGroup( g, "source" );
    if( h != null ){
      SortedMap els = null;
      Iterator  i;

      // With a null type the map is never created, so the result is always null and no type errors
      // are reported. This is the case when the derived attribute itself could not be read.
      if( type != null )
        els = new TreeMap();

      i = h.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String  k = (String) i.next();
        try{
          // The attribute is read before the key is parsed, so a member with a non-integer key
          // still has its attribute extracted and checked before the NumberFormatException rejects
          // it.
          LogAttr a = context.extractLogAttr( handler, h, k );
          Integer n = new Integer( k );
          if( ( a != null ) && ( type != null ) && ( !a.getType().equals( type ) ) ){
            context.error( k + ": illegal type" );
            // Once the map is set to null it stays null for the rest of the loop, but later
            // members are still examined so their errors are reported too.
            els = null;
          }
          if( a == null )
            els = null;
          if( els != null )
            els.put( n, a );
        } catch( NumberFormatException ex ){
          context.error( "not an integer key: " + k );
          els = null;
        }
      }

      // The TreeMap orders attributes by numeric key, so members "10" and "2" come out as 2, then
      // 10. Keys such as "1" and "01" both parse to 1, and the later put replaces the earlier
      // entry.
      if( els != null )
        e = new AttrCoalescenceExprScript(
              type,
              new ArrayList( els.values() ) );
    }
    return e;
  }


  /**
   * Reads the expression group under key and passes the expected type down. Coalescence is the
   * only expression kind handled here, and any other kind is reported and yields null.
   */
  private AttrExprScript extractAttrExpr( InfoGroup group, String key,
                                          Datatype type )
  {
    AttrExprScript e = null;
    InfoGroup      g = context.extractGroup( group, key );

    context.pushKey( key );
    if( g != null && context.checkTag( g, "attr-expr-tag" ) ){
      Map m = g.getMembers();

      // The kind is chosen by the presence of a marker member in the group, not by its value.
      if( m.containsKey( "attr-coalesc-expr-tag" ) )
        e = completeAttrCoalescenceExpr( g, type );
      else
        context.error( "undefined attribute expression type" );
    }
    context.popKey();
    return e;
  }


  /**
   * A fresh EnumHandler reads the "enum" member, and the constraint exists only if an enumeration
   * was produced.
   */
  private EnumConstraint completeEnumConstraint( InfoGroup g ){
    EnumConstraint       c = null;
    EnumHandler          h = new EnumHandler( context );
    EnumerationScript    e;

    h.extract( g, "enum" );
    e = h.getEnumeration();
    if( e != null )
      c = new EnumConstraint( e );
    return c;
  }


  private EnumValueConstraint completeEnumValueConstraint( InfoGroup g ){
    EnumValueConstraint c = null;
    EnumHandler         h = new EnumHandler( context );
    EnumeratorScript    n;

    // The handler is filled from "enum" before it is passed to extractEnumerator for "value", so
    // the enumerator is looked up against that handler's contents.
    h.extract( g, "enum" );
    n = context.extractEnumerator( h, g, "value" );
    if( n != null )
      c = new EnumValueConstraint( n );
    return c;
  }


  /**
   * Used for groups tagged "range-constraint-tag": the range is expressed as an included predicate
   * read from "predicate".
   */
  private PredicateConstraint completePredicateConstraint( InfoGroup g ){
    PredicateConstraint c = null;
    IncludedPredicate   p;

    p = context.extractIncluded( g, "predicate" );
    if( p != null )
      c = new PredicateConstraint( p );
    return c;
  }


  /**
   * Picks the constraint kind from whichever marker member the group contains. The type is the
   * type of the attribute or field being tested, and the null, not-null and true kinds need it.
   */
  private Constraint extractConstraint( InfoGroup group, String key,
                                        Datatype type )
  {
    Constraint c = null;
    InfoGroup  g = context.extractGroup( group, key );

    context.pushKey( key );
    if( g != null && context.checkTag( g, "constraint-tag" ) ){
      Map m = g.getMembers();
      // Markers are tested in this fixed order and the first one found wins. A group holding both
      // "enum-constraint-tag" and "range-constraint-tag" therefore becomes an enum constraint.
      if( m.containsKey( "enum-constraint-tag" ) )
        c = completeEnumConstraint( g );
      else if( m.containsKey( "range-constraint-tag" ) )
        c = completePredicateConstraint( g );
      else if( m.containsKey( "null-constraint-tag" ) ){
        // With a null type the constraint stays null without an error here; the missing attribute
        // or field has already been reported by its own extraction.
        if( type != null )
          c = new NullConstraint( type );
      }
      else if( m.containsKey( "not-null-constraint-tag" ) ){
        if( type != null )
          c = new NotNullConstraint( type );
      }
      else if( m.containsKey( "enum-value-constraint-tag" ) )
        c = completeEnumValueConstraint( g );
      else if( m.containsKey( "true-constraint-tag" ) ){
        if( type != null )
          c = new TrueConstraint( type );
      }
      else if( m.containsKey( "date-constraint" ) )
        c = new DateFormatConstraint();
      else
        context.error( "missing constraint tag" );
    }
    context.popKey();
    return c;
  }


  /**
   * Pairs a derivable attribute with the expression that computes it, passing the attribute's type
   * so the expression can check its sources against it.
   */
  private AttrDerivScript extractAttrDeriv( InfoGroup group, String key ){
    AttrDerivScript s = null;
    InfoGroup        g = context.extractGroup( group, key );

    context.pushKey( key );
    if( g != null && context.checkTag( g, "attr-deriv-tag" ) ){
      boolean        ok = true;
      LogAttr        a;
      Datatype       t;
      AttrExprScript e;

      a = context.extractLogAttr( handler, g, "attr" );
      t = ( a == null) ? null : a.getType();
      // Runs even when the attribute failed, with a null type, so errors inside the expression
      // group are still reported and the expression comes back null.
      e = extractAttrExpr( g, "value", t );
      // An attribute that is not marked derived is rejected even when its expression is valid.
      if( a != null && !a.isDerived() ){
        context.error( a.getId() + ": attribute not derivable" );
        ok = false;
      }
      if( ok && a != null && e != null )
        s = new AttrDerivScriptImpl( a, e );
    }
    context.popKey();
    return s;
  }


  /**
   * Pairs a header attribute with a constraint built for that attribute's type. The "optional"
   * flag comes only from whether that member is present; its value is never read.
   */
  private HeaderPredicate extractHeaderPredicate( InfoGroup group, String key ){
    HeaderPredicate  p = null;
    InfoGroup        g = context.extractGroup( group, key );

    context.pushKey( key );
    if( g != null && context.checkTag( g, "header-predicate-tag" ) ){
      LogAttr          a;
      Datatype         t;
      Constraint       c;
      boolean          opt;

      a = context.extractLogAttr( handler, g, "attr" );
      t = (a == null) ? null : a.getType();
      c = extractConstraint( g, "test", t );
      opt = g.getMembers().containsKey( "optional" );
      if( a != null && c != null ){
        // The compatibility check is skipped when the constraint reports no type. If the types
        // differ, an error is reported and no predicate is built.
        if( c.getType() != null && c.getType() != null && !a.getType().equals( c.getType() ) )
          context.error( "constraint not applicble to attribute type" );
        else
          p = new HeaderPredicate( a, c, opt );
      }
    }
    context.popKey();
    return p;
  }


  /**
   * Pairs a line field with a constraint, the optional and required flags, and an optional
   * explanation. Used both for numbered predicate lists and for the single damage predicates in
   * extract.
   */
  private LinePredicate extractLinePredicate( InfoGroup group, String key ){
    LinePredicate p = null;
    InfoGroup     g = context.extractGroup( group, key );

    context.pushKey( key );
    if( g != null && context.checkTag( g, "line-predicate-tag" ) ){
      LogField   f;
      Datatype   type;
      Constraint t;
      boolean    opt, req;
      String     exp;

      f = context.extractLogField( handler, g, "field" );
      type = (f == null) ? null : f.getType();
      t = extractConstraint( g, "test", type );
      opt = g.getMembers().containsKey( "optional" );
      // Like "optional", "required" is set only by the presence of the member.
      req = g.getMembers().containsKey( "required" );
      exp = context.extractOptExpl( g, "explanation", "text" );
      if( f != null && t != null ){
        // The constraint is checked against the field's type unless it reports none. On a mismatch
        // the error is reported and the result is null.
        if( t.getType() != null && !f.getType().equals( t.getType() ) )
          context.error( "predicate not applicaple to field type" );
        else
          p = new LinePredicate( f, t, opt, req, exp );
      }
    }
    context.popKey();
    return p;
  }


  /**
   * Compares every pair of derivations and rejects the set if any attribute is derived twice. The
   * result is true only when all attributes are distinct, compared with equals.
   */
  private boolean crossCheckAttrDerivs( SortedMap attrDerivs ){
    boolean      val  = true;

    Integer[] inds = new Integer[attrDerivs.size()];
    // The TreeMap's keys come out ascending, so each duplicate is reported against the
    // lowest-numbered earlier definition.
    new ArrayList( attrDerivs.keySet() ).toArray( inds );
    for( int i = 0; i < inds.length; i++ ){
      if( inds[i] != null ){
        AttrDerivScript d1 = (AttrDerivScript) attrDerivs.get( inds[i] );
        for( int j = i + 1; j < inds.length; j++ ){
          if( inds[j] != null ){
            AttrDerivScript d2 = (AttrDerivScript) attrDerivs.get( inds[j] );
            if( d1.getAttr().equals( d2.getAttr() ) ){
              val = false;
              context.error( inds[j] + ": attribute already defined" );
              context.error( inds[i] + ": previously defined here" );
              // Clearing the later index keeps it from being compared again. With keys 1, 3 and 5
              // all deriving the same attribute, the pairs reported are 3 against 1 and 5 against
              // 1, and the pair 5 against 3 is never reported.
              inds[j] = null;
            }
          }
        }
      }
    }
    return val;
  }


  /**
   * Unlike the other numbered lists, this keeps collecting valid derivations after a failure so
   * the duplicate check can still run over them. Only the final list is dropped on any error.
   */
  private List extractAttrDerivs( InfoGroup group, String key ){
    List     c = null;
    InfoGroup        g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap        els = new TreeMap();
      boolean          val = true;
      Iterator         i;

      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          AttrDerivScript d = extractAttrDeriv( g, k );
          Integer         n = new Integer( k );
          // The flag goes false on the first null derivation and stays false.
          val = val && ( d != null );
          if( d != null )
            els.put( n, d );
        } catch( NumberFormatException e ){
          context.error( "not an integer key: " + k );
          val = false;
        }
      }

      // The cross-check is written first so it always runs. Placed after val, short-circuit
      // evaluation would skip the duplicate errors whenever an earlier member had already failed.
      val = crossCheckAttrDerivs( els ) && val;
      // An existing but empty group gives an empty list, not null, so it counts as present in
      // extract's check.
      if( val ){
        c = new ArrayList();
        c.addAll( els.values() );
      }
    }
    context.popKey();
    return c;
  }


  /**
   * Reads numbered formal header rules into a list ordered by their integer keys. A missing group
   * gives null, an empty group gives an empty list, and any failing member gives null after all
   * members have been examined.
   */
  private List extractFormalHeaderRules( InfoGroup group, String key ){
    List       rules = null;
    InfoGroup  g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap        els = new TreeMap();
      Iterator         i;

      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          // The rule is extracted before its key is parsed, so a non-integer key still has its
          // rule read and its errors reported.
          FormalHeaderRuleScript r = extractFormalHeaderRule( g, k );
          Integer n = new Integer( k );
          if( r == null )
            els = null;
          if( els != null )
            els.put( n, r );
        } catch( NumberFormatException e ){
          context.error( "not an interger key: " + k );
          els = null;
        }
      }
      // Numeric order from the TreeMap: keys "1", "2" and "12" give rules 1, 2, 12, not the string
      // order 1, 12, 2.
      if( els != null ){
        rules = new ArrayList();
        rules.addAll( els.values() );
      }
    }
    context.popKey();
    return rules;
  }


  /**
   * Same numbered-list pattern for header predicates, used for the condition and sequent lists of
   * header and line rules.
   */
  private List extractHeaderPredicates( InfoGroup group, String key ){
    List    c   = null;
    InfoGroup  g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap   els = new TreeMap();
      Iterator    i;

      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          HeaderPredicate p;
          Integer         n;

          p = extractHeaderPredicate( g, k );
          n = new Integer( k );
          if( p == null )
            els = null;
          if( els != null )
            els.put( n, p );
        } catch( NumberFormatException e ){
          context.error( "not an integer key: " + k );
          els = null;
        }
      }
      if( els != null ){
        c = new ArrayList();
        c.addAll( els.values() );
      }
    }
    context.popKey();
    return c;
  }


  /**
   * Same numbered-list pattern for line predicates, used for the conditions of logic line and
   * formal rules.
   */
  private List extractLinePredicates( InfoGroup group, String key ){
    List       preds = null;
    InfoGroup  g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap   els = new TreeMap();
      Iterator    i;

      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          LinePredicate  p;
          Integer        n;

          p = extractLinePredicate( g, k );
          n = new Integer( k );
          if( p == null )
            els = null;
          if( els != null )
            els.put( n, p );
        } catch( NumberFormatException e ){
          context.error( "not an integer key: " + k );
          els = null;
        }
      }
      if( els != null ){
        preds = new ArrayList();
        preds.addAll( els.values() );
      }
    }
    context.popKey();
    return preds;
  }


  /**
   * A formal header rule is a list of header-predicate conditions plus a single sequent predicate.
   * The "required" flag is taken from the member's presence.
   */
  private FormalHeaderRuleScript extractFormalHeaderRule( InfoGroup group,
                                                     String key )
  {
    FormalHeaderRuleScript r = null;
    InfoGroup               g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null && context.checkTag( g, "formal-header-rule-tag" ) ){
      List                c;
      HeaderPredicate     s;
      boolean             req;
      InfoGroupProperty    p;
      String              t;

      c = extractHeaderPredicates( g, "conditions" );
      s = extractHeaderPredicate( g, "sequent" );
      req = g.getMembers().containsKey( "required" );
      // The description comes from this rule's entry in the parent group, not from the rule group
      // itself.
      p = (InfoGroupProperty) group.getMembers().get( key );
      t = p.getDescription( null );
      // A null description is accepted here, unlike in the logic rules below, which reject it.
      if( c != null && s != null )
        r = new FormalHeaderRuleScript( c, s, req, t );
    }
    context.popKey();
    return r;
  }


  /**
   * A logic header rule is a list of header-predicate conditions and a list of header-predicate
   * sequents. It needs a description, read from the rule's entry in the parent group.
   */
  private LogicHeaderRuleScript
    extractLogicHeaderRule( InfoGroup group, String key )
  {
    LogicHeaderRuleScript r = null;
    InfoGroup              g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null && context.checkTag( g, "logic-header-rule-tag" ) ){
      List                 c, s;
      InfoGroupProperty     p;
      String               t;

      c = extractHeaderPredicates( g, "conditions" );
      s = extractHeaderPredicates( g, "sequents" );
      p = (InfoGroupProperty) group.getMembers().get( key );
      t = p.getDescription( null );
      // The missing description is reported, but the check below still uses every part, so the
      // error does not hide any already reported for conditions or sequents.
      if( t == null )
        context.error( "missing description/source" );
      if( c != null && s != null && t != null )
        r = new LogicHeaderRuleScript( c, s, t );
    }
    context.popKey();
    return r;
  }


  /**
   * Same shape as a logic header rule, except the conditions are line predicates; the sequents are
   * still header predicates.
   */
  private LogicLineRuleScript
    extractLogicLineRule( InfoGroup group, String key )
  {
    LogicLineRuleScript r = null;
    InfoGroup            g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null && context.checkTag( g, "logic-line-rule-tag" ) ){
      List                 c, s;
      InfoGroupProperty     p;
      String               t;

      c = extractLinePredicates( g, "conditions" );
      s = extractHeaderPredicates( g, "sequents" );
      p = (InfoGroupProperty) group.getMembers().get( key );
      t = p.getDescription( null );
      if( t == null )
        context.error( "missing description/longtext" );
      if( c != null && s != null && t != null )
        r = new LogicLineRuleScript( c, s, t );
    }
    context.popKey();
    return r;
  }


  /**
   * Links a log attribute to a sewer property with a numeric allowance. Alphanumeric attributes
   * must have no allowance, and other types get one.
   */
  private AttrCorrespondence
    extractAttrCorr( InfoGroup group, String key )
  {
    AttrCorrespondence corr = null;
    InfoGroup          g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null && context.checkTag( g, "attr-corr-tag" ) ){
      LogAttr           a;
      SewerProperty     p;
      BigDecimal        d = null;

      a = context.extractLogAttr( handler, g, "attr" );
      p = context.extractSewerProperty( g, "base-prop" );
      // The allowance is read only if the member exists, so d stays null when it is absent.
      if( g.getMembers().containsKey( "allowance" ) )
        d = context.extractBigDecimal( g, "allowance" );
      if( a != null ){
        // For a non-alphanumeric attribute with no allowance member, d becomes 0. An alphanumeric
        // attribute without an allowance keeps d null, and one with an allowance is rejected
        // below.
        if( !a.getType().equals( Datatype.ALPHA ) ){
          if( d == null )
            d = BigDecimal.valueOf( 0 );
        }else if( d != null ){
          context.error( "allowance: not accepted for alphanumeric attribute" );
          // Clearing the attribute is what stops the correspondence from being built after this
          // error.
          a = null;
        }
      }
      if( a != null && p != null )
        corr = new AttrCorrImpl( a, p, d );
    }
    context.popKey();
    return corr;
  }


  /**
   * Maps each member's log field to the affix stored as that member's description. Any member with
   * a missing field or affix nulls the whole map, but every member is still examined.
   */
  private SortedMap extractFieldGroupMembers( InfoGroup g ){
    // A TreeMap without a comparator sorts its LogField keys by natural ordering, so the fields
    // put here must be mutually comparable. Two members that resolve to an equal field keep only
    // the later affix.
    SortedMap       fields = new TreeMap();
    Iterator  i = g.getMembers().keySet().iterator();

    while( i.hasNext() ){
      String k = (String) i.next();
      LogField f = context.extractLogField( handler, g, k );
      InfoGroupProperty p = (InfoGroupProperty) g.getMembers().get( k );
      String affix = p.getDescription( null );

      if( affix == null )
        context.error( k + ": missing field affix" );

      if( f == null || affix == null )
        fields = null;

      if( fields != null )
        fields.put( f, affix );
    }
    return fields;
  }


  /**
   * Builds one explanation from a field group: the text is the group's description in the parent,
   * and the fields come from its members. A missing text or a bad member gives null.
   */
  private FieldGroupExplanation extractFieldGroup( InfoGroup g, String key ){
    FieldGroupExplanation e = null;
    InfoGroup    t;

    t = context.extractGroup( g, key );
    context.pushKey( key );
    if( t != null ){
      // The explanation text sits on the parent's property for this key, so it is read from g
      // rather than from the subgroup t.
      InfoGroupProperty p = (InfoGroupProperty) g.getMembers().get( key );
      String expl = p.getDescription( null );
      if( expl == null )
        context.error( "missing field group description" );
      SortedMap fields = extractFieldGroupMembers( t );
      if( expl != null && fields != null )
        e = new FieldGroupExplanation( expl, fields );
    }
    context.popKey();
    return e;
  }


  /**
   * Field groups are optional. An absent key gives an empty list, and a key that is present but
   * fails gives null.
   */
  private List extractFieldGroups( InfoGroup g, String key ){
    // Collections.EMPTY_LIST cannot be modified; it is returned only when the key is absent.
    List l = Collections.EMPTY_LIST;

    if( g.getMembers().containsKey( key ) ){
      InfoGroup t;
      t = context.extractGroup( g, key );
      context.pushKey( key );

      // If the member exists but is not a readable group, the map starts as null and the iterator
      // is empty, so the result is null rather than an empty list.
      SortedMap m = ( t == null ) ? null : new TreeMap();
      Iterator i = ( t == null ) ? Collections.EMPTY_SET.iterator()
                                 : t.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          FieldGroupExplanation f = extractFieldGroup( t, k );
          Integer n = new Integer( k );
          if( f == null )
            m = null;
          if( m != null )
            m.put( n, f );
        } catch( NumberFormatException e ){
          context.error( "not an integer key: " + k );
          m = null;
        }
      }
      // The key is pushed only inside this branch, so the popKey below belongs to the same branch
      // to keep the stack balanced.
      if( m != null ){
        l = new ArrayList();
        l.addAll( m.values() );
      }else
        l = null;

      context.popKey();
    }
    return l;
  }


  /**
   * Turns the four optional length flags into one LengthMark. No flags gives COMMON, one flag
   * gives its mark, and more than one is an error that returns null.
   */
  private LengthMark extractLengthMark( InfoGroup g ){
    LengthMark m = null;

    String[]   names = new String[] {
      "start-of-sewer-flag",
      "end-of-sewer-flag",
      "start-of-pipe-flag",
      "end-of-pipe-flag"
    };

    // This array must stay in the same order as names, because a flag at index i selects marks[i].
    LengthMark[]   marks = new LengthMark[] {
      LengthMark.START_OF_SEWER,
      LengthMark.END_OF_SEWER,
      LengthMark.START_OF_PIPE,
      LengthMark.END_OF_PIPE
    };

    boolean[] flags = new boolean[names.length];
    for( int i = 0; i < flags.length; i++ )
      flags[i] = g.getMembers().containsKey( names[i] );

    // m1 ends up as the last set flag, m2 as the first; they differ if more than one is set
    LengthMark m1 = LengthMark.COMMON;
    LengthMark m2 = LengthMark.COMMON;
    for( int i = 0; i < flags.length; i++ ){
      int j = flags.length - i - 1;
      if( flags[i] )
        m1 = marks[i];
      if( flags[j] )
        m2 = marks[j];
    }
    // With only "end-of-pipe-flag" set, both m1 and m2 are END_OF_PIPE and it is returned. With
    // both the start-of-sewer and end-of-pipe flags set, m1 is END_OF_PIPE and m2 is
    // START_OF_SEWER, so the error is reported.
    if( m1 != m2 )
      context.error( "multiple length flags set" );
    else
      m = m1;
    return m;
  }


  /**
   * A formal rule combines the control and drain flags, a length mark, line-predicate conditions
   * and optional field groups. A null from the length mark, the conditions or the field groups
   * leaves the rule null.
   */
  private FormalRuleScript extractFormalRule( InfoGroup group, String key ){
    FormalRuleScript f = null;
    InfoGroup        g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null && context.checkTag( g, "formal-rule-tag" ) ){
      List     c, s, e;
      boolean  ctrl, drn;
      LengthMark lm;

      ctrl = g.getMembers().containsKey( "control-flag" );
      drn = g.getMembers().containsKey( "drain-flag" );
      // A null length mark, caused by conflicting flags, fails the rule even when its conditions
      // are valid.
      lm = extractLengthMark( g );

      c = extractLinePredicates( g, "conditions" );
      // Formal rules are always built with an empty sequent list; the group supplies only
      // conditions.
      s = Collections.EMPTY_LIST;
      // An absent "field-groups" member gives an empty list and passes the null check. Only a
      // present but invalid one fails the rule.
      e = extractFieldGroups( g, "field-groups" );

      if( c != null && s != null && e != null && lm != null ){
        f = new FormalRuleScript( ctrl, drn, lm, c, s );
        f.setFieldGroups( e );
      }
    }
    context.popKey();
    return f;
  }


  /**
   * Same numbered-list pattern for formal rules: ordered by integer key, and null if the group is
   * missing or any member fails.
   */
  private List extractFormalRules( InfoGroup group, String key ){
    List       rules = null;
    InfoGroup        g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap        els = new TreeMap();
      Iterator         i;

      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          FormalRuleScript f = extractFormalRule( g, k );
          Integer n = new Integer( k );
          if( f == null )
            els = null;
          if( els != null )
            els.put( n, f );
        } catch( NumberFormatException e ){
          context.error( "not an integer key: " + k );
          els = null;
        }
      }
      if( els != null ){
        rules = new ArrayList();
        rules.addAll( els.values() );
      }
    }
    context.popKey();
    return rules;
  }


  /**
   * Same numbered-list pattern for logic header rules, each of which must carry a description.
   */
  private List extractLogicHeaderRules( InfoGroup group, String key ){
    List       rules = null;
    InfoGroup        g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap        els = new TreeMap();
      Iterator         i;

      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          LogicHeaderRuleScript r = extractLogicHeaderRule( g, k );
          Integer n = new Integer( k );
          if( r == null )
            els = null;
          if( els != null )
            els.put( n, r );
        } catch( NumberFormatException e ){
          context.error( "not an interger key: " + k );
          els = null;
        }
      }
      if( els != null ){
        rules = new ArrayList();
        rules.addAll( els.values() );
      }
    }
    context.popKey();
    return rules;
  }


  /**
   * Same numbered-list pattern for logic line rules, collected in a map named m.
   */
  private List extractLogicLineRules( InfoGroup group, String key ){
    List       rules = null;
    InfoGroup        g;

    g = context.extractGroup( group, key );
    context.pushKey( key );
    if( g != null ){
      SortedMap        m;
      Iterator         i;

      m = new TreeMap();
      i = g.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          LogicLineRuleScript r = extractLogicLineRule( g, k );
          Integer n = new Integer( k );
          if( r == null )
            m = null;
          if( m != null )
            m.put( n, r );
        } catch( NumberFormatException e ){
          context.error( "not an integer key: " + k );
          m = null;
        }
      }

      if( m != null ){
        rules = new ArrayList();
        rules.addAll( m.values() );
      }
    }
    context.popKey();
    return rules;
  }


  /**
   * Same numbered-list pattern for attribute correspondences: ordered by integer key, and null if
   * the group is missing or any correspondence fails.
   */
  private List extractAttrCorrs( InfoGroup g, String key ){
    List     corrs = null;
    InfoGroup  h;

    h = context.extractGroup( g, key );
    context.pushKey( key );
    if( h != null ){
      SortedMap  m = new TreeMap();
      Iterator   i = h.getMembers().keySet().iterator();
      while( i.hasNext() ){
        String k = (String) i.next();
        try{
          AttrCorrespondence c;
          Integer            n;

          c = extractAttrCorr( h, k );
          n = new Integer( k );
          if( c == null )
            m = null;
          if( m != null )
            m.put( n, c );
        } catch( NumberFormatException e ){
          context.error( "not an Integer key: " + k );
          m = null;
        }
      }
      if( m != null ){
        corrs = new ArrayList();
        corrs.addAll( m.values() );
      }
    }
    context.popKey();
    return corrs;
  }
}
