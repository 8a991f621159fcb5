/*
 * Typed accessors for the elements of one log format. Attributes are grouped under H1, H3 and HH
 * and are returned as LogAttr, while the H4 elements are returned as LogField. getIsybauFormat
 * returns the LogFormat that owns them.
 */
package com.cyteto.status.data.logic;

public interface IsybauFormatDescription {

    /**
     * LogFormatManagerImpl recognises and resolves only this id. Because LogFormatId equality is
     * by name, any id built from the same name matches.
     */
    LogFormatId FORMAT_ID = new LogFormatId( "isybau" );


    LogFormat getIsybauFormat();


    // H1 attributes

    LogAttr getH1Datum();
    LogAttr getH1FirmaBesatzung();


    // H3 attributes

    LogAttr getH3Bezeichnung();
    LogAttr getH3VonSchacht();
    LogAttr getH3NachSchacht();
    LogAttr getH3Profilart();
    LogAttr getH3Profilhoehe();
    LogAttr getH3Profilbreite();
    LogAttr getH3Material();
    LogAttr getH3Innenschutz();
    LogAttr getH3Untersuchungsart();
    LogAttr getH3Untersuchungsrichtung();
    LogAttr getH3Untersuchungslaenge();
    LogAttr getH3Video();


    // HH attributes

    LogAttr getHHProfildurchmesser();


    // H4 fields

    LogField getH4Stationierung();
    LogField getH4Kuerzel7();
    LogField getH4Kuerzel4();
    LogField getH4Hauptkode();
    LogField getH4Undichtigkeit();
    LogField getH4LageAmUmfang();
    LogField getH4Streckenschaden();
    LogField getH4StreckenschadenNummer();
    LogField getH4IIFreitext();
    LogField getH4Num1();
    LogField getH4Num2();

}
