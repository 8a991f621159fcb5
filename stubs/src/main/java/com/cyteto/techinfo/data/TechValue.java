/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

/**
 * A number with a unit and optional lower and upper deviations.
 */
public class TechValue implements InfoGroupMember {

    private TechNumber number;
    private TechNumber lower;
    private TechNumber upper;

    public TechValue( TechNumber number, TechNumber lower, TechNumber upper ) {
        this.number = number;
        this.lower = lower;
        this.upper = upper;
    }

    public TechNumber getNumber() {
        return number;
    }

    public TechNumber getLowerDeviation() {
        return lower;
    }

    public TechNumber getUpperDeviation() {
        return upper;
    }

}
