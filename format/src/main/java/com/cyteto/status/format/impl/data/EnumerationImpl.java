/*
 * Holds an ordered list of enumerators of one datatype, built through three addElement overloads.
 * Alpha elements match strings against a regex predicate, numeric elements compare against a
 * BigDecimal, and constrained elements wrap elements of a base enumeration. Constrained elements
 * are allowed only in an enumeration created by constrain(). Each enumerator is an inner-class
 * instance bound to the enumeration that created it, so getEnumeration returns that owner.
 * Wrong-type or wrong-owner additions are logged as fatal and then thrown.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.common.Datatype;
import com.cyteto.techinfo.data.InfoGroupProperty;
import com.cyteto.techinfo.data.MatchPredicate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An enumeration.
 *
**/
class EnumerationImpl implements EnumerationScript {

  private static final Log log = LogFactory.getLog( EnumerationImpl.class );
  private Datatype type;
  private EnumerationImpl baseEnumeration;
  /**
   * Kept in insertion order; getValues hands out only a read-only view of it.
   */
  private List values = new ArrayList();

  EnumerationImpl( Datatype type ) {
    this.type = type;
  }

  public Datatype getType() {
    return type;
  }
  
  public List getValues() {
    return Collections.unmodifiableList( values );
  }
  
  /**
   * An unconstrained enumeration is its own base; a constrained one returns the enumeration
   * constrain() was called on.
   */
  public EnumerationScript getBase() {
    EnumerationScript b = baseEnumeration;
    if( b == null ) {
      b = this;
    }
    return b;
  }

  /**
   * The result has the same type, starts with no values and accepts only
   * addElement(EnumeratorScript).
   */
  EnumerationImpl constrain() {
    EnumerationImpl c = new EnumerationImpl( type );
    c.baseEnumeration = this;
    return c;
  }

  EnumeratorScript addElement( InfoGroupProperty prop, MatchPredicate pred  ) {
    if( !type.equals( Datatype.ALPHA ) ) {
      log.fatal( "addElement(..., MatchPredicate): numeric enum" );
      throw new IllegalStateException( "numeric enum" );
    }
    EnumeratorScript n = new AlphaEnumerator( prop, pred );
    values.add( n );
    return n;
  }

  EnumeratorScript addElement( InfoGroupProperty prop, BigDecimal value ) {
    if( !type.equals( Datatype.NUMERIC ) ) {
      log.fatal( "addElement(..., BigDecimal): alphanumeric enum" );
      throw new IllegalStateException( "alphanumeric enum" );
    }
    EnumeratorScript n = new NumericEnumerator( prop, value );
    values.add( n );
    return n;
  }

  EnumeratorScript addElement( EnumeratorScript baseElement ) {
    if( baseEnumeration == null ) {
      log.fatal( "addElement(EnumeratorScript): not constrained" );
      throw new IllegalStateException( "not constrained" );
    }
    // The element must belong to this exact base enumeration; with no equals override shown here,
    // that comparison is by identity.
    if( !baseEnumeration.equals( baseElement.getEnumeration() ) ) {
      log.fatal( "addElement(EnumeratorScript): foreign enumerator" );
      throw new IllegalArgumentException( "foreign enumerator" );
    }
    EnumeratorBase b = (EnumeratorBase)baseElement;
    EnumeratorBase n = new ConstrainedEnumerator( b );
    values.add( n );
    return n;
  }

  /**
   * Equality and hash depend only on the property, not on the owner or subclass, so a constrained
   * enumerator equals the base element it wraps.
   */
  private abstract class EnumeratorBase implements EnumeratorScript {
    private InfoGroupProperty core;

    protected EnumeratorBase( InfoGroupProperty prop ) {
      core = prop;
    }

    public EnumerationScript getEnumeration() {
      return EnumerationImpl.this;
    }

    public String getName() {
      return core.getDescription( null );
    }

    public int hashCode() {
      return core.hashCode();
    }

    public boolean equals( Object obj ) {
      boolean eq = (obj instanceof EnumeratorBase);
      if( eq ) {
        EnumeratorBase other = (EnumeratorBase)obj;
        eq = core.equals( other.core );
      }
      return eq;
    }

    public String toString() {
      return new StringBuffer( "<" ).append( core.getDescription( null ) ).append( ">" ).toString();
    }

    protected InfoGroupProperty getCore() {
      return core;
    }
  }

  private class AlphaEnumerator extends EnumeratorBase implements EnumeratorScript {
    private MatchPredicate predicate;

    AlphaEnumerator( InfoGroupProperty prop, MatchPredicate pred ) {
      super( prop );
      predicate = pred;
    }

    public boolean applies( Object value ) {
      if( !(value instanceof String) ) {
        log.fatal( "AlphaEnumerator.applies: arg not a String" );
        throw new IllegalArgumentException( "argument not a String" );
      }
      String v = (String)value;
      // Uses matches, so the whole string must fit: pattern "A." accepts "AB" but not "ABC".
      return predicate.getPattern().matcher( v ).matches();
    }

  }

  private class NumericEnumerator extends EnumeratorBase implements EnumeratorScript {
    private BigDecimal value;

    NumericEnumerator( InfoGroupProperty prop, BigDecimal value ) {
      super( prop );
      this.value = value;
    }

    public boolean applies( Object value ) {
      if( !(value instanceof Number) ) {
        log.fatal( "NumericEnumerator.applies: arg not a Number" );
        throw new IllegalArgumentException( "argument not a Number" );
      }
      Number v = (Number)value;
      // Uses compareTo rather than equals, so BigDecimal 1.0 and 1.00 count as the same value.
      if( ((Comparable)this.value).compareTo( v ) == 0 ) {
        return true;
      } else {
        return false;
      }
    }

  }

  private class ConstrainedEnumerator extends EnumeratorBase implements EnumeratorScript {
    private EnumeratorBase baseValue;

    ConstrainedEnumerator( EnumeratorBase baseValue ) {
      // Shares the base element's property, so name, hash and equality match the base; applies
      // delegates to the base element's test.
      super( baseValue.getCore() );
      this.baseValue = baseValue;
    }

    public boolean applies( Object value ) {
      return baseValue.applies( value );
    }

  }

}
