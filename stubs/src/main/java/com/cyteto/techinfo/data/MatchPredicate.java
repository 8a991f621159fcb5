/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.util.regex.Pattern;

/**
 * A regular expression.
 */
public class MatchPredicate implements InfoGroupMember {

    private Pattern pattern;

    public MatchPredicate( Pattern pattern ) {
        this.pattern = pattern;
    }

    public Pattern getPattern() {
        return pattern;
    }

}
