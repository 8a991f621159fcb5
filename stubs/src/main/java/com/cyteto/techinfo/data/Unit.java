/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

/**
 * A unit of measure: its factor to the base unit of its dimension. Known symbols: 1 and % (no
 * dimension), m, cm, mm (length), rad, deg (angle).
 */
public class Unit {

    static final MathContext PRECISION = MathContext.DECIMAL64;

    private static final Map units = new HashMap();

    private static final Unit ONE = new Unit( "1", null, BigDecimal.ONE );
    private static final Unit METRE = new Unit( "m", null, BigDecimal.ONE );
    private static final Unit RADIAN = new Unit( "rad", null, BigDecimal.ONE );

    static {
        new Unit( "%", ONE, new BigDecimal( "0.01" ) );
        new Unit( "cm", METRE, new BigDecimal( "0.01" ) );
        new Unit( "mm", METRE, new BigDecimal( "0.001" ) );
        new Unit( "deg", RADIAN, new BigDecimal( Math.PI ).divide( BigDecimal.valueOf( 180 ), PRECISION ) );
    }

    private String symbol;
    private Unit base;
    private BigDecimal factor;

    private Unit( String symbol, Unit base, BigDecimal factor ) {
        this.symbol = symbol;
        this.base = base == null ? this : base;
        this.factor = factor;
        units.put( symbol, this );
    }

    /**
     * Null for an unknown symbol.
     */
    public static Unit getUnit( String symbol ) {
        return (Unit) units.get( symbol );
    }

    public BigDecimal getFactor() {
        return factor;
    }

    public Unit getBase() {
        return base;
    }

    /**
     * True only for the dimensionless unit 1 itself.
     */
    public boolean isUnit() {
        return this == ONE;
    }

    public String toString() {
        return symbol;
    }

}
