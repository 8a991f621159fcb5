/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

/**
 * A closed range of numbers of one dimension.
 */
public class TechValueRange implements InfoGroupMember {

    private TechNumber min;
    private TechNumber max;

    public TechValueRange( TechNumber min, TechNumber max ) {
        this.min = min;
        this.max = max;
    }

    public TechNumber getMin() {
        return min;
    }

    public TechNumber getMax() {
        return max;
    }

}
