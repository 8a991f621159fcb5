/*
 * Builds one shared log format when the class loads and hands out its parts through getters. The
 * static block creates the format. It then registers fifteen attributes and eleven fields on it,
 * each typed as alpha or numeric and each given the sewer-only fixture set. The handles that come
 * back are kept in static fields, so every instance returns the same objects. The class also
 * serves as its own format description. The static block runs before any instance or getter can be
 * reached, so the getters read fields that are already assigned.
 */
package com.cyteto.status.data.logic.impl;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.data.logic.FixtureKind;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;

import java.util.Collections;
import java.util.Set;

/**
 * Extends the format implementation base and also implements the description interface, so one
 * object plays both roles.
 */
public class SimpleLogFormatImplementation extends LogFormatImplementation implements
		IsybauFormatDescription {

	/**
	 * Assigned once in the static block and never reassigned afterwards; every instance shares it.
	 */
	private static LogFormat isybauFormat;

	private static LogAttr isybauH1Datum;

	private static LogAttr isybauH1FirmaBesatzung;

	private static LogAttr isybauH3Bezeichnung;

	private static LogAttr isybauH3VonSchacht;

	private static LogAttr isybauH3NachSchacht;

	private static LogAttr isybauH3Profilart;

	private static LogAttr isybauH3Profilhoehe;

	private static LogAttr isybauH3Profilbreite;

	private static LogAttr isybauH3Material;

	private static LogAttr isybauH3Innenschutz;

	private static LogAttr isybauH3Untersuchungsart;

	private static LogAttr isybauH3Untersuchungsrichtung;

	private static LogAttr isybauH3Untersuchungslaenge;

	private static LogAttr isybauH3Video;

	private static LogAttr isybauHHProfildurchmesser;

	private static LogField isybauH4Stationierung;

	private static LogField isybauH4Kuerzel7;

	private static LogField isybauH4Kuerzel4;

	private static LogField isybauH4Hauptkode;

	private static LogField isybauH4Undichtigkeit;

	private static LogField isybauH4LageAmUmfang;

	private static LogField isybauH4Streckenschaden;

	private static LogField isybauH4StreckenschadenNummer;

	private static LogField isybauH4IIFreitext;

	private static LogField isybauH4Num1;

	private static LogField isybauH4Num2;

	static {

		// The id comes from the description interface, so the format and its description carry the
		// same id.
		LogFormatImpl f = new LogFormatImpl(
				IsybauFormatDescription.FORMAT_ID );

		isybauFormat = f;

		// One immutable set shared by every attribute and field below, so each of them is
		// registered for sewer fixtures alone.
		Set<FixtureKind> sewerSet = Collections.singleton( FixtureKind.SEWER );

		// The handle returned by addAttr is exactly what the matching getter returns later; this
		// block is the only place these static fields are assigned.
		isybauH1FirmaBesatzung = f.addAttr( "h-1-firma-besatzung",
				Datatype.ALPHA, sewerSet, false );

		isybauH1Datum = f.addAttr( "h-1-datum", Datatype.ALPHA, sewerSet, false );

		isybauH3Bezeichnung = f.addAttr( "h-3-bezeichnung", Datatype.ALPHA,
				sewerSet, false );

		isybauH3VonSchacht = f.addAttr( "h-3-von-schacht", Datatype.ALPHA,
				sewerSet, false );

		isybauH3NachSchacht = f.addAttr( "h-3-nach-schacht", Datatype.ALPHA,
				sewerSet, false );

		// Profilart, profilhoehe, profilbreite, untersuchungsart and untersuchungslaenge are
		// numeric; the other h-3 and h-1 attributes are alpha.
		isybauH3Profilart = f.addAttr( "h-3-profilart", Datatype.NUMERIC,
				sewerSet, false );

		isybauH3Profilhoehe = f.addAttr( "h-3-profilhoehe", Datatype.NUMERIC,
				sewerSet, false );

		isybauH3Profilbreite = f.addAttr( "h-3-profilbreite", Datatype.NUMERIC,
				sewerSet, false );

		isybauH3Material = f.addAttr( "h-3-material", Datatype.ALPHA, sewerSet,
				false );

		isybauH3Innenschutz = f.addAttr( "h-3-innenschutz", Datatype.ALPHA,
				sewerSet, false );

		isybauH3Untersuchungsart = f.addAttr( "h-3-untersuchungsart",
				Datatype.NUMERIC, sewerSet, false );

		isybauH3Untersuchungsrichtung = f.addAttr(
				"h-3-untersuchungsrichtung", Datatype.ALPHA, sewerSet, false );

		isybauH3Untersuchungslaenge = f.addAttr( "h-3-untersuchungslaenge",
				Datatype.NUMERIC, sewerSet, false );

		isybauH3Video = f.addAttr( "h-3-video", Datatype.ALPHA, sewerSet, false );

		// The only attribute registered with the last flag set to true; the other fourteen pass
		// false.
		isybauHHProfildurchmesser = f.addAttr( "h-h-profildurchmesser",
				Datatype.NUMERIC, sewerSet, true );

		// Fields go through addField, which takes no flag, unlike the attributes above.
		isybauH4Stationierung = f.addField( "h-4-stationierung",
				Datatype.NUMERIC, sewerSet );

		isybauH4Kuerzel7 = f.addField( "h-4-kuerzel-7", Datatype.ALPHA,
				sewerSet );

		isybauH4Kuerzel4 = f.addField( "h-4-kuerzel-4", Datatype.ALPHA,
				sewerSet );

		isybauH4Hauptkode = f
				.addField( "h-4-hauptkode", Datatype.ALPHA, sewerSet );

		isybauH4Undichtigkeit = f.addField( "h-4-undichtigkeit",
				Datatype.ALPHA, sewerSet );

		isybauH4LageAmUmfang = f.addField( "h-4-lage-am-umfang",
				Datatype.ALPHA, sewerSet );

		isybauH4Streckenschaden = f.addField( "h-4-streckenschaden",
				Datatype.ALPHA, sewerSet );

		isybauH4StreckenschadenNummer = f
				.addField( "h-4-streckenschaden-nummer", Datatype.ALPHA,
						sewerSet );

		isybauH4IIFreitext = f.addField( "h-4-ii-freitext", Datatype.ALPHA,
				sewerSet );

		// The two num fields are numeric, like stationierung; every field between those is alpha.
		isybauH4Num1 = f.addField( "h-4-num-1", Datatype.NUMERIC, sewerSet );

		isybauH4Num2 = f.addField( "h-4-num-2", Datatype.NUMERIC, sewerSet );

	}

	@Override
	public IsybauFormatDescription getIsybauDescription() {
		// Returns this instance, because the class itself implements the description interface.
		return this;
	}

	@Override
	public LogFormat getIsybauFormat() {
		// The format is static, so every instance hands back the same format object.
		return isybauFormat;
	}

	@Override
	public LogAttr getH3Bezeichnung() {
		return isybauH3Bezeichnung;
	}

	@Override
	public LogAttr getH1FirmaBesatzung() {
		return isybauH1FirmaBesatzung;
	}

	@Override
	public LogAttr getH1Datum() {
		return isybauH1Datum;
	}

	@Override
	public LogAttr getH3VonSchacht() {
		return isybauH3VonSchacht;
	}

	@Override
	public LogAttr getH3NachSchacht() {
		return isybauH3NachSchacht;
	}

	@Override
	public LogAttr getH3Profilart() {
		return isybauH3Profilart;
	}

	@Override
	public LogAttr getH3Profilhoehe() {
		return isybauH3Profilhoehe;
	}

	@Override
	public LogAttr getH3Profilbreite() {
		return isybauH3Profilbreite;
	}

	@Override
	public LogAttr getH3Material() {
		return isybauH3Material;
	}

	@Override
	public LogAttr getH3Innenschutz() {
		return isybauH3Innenschutz;
	}

	@Override
	public LogAttr getH3Untersuchungsart() {
		return isybauH3Untersuchungsart;
	}

	@Override
	public LogAttr getH3Untersuchungsrichtung() {
		return isybauH3Untersuchungsrichtung;
	}

	@Override
	public LogAttr getH3Untersuchungslaenge() {
		return isybauH3Untersuchungslaenge;
	}

	@Override
	public LogAttr getH3Video() {
		return isybauH3Video;
	}

	@Override
	public LogAttr getHHProfildurchmesser() {
		// Returns the one attribute that was registered with the flag set to true.
		return isybauHHProfildurchmesser;
	}

	@Override
	public LogField getH4Stationierung() {
		return isybauH4Stationierung;
	}

	@Override
	public LogField getH4Kuerzel7() {
		return isybauH4Kuerzel7;
	}

	@Override
	public LogField getH4Kuerzel4() {
		return isybauH4Kuerzel4;
	}

	@Override
	public LogField getH4Hauptkode() {
		return isybauH4Hauptkode;
	}

	@Override
	public LogField getH4Undichtigkeit() {
		return isybauH4Undichtigkeit;
	}

	@Override
	public LogField getH4LageAmUmfang() {
		return isybauH4LageAmUmfang;
	}

	@Override
	public LogField getH4Streckenschaden() {
		return isybauH4Streckenschaden;
	}

	@Override
	public LogField getH4StreckenschadenNummer() {
		return isybauH4StreckenschadenNummer;
	}

	@Override
	public LogField getH4IIFreitext() {
		return isybauH4IIFreitext;
	}

	@Override
	public LogField getH4Num1() {
		return isybauH4Num1;
	}

	@Override
	public LogField getH4Num2() {
		// Like every getter here, this returns a static handle and does no work of its own.
		return isybauH4Num2;
	}

}
