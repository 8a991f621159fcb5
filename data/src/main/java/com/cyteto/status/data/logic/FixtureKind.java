/*
 * Closed set of fixture kinds; LogFormat.applies uses them to decide which attributes and fields
 * apply to which kind.
 */
package com.cyteto.status.data.logic;

public final class FixtureKind extends org.apache.commons.lang.enums.Enum {

    private FixtureKind( String name ) {
        super( name );
    }


    public static final FixtureKind SEWER =
        new FixtureKind( "sewer" );

    public static final FixtureKind DRAIN =
        new FixtureKind( "drain" );

    public static final FixtureKind MANHOLE =
        new FixtureKind( "manhole" );

}
