/*
 * Closed set of named damage properties built on the commons-lang Enum; InspManager.createVariable
 * takes one of these to build a scalar value source.
 */
package com.cyteto.status.data.inspection;

public final class InspDemageProperty extends org.apache.commons.lang.enums.Enum {

    /**
     * Private, so the three constants below are the only instances.
     */
    private InspDemageProperty( String name ) {
        super( name );
    }

    public static final InspDemageProperty BASE_LENGTH =
            new InspDemageProperty( "base_length" );

    public static final InspDemageProperty DEMAGE_LENGTH =
            new InspDemageProperty( "demage_length" );

    public static final InspDemageProperty DEMAGE_LENGTH_QUANTILE =
            new InspDemageProperty( "demage_length_quantile" );

}
