/*
 * Replacement of the maker's library com.cyteto.techinfo.data, which cannot be had: written from
 * this project's callers (the format readers and correlators of format), members they use
 * only.
 */
package com.cyteto.techinfo.data;

import java.math.BigDecimal;

/**
 * Creates parameter values.
 */
public class ParameterCreator {

    ParameterCreator() {
    }

    public TechNumber createTechNumber( Unit unit, BigDecimal value ) {
        return new TechNumber( value, unit );
    }

}
