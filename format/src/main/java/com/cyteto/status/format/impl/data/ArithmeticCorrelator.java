/*
 * Holds one arithmetic correlator as a scalar value source. The constructor fixes its tag, field,
 * formula, range and nominal unit. The two fallback values are set afterwards through the
 * package-private setters, and they stay 0.0 until those setters run.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.maths.scalar.ScalarValueSource;
import com.cyteto.techinfo.data.Formula;
import com.cyteto.techinfo.data.TechValueRange;
import com.cyteto.techinfo.data.Unit;

/** An arithmetic correlator script using an expression and
* fallback values, along with its range and nominal unit.
*/
public class ArithmeticCorrelator
        implements ScalarValueSource {

    private String tag;
    private LogField field;
    private Formula expression;
    /**
     * Both start at 0.0, because the constructor does not assign them. Only setDomainFallback and
     * setRangeFallback change them.
     */
    private double rangeFallback, domainFallback;
    private TechValueRange range;
    private Unit nominalUnit;


    ArithmeticCorrelator( String tag,
            LogField field, Formula expr,
            TechValueRange range, Unit nominalUnit ) {
        this.tag = tag;
        this.field = field;
        this.expression = expr;
        this.range = range;
        this.nominalUnit = nominalUnit;
    }


    public LogField getField() { return field; }
    public Formula getExpression() { return expression; }
    public TechValueRange getRange() { return range; }


    public Unit getNominalUnit() { return nominalUnit; }
    public double getDomainFallback() { return domainFallback; }
    public double getRangeFallback() { return rangeFallback; }


    /**
     * Reports ArithmeticCorrelatorContext as the evaluation space of this source, whereas a
     * discrete correlator reports DiscreteCorrelatorContext.
     */
    public Class getSpace() { return ArithmeticCorrelatorContext.class; }


    public String getTag() { return tag; }


    void setDomainFallback( double v ) { domainFallback = v; }
    void setRangeFallback( double v ) { rangeFallback = v; }

}
