/*
 * Enumerates the named sewer attributes, each tied to the Datatype it was built with, ALPHA or
 * NUMERIC. The constants fall into a kh-1 group, a kh-2 group and one standalone entry. Each is
 * registered with the commons-lang Enum machinery under its lowercase string name, so getEnum maps
 * that name back to the constant and getEnumList returns them all. getType reads the datatype a
 * constant carries.
 */
package com.cyteto.status.data.base;

import com.cyteto.status.common.Datatype;
import org.apache.commons.lang.enums.Enum;

import java.util.List;

public final class SewerProperty extends Enum {


    /**
     * The string names are the lookup keys for getEnum and must stay unique within the class,
     * since commons-lang Enum rejects a second constant with the same name.
     */
    public final static SewerProperty KH_1_HALTUNGSBEZEICHNUNG       = new SewerProperty( "kh-1-haltungsbezeichnung", Datatype.ALPHA   );

    public final static SewerProperty KH_1_VON_SCHACHT_NR            = new SewerProperty( "kh-1-von-schacht-nr"     , Datatype.ALPHA   );

    public final static SewerProperty KH_1_NACH_SCHACHT_NR           = new SewerProperty( "kh-1-nach-schacht-nr"    , Datatype.ALPHA   );

    public final static SewerProperty KH_1_SOHLHOEHE_VON             = new SewerProperty( "kh-1-sohlhoehe-von"      , Datatype.NUMERIC );

    public final static SewerProperty KH_1_SOHLHOEHE_NACH            = new SewerProperty( "kh-1-sohlhoehe-nach"     , Datatype.NUMERIC );

    public final static SewerProperty KH_1_PROFILART                 = new SewerProperty( "kh-1-profilart"          , Datatype.NUMERIC );

    public final static SewerProperty KH_1_PROFILHOEHE               = new SewerProperty( "kh-1-profilhoehe"        , Datatype.NUMERIC );

    public final static SewerProperty KH_1_PROFILBREITE              = new SewerProperty( "kh-1-profilbreite"       , Datatype.NUMERIC );

    public final static SewerProperty KH_1_HALTUNGSLAENGE            = new SewerProperty( "kh-1-haltungslaenge"     , Datatype.NUMERIC );



    public final static SewerProperty KH_2_STATUS                    = new SewerProperty( "kh-2-status"                   , Datatype.NUMERIC );

    public final static SewerProperty KH_2_KANALART_1                = new SewerProperty( "kh-2-kanalart-1"               , Datatype.ALPHA   );

    public final static SewerProperty KH_2_KANALART_2                = new SewerProperty( "kh-2-kanalart-2"               , Datatype.ALPHA   );

    public final static SewerProperty KH_2_MEDIUM                    = new SewerProperty( "kh-2-medium"                   , Datatype.NUMERIC );

    public final static SewerProperty KH_2_MATERIAL                  = new SewerProperty( "kh-2-material"                 , Datatype.ALPHA   );

    public final static SewerProperty KH_2_BAUJAHR                   = new SewerProperty( "kh-2-baujahr"                  , Datatype.NUMERIC );

    public final static SewerProperty KH_2_WASSERSCHUTZZONE          = new SewerProperty( "kh-2-wasserschutzzone"         , Datatype.NUMERIC );

    public final static SewerProperty KH_2_BODENART                  = new SewerProperty( "kh-2-bodenart"                 , Datatype.NUMERIC );

    public final static SewerProperty KH_2_GRUNDWASSERABSTAND        = new SewerProperty( "kh-2-grundwasserabstand"       , Datatype.NUMERIC );


    /**
     * Declared last, so it is the final entry of getEnumList, after all nine kh-1 and nine kh-2
     * constants.
     */
    public final static SewerProperty BEDEUTUNG                      = new SewerProperty( "bedeutung"                     , Datatype.NUMERIC );

    /**
     * Set once in the constructor; getType is its only reader.
     */
    private Datatype type;

    /**
     * Matches the string name, not the field name: getEnum("kh-2-status") gives KH_2_STATUS, while
     * "KH_2_STATUS" or any unknown name gives null.
     */
    public static SewerProperty getEnum( String prop ) {
      return (SewerProperty) getEnum( SewerProperty.class, prop );
    }

    /**
     * Returns all 19 constants in the order they were declared.
     */
    public static List getEnumList() {
      return Enum.getEnumList( SewerProperty.class );
    }

    public static Datatype getType( SewerProperty sewerProperty ) {
        // A null argument throws NullPointerException here rather than returning null.
        return sewerProperty.type;
    }

    /**
     * Private, so the 19 declared constants are the only instances; super(name) registers each one
     * under its name.
     */
    private SewerProperty(String name, Datatype type) {
        super(name);
        this.type = type;
    }

}
