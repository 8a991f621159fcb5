/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

/**
 * An interval; a null bound leaves that side unbounded.
 */
public class IncludedPredicate implements InfoGroupMember {

    private TechNumber lower;
    private TechNumber upper;
    private boolean lowerIncluded;
    private boolean upperIncluded;

    public IncludedPredicate( TechNumber lower, boolean lowerIncluded, TechNumber upper,
                              boolean upperIncluded ) {
        this.lower = lower;
        this.lowerIncluded = lowerIncluded;
        this.upper = upper;
        this.upperIncluded = upperIncluded;
    }

    public TechNumber getLowerBound() {
        return lower;
    }

    public TechNumber getUpperBound() {
        return upper;
    }

    public boolean isLowerBoundIncluded() {
        return lowerIncluded;
    }

    public boolean isUpperBoundIncluded() {
        return upperIncluded;
    }

}
