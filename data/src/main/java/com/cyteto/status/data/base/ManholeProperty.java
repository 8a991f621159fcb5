/*
 * Defines the fixed set of manhole property keys as a Commons Lang name-keyed enum, with static
 * lookup by name and a list of all constants. Each constant registers itself with the Enum base
 * while the class initializes, so both lookups see the full set once the class is loaded. The
 * lookup key is the lowercase hyphenated string passed to the constructor, not the field name, so
 * callers must use that string exactly.
 */
package com.cyteto.status.data.base;

import org.apache.commons.lang.enums.Enum;

import java.util.List;

/**
 * Commons Lang enum keyed by name.
 */
public final class ManholeProperty extends Enum {


    /**
     * Names are the lookup keys for getEnum and must be unique. A repeated name makes the Enum
     * constructor throw during class initialization.
     */
    public final static ManholeProperty KS_1_SCHACHTBEZEICHNUNG         = new ManholeProperty( "ks-1-schachtbezeichnung"       );

    /**
     * Constants are grouped by their ks-1, ks-2 and ks-3 name prefix; blank lines between groups
     * change nothing, but the grouping is kept in getEnumList output because it follows
     * declaration order.
     */
    public final static ManholeProperty KS_1_DECKELHOEHE                = new ManholeProperty( "ks-1-deckelhoehe"              );

    public final static ManholeProperty KS_1_STATUS                     = new ManholeProperty( "ks-1-status"                   );



    public final static ManholeProperty KS_2_DECKELFORM                   = new ManholeProperty( "ks-2-deckelform"                 );

    public final static ManholeProperty KS_2_DN_LAENGE_DECKEL             = new ManholeProperty( "ks-2-dn-laenge-deckel"           );

    public final static ManholeProperty KS_2_DECKELBREITE                 = new ManholeProperty( "ks-2-deckelbreite"               );



    public final static ManholeProperty KS_2_SCHACHTFORM                  = new ManholeProperty( "ks-2-schachtform"                );

    public final static ManholeProperty KS_2_DN_LAENGE_SCHACHT            = new ManholeProperty( "ks-2-dn-laenge-schacht"          );

    public final static ManholeProperty KS_2_SCHACHTBREITE                = new ManholeProperty( "ks-2-schachtbreite"              );

    public final static ManholeProperty KS_2_SCHACHTHALS                  = new ManholeProperty( "ks-2-schachthals"                );



    /**
     * Extra spaces inside the call do not matter; only the quoted string becomes the key, and it
     * must not collide with any other constant's string.
     */
    public final static ManholeProperty KS_2_SCHACHTUNTERTEILFORM         = new ManholeProperty( "ks-2-schachtunterteilform"                            );

    public final static ManholeProperty KS_2_DN_LAENGE_SCHACHTUNTERTEIL   = new ManholeProperty( "ks-2-dn-laenge-schachtunterteil"          );

    public final static ManholeProperty KS_2_BREITE_SCHACHTUNTERTEIL      = new ManholeProperty( "ks-2-breite-schachtunterteil"             );

    public final static ManholeProperty KS_2_HOEHE_SCHACHTUNTERTEIL       = new ManholeProperty( "ks-2-hoehe-schachtunterteil"              );

    public final static ManholeProperty KS_2_SCHACHTSOHLE                 = new ManholeProperty( "ks-2-schachtsohle"               );



    public final static ManholeProperty KS_2_GERINNEFORM                  = new ManholeProperty( "ks-2-gerinneform"                );

    public final static ManholeProperty KS_2_ANZAHL_ANSCHLUESSE           = new ManholeProperty( "ks-2-anzahl-anschluesse"         );

    public final static ManholeProperty KS_2_BAUJAHR                      = new ManholeProperty( "ks-2-baujahr"                    );



    public final static ManholeProperty KS_3_BAUSTOFF_SCHACHTHALS         = new ManholeProperty( "ks-3-baustoff-schachthals"       );

    public final static ManholeProperty KS_3_BAUSTOFF_SCHACHTOBERTEIL     = new ManholeProperty( "ks-3-baustoff-schachtoberteil"   );

    public final static ManholeProperty KS_3_BAUSTOFF_SCHACHTUNTERTEIL    = new ManholeProperty( "ks-3-baustoff-schachtunterteil"  );

    public final static ManholeProperty KS_3_BAUSTOFF_GERINNE             = new ManholeProperty( "ks-3-baustoff-gerinne"           );


    /**
     * Returns null when no constant has the given name, including a changed spelling or case.
     */
    public static ManholeProperty getEnum( String prop ) {
      // The cast holds because the Enum base keeps a separate name map per class, and only
      // ManholeProperty instances are stored under ManholeProperty.class.
      return (ManholeProperty) Enum.getEnum( ManholeProperty.class, prop );
    }

    /**
     * Lists constants in declaration order, so moving a line here reorders the list.
     */
    public static List getEnumList() {
      // The list is returned as a raw List, so callers cast each element to ManholeProperty
      // themselves.
      return Enum.getEnumList( ManholeProperty.class );
    }

    /**
     * Private, so the constants above are the full set of manhole properties.
     */
    private ManholeProperty(String name) {
        // The Enum constructor stores this instance under its name, so the order these
        // constructors run in becomes the order of getEnumList.
        super(name);
    }

}
