/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.math.BigDecimal;

/**
 * A number in a unit.
 */
public class TechNumber {

    private BigDecimal value;
    private Unit unit;

    public TechNumber( BigDecimal value, Unit unit ) {
        this.value = value;
        this.unit = unit;
    }

    public BigDecimal getValue() {
        return value;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Compares the amounts, so 5 mm is less than 1 cm; numbers of different dimensions throw.
     */
    public int compareTo( TechNumber n ) {
        return in( n.unit ).compareTo( n.value );
    }

    /**
     * This amount expressed in the given unit of the same dimension.
     */
    BigDecimal in( Unit u ) {
        if ( unit.getBase() != u.getBase() )
            throw new IllegalArgumentException( "different dimensions: " + unit + ", " + u );
        return value.multiply( unit.getFactor() ).divide( u.getFactor(), Unit.PRECISION );
    }

    public String toString() {
        return value + " " + unit;
    }

}
