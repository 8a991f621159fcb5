/*
 * Exercises one shared processor, built from the shipped "isybau" definition, through derivation,
 * formal and logical validation, cross-validation of headers, conflict matching, extended damages
 * and correlation. Inputs are Rec maps that implement header, line and sewer at once, keyed by the
 * logical format's ids, so each test sets exactly the values it needs. Lines are passed through
 * formal validation to obtain their length marks before they are grouped into an inspection. The
 * last tests feed the definition reader deliberately broken copies of the shipped definition and
 * check the factory's errors for an unknown pool or format.
 */
package com.cyteto.status.format;

import com.cyteto.status.data.base.FixtureId;
import com.cyteto.status.data.base.Sewer;
import com.cyteto.status.data.base.SewerId;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.impl.data.FormatReader;
import com.cyteto.techinfo.data.InfoGroup;
import com.cyteto.techinfo.store.TechInfoImpl;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The format processor's operations through the processor the factory builds from the
 * format definition "isybau" in pool "status", on values handed in as a caller would.
 */
public class InspFormatProcessorTest {

    /**
     * Used by attr and field to turn ids into the logical format's attribute and field objects,
     * which are the keys of the processor's results.
     */
    private static final LogFormat isybau = LogFormatImplementation.getInstance().getIsybauDescription().getIsybauFormat();

    /**
     * Built once for the class; every test shares it.
     */
    private static InspFormatProcessor p;

    @BeforeClass
    public static void createProcessor() throws Exception {
        p = new InspectionProcessorFactory( "status" ).createProcessor( "isybau" );
    }

    /** Header, line or sewer values by their ids; numbers are BigDecimal, the rest String. */
    static class Rec implements InspHeader, InspLine, Sewer {
        /**
         * Keys are attribute and field ids, or sewer property names; a key that was never set
         * reads back as null, the same as an absent value.
         */
        Map values = new HashMap();
        LengthMark mark;

        /**
         * kv alternates key and value. Numbers become BigDecimal through their text, so 300 is
         * stored as BigDecimal 300 and BigDecimal("0.0") keeps its scale; null and String values
         * are stored as given.
         */
        Rec( Object[] kv ) {
            for ( int i = 0; i < kv.length; i += 2 )
                values.put( kv[i], kv[i + 1] instanceof Number ? new BigDecimal( kv[i + 1].toString() ) : kv[i + 1] );
        }
        public Object getValue( LogAttr a ) { return values.get( a.getId() ); }
        public Object getValue( LogField f ) { return values.get( f.getId() ); }
        /**
         * Sewer properties are looked up by name, not id, so the sewer record in
         * crossValidateHeaders is keyed by names such as "kh-2-material".
         */
        public Object getValue( SewerProperty s ) { return values.get( s.getName() ); }
        /**
         * Only "G" counts as against the flow; header sets "F", so tests that need the other
         * direction overwrite it.
         */
        public boolean isReverseToFlow() { return "G".equals( values.get( "h-3-untersuchungsrichtung" ) ); }
        public boolean isIgnorable() { return false; }
        /**
         * Null once the location has been removed, as in the omission case of
         * validateLinesFormally.
         */
        public BigDecimal getLocation() { return (BigDecimal) values.get( "h-4-stationierung" ); }
        public LengthMark getLengthMark() { return mark; }
        public SewerId getSewerId() { return null; }
        public FixtureId getFixtureId() { return null; }
    }

    /**
     * Every header starts with the direction "F"; a null name or date is stored as null and so
     * counts as missing.
     */
    static Rec header( String date, String name, Object profile, Object height, Object width ) {
        return new Rec( new Object[] { "h-1-datum", date, "h-3-bezeichnung", name, "h-3-profilart", profile,
            "h-3-profilhoehe", height, "h-3-profilbreite", width, "h-3-untersuchungsrichtung", "F" } );
    }

    /** A damage line: location, code (padded to its 7 characters, as stored), position, extent and its number. */
    static Rec line( String at, String code, String clock, String extent, String id ) {
        // For example "RI" becomes "RI" followed by five spaces, which is the value the logical
        // conflict's context reports; a code of seven or more characters is cut to its first
        // seven.
        return new Rec( new Object[] { "h-4-stationierung", new BigDecimal( at ), "h-4-kuerzel-7", ( code + "     " ).substring( 0, 7 ), "h-4-lage-am-umfang", clock,
            "h-4-streckenschaden", extent, "h-4-streckenschaden-nummer", id } );
    }

    static LogAttr attr( String id ) throws Exception {
        // An unknown id throws LogFormatSchemaException, which the tests declare rather than
        // catch.
        return isybau.attrFromName( id );
    }

    static LogField field( String id ) throws Exception {
        return isybau.fieldFromName( id );
    }

    /** An inspection whose lines carry the length marks their formal validation gives. */
    static Inspection inspection( final InspHeader h, final Rec[] lines ) {
        // This mutates the given Recs: each gets the mark its own formal validation yields, and
        // findExtendedDamage and correlate read those marks through getLengthMark.
        for ( int i = 0; i < lines.length; i++ )
            lines[i].mark = p.validateFormally( (InspLine) lines[i] ).getLengthMark();
        return new Inspection() {
            public InspHeader getHeader() { return h; }
            // The list is a view backed by the array, so the lines keep the marks set just above.
            public List getLines() { return Arrays.asList( lines ); }
            // The sewer and pipe bounds are left null here; findExtendedDamage works them out from
            // the lines' marks.
            public BigDecimal getStartOfSewer() { return null; }
            public BigDecimal getEndOfSewer() { return null; }
            public BigDecimal getStartOfPipe() { return null; }
            public BigDecimal getEndOfPipe() { return null; }
        };
    }

    @Test
    public void deriveAttr() throws Exception {
        // A profile of type 0 with height and width 300 yields a derived diameter of 300.
        AttrDerivResult r = p.deriveAttr( header( "01.02.2004", "H1", 0, 300, 300 ) );
        assertEquals( new BigDecimal( 300 ), r.derivedValue( attr( "h-h-profildurchmesser" ) ) );
        // height and width differ: not round, nothing derived
        assertTrue( p.deriveAttr( header( "01.02.2004", "H1", 0, 300, 400 ) ).getDerivedAttrs().isEmpty() );
    }

    @Test
    public void validateHeaderFormally() throws Exception {
        // 29.02.2004 exists because 2004 is a leap year, so this header passes every formal rule.
        FormalHeaderValidationResult r = p.validateFormally( (InspHeader) header( "29.02.2004", "H1", 0, 300, 300 ) );
        assertTrue( r.isValid() );
        assertTrue( r.isAdmissible() );
        assertFalse( r.isReverseToFlow() );
        assertEquals( "circular", r.getLongtext( attr( "h-3-profilart" ), null ) );

        // Three values fail (the date 31.04.2004 that does not exist, profile type 7, length
        // 1000.01) and the null name is an omission; only the first conflict's explanation, the
        // date rule's, is checked.
        Rec h = header( "31.04.2004", null, 7, 300, 300 );
        h.values.put( "h-3-untersuchungsrichtung", "G" );
        h.values.put( "h-3-untersuchungslaenge", new BigDecimal( "1000.01" ) );
        r = p.validateFormally( (InspHeader) h );
        assertFalse( r.isValid() );
        assertFalse( r.isAdmissible() );
        assertTrue( r.isReverseToFlow() );
        HeaderConflict c = (HeaderConflict) r.getHeaderConflicts().get( 0 );
        assertEquals( "The inspection date is a date written dd.MM.yyyy.", c.getExplanation() );
        assertEquals( 3, c.getHeaderErrors().size() );
        assertTrue( c.getHeaderErrors().containsKey( attr( "h-3-profilart" ) ) );
        assertTrue( c.getHeaderErrors().containsKey( attr( "h-3-untersuchungslaenge" ) ) );
        assertEquals( "31.04.2004", c.getHeaderErrors().get( attr( "h-1-datum" ) ) );
        assertEquals( 1, c.getHeaderObmissions().size() );
        assertTrue( c.getHeaderObmissions().contains( attr( "h-3-bezeichnung" ) ) );
        // only the optional rules fail: invalid, but admissible
        r = p.validateFormally( (InspHeader) header( "01.02.2004", "H1", 7, 300, 300 ) );
        // Here profile type 7 is the only fault.
        assertFalse( r.isValid() );
        assertTrue( r.isAdmissible() );
    }

    @Test
    public void validateLogically() throws Exception {
        // Type 0 with 300 by 400 breaks the logical rule for circular profiles.
        Rec h = header( "01.02.2004", "H1", 0, 300, 400 );
        HeaderValidationResult r = p.validateLogically( h );
        assertFalse( r.isValid() );
        assertEquals( "A circular profile has equal height and width.",
            ( (HeaderConflict) r.getHeaderConflicts().get( 0 ) ).getExplanation() );
        // A diameter being present satisfies the rule even though height and width still differ.
        h.values.put( "h-h-profildurchmesser", new BigDecimal( 300 ) );
        assertTrue( p.validateLogically( h ).isValid() );
        // With type 3 and no diameter the same 300 by 400 header is valid, so the rule concerns
        // type 0 only.
        h.values.put( "h-3-profilart", new BigDecimal( 3 ) );
        h.values.remove( "h-h-profildurchmesser" );
        assertTrue( p.validateLogically( h ).isValid() );

        h.values.put( "h-3-material", "PVC" );
        Rec crack = line( "5", "RI", "O", null, null );
        // A crack code on a PVC header gives a line conflict that records both the padded code and
        // the material.
        LineValidationResult l = p.validateLogically( h, crack );
        assertFalse( l.isValid() );
        LineConflict c = (LineConflict) l.getLineConflicts().get( 0 );
        assertEquals( "RI     ", c.getLineContext().get( field( "h-4-kuerzel-7" ) ) );
        assertEquals( "PVC", c.getHeaderErrors().get( attr( "h-3-material" ) ) );
        h.values.put( "h-3-material", "STZ" );
        assertTrue( p.validateLogically( h, crack ).isValid() );
        // The material is STZ at this point, and a VF line is valid with it.
        assertTrue( p.validateLogically( h, line( "5", "VF", "O", null, null ) ).isValid() );
    }

    @Test
    public void validateLinesFormally() throws Exception {
        // Each start or end code maps to its own length mark and none of them is a control code.
        String[] codes = { "SA", "SE", "RA", "RE" };
        LengthMark[] marks = { LengthMark.START_OF_SEWER, LengthMark.END_OF_SEWER, LengthMark.START_OF_PIPE, LengthMark.END_OF_PIPE };
        for ( int i = 0; i < codes.length; i++ ) {
            FormalLineValidationResult r = p.validateFormally( (InspLine) line( "0", codes[i], null, null, null ) );
            assertTrue( r.isValid() );
            assertEquals( marks[i], r.getLengthMark() );
            assertFalse( r.isControlCode() );
        }
        // KO is a control code and gets the ordinary COMMON mark.
        FormalLineValidationResult r = p.validateFormally( (InspLine) line( "3", "KO", null, null, null ) );
        assertTrue( r.isControlCode() );
        assertEquals( LengthMark.COMMON, r.getLengthMark() );
        assertEquals( "control point", r.getLongtext( field( "h-4-kuerzel-7" ), null ) );
        // AN at position R is reported as implying a drain.
        assertTrue( p.validateFormally( (InspLine) line( "3", "AN", "R", null, null ) ).impliesDrain() );

        // Extent A with damage number 1 and a width of 2 pass; the field groups give two groups,
        // the first headed "width" with the suffix mm on num-1.
        Rec crack = line( "4.5", "RI", "R", "A", "1" );
        crack.values.put( "h-4-num-1", new BigDecimal( 2 ) );
        r = p.validateFormally( (InspLine) crack );
        assertTrue( r.isValid() );
        assertFalse( r.impliesDrain() );
        assertEquals( new BigDecimal( "4.5" ), r.getLocation() );
        assertEquals( "crack", r.getLongtext( field( "h-4-kuerzel-7" ), null ) );
        assertEquals( "crack", r.getLongtext( (Locale) null ) );
        assertEquals( "right", r.getLongtext( field( "h-4-lage-am-umfang" ), null ) );
        assertEquals( "start of damage", r.getLongtext( field( "h-4-streckenschaden" ), null ) );
        assertEquals( 2, r.getFieldGroups().size() );
        FieldGroupExplanation g = (FieldGroupExplanation) r.getFieldGroups().get( 0 );
        assertEquals( "width", g.getHeader() );
        assertEquals( "mm", g.getFieldSuffixes().get( field( "h-4-num-1" ) ) );

        // unknown code, bad position, width out of range: the explanations of the failing predicates
        crack.values.put( "h-4-kuerzel-7", "XX" );
        // With three faults at once the single conflict's explanation joins the failing
        // predicates' texts in order: code, position, width; 101 lies outside [0, 100].
        crack.values.put( "h-4-lage-am-umfang", "X" );
        crack.values.put( "h-4-num-1", new BigDecimal( 101 ) );
        r = p.validateFormally( (InspLine) crack );
        assertFalse( r.isValid() );
        assertFalse( r.isAdmissible() );
        LineConflict c = (LineConflict) r.getLineConflicts().get( 0 );
        assertEquals( "The code is no known damage code. The position is O (crown), R (right), U (invert) or L (left). The width lies in [0, 100] mm.",
            c.getExplanation() );
        assertEquals( "XX", c.getLineErrors().get( field( "h-4-kuerzel-7" ) ) );
        // an unknown code is the only fault: the damage codes' rule applies, not the lateral one
        r = p.validateFormally( (InspLine) line( "5", "ZZ", "O", null, null ) );
        assertFalse( r.isAdmissible() );
        assertEquals( "The code is no known damage code.", ( (LineConflict) r.getLineConflicts().get( 0 ) ).getExplanation() );
        // a missing position is an omission, a missing location its own conflict
        crack.values.put( "h-4-kuerzel-7", "VF" );
        // VF without position, width or location yields two conflicts: first the position's
        // omission, then the location's.
        crack.values.remove( "h-4-lage-am-umfang" );
        crack.values.remove( "h-4-num-1" );
        crack.values.remove( "h-4-stationierung" );
        List l = p.validateFormally( (InspLine) crack ).getLineConflicts();
        assertEquals( 2, l.size() );
        assertTrue( ( (LineConflict) l.get( 0 ) ).getLineObmissions().contains( field( "h-4-lage-am-umfang" ) ) );
        assertTrue( ( (LineConflict) l.get( 1 ) ).getLineObmissions().contains( field( "h-4-stationierung" ) ) );
    }

    @Test
    public void crossValidateHeaders() throws Exception {
        // Base data: material B, length 40.0. a departs by 0.5 and passes; b departs by 0.6 and
        // fails; c differs in material and has no length.
        Rec sewer = new Rec( new Object[] { "kh-2-material", "B", "kh-1-haltungslaenge", new BigDecimal( "40.0" ) } );
        Rec a = new Rec( new Object[] { "h-3-material", "B", "h-3-untersuchungslaenge", new BigDecimal( "40.5" ) } );
        Rec b = new Rec( new Object[] { "h-3-material", "B", "h-3-untersuchungslaenge", new BigDecimal( "39.4" ) } );
        Rec c = new Rec( new Object[] { "h-3-material", "STZ" } );
        HeaderCrossValResult r = p.crossValidateHeaders( sewer, Arrays.asList( new Object[] { a, b, c } ) );
        // The two invalid headers are b (length) and c (material).
        assertEquals( 2, r.getInvalidHeaders().size() );
        HeaderConflict k = (HeaderConflict) r.conflictsOf( b ).iterator().next();
        assertEquals( "The value departs from the sewer's base data beyond the allowance.", k.getExplanation() );
        assertEquals( new BigDecimal( "39.4" ), k.getHeaderErrors().get( attr( "h-3-untersuchungslaenge" ) ) );
        assertEquals( 1, r.conflictsOf( c ).size() );
        assertEquals( 1, r.getObmissionHeaders().size() );
        // c is the only header without a length, hence the only omission header.
        assertTrue( r.getObmissionHeaders().contains( c ) );
        // With base data given nothing is inferred for the sewer.
        assertTrue( r.getInferredBaseProperties().isEmpty() );

        // without base data the headers agree among themselves and give the base values
        b.values.put( "h-3-untersuchungslaenge", new BigDecimal( "40.3" ) );
        // The lengths are now 40.5 and 40.3, and the inferred length asserted below is 40.4, their
        // mean.
        r = p.crossValidateHeaders( null, Arrays.asList( new Object[] { a, b } ) );
        assertTrue( r.getInvalidHeaders().isEmpty() );
        assertEquals( "B", r.inferredValueOf( SewerProperty.KH_2_MATERIAL ) );
        // compareTo rather than equals, since BigDecimal equals also compares scale, so 40.4 and
        // 40.40 would differ.
        assertEquals( 0, new BigDecimal( "40.4" ).compareTo( (BigDecimal) r.inferredValueOf( SewerProperty.KH_1_HALTUNGSLAENGE ) ) );
        // headers without a value neither count nor disagree
        r = p.crossValidateHeaders( null, Arrays.asList( new Object[] { a, new Rec( new Object[0] ), new Rec( new Object[0] ) } ) );
        // Both empty headers count as omissions, yet the material is still inferred from the two
        // that carry B.
        assertTrue( r.getInvalidHeaders().isEmpty() );
        assertEquals( 2, r.getObmissionHeaders().size() );
        assertEquals( "B", r.inferredValueOf( SewerProperty.KH_2_MATERIAL ) );
        // one of three departs: an outlier
        r = p.crossValidateHeaders( null, Arrays.asList( new Object[] { a, b, new Rec( new Object[] { "h-3-material", "STZ" } ) } ) );
        // Two headers say B and the third says STZ, so only the STZ header is invalid.
        assertEquals( 1, r.getInvalidHeaders().size() );
        assertEquals( "Only this inspection departs from the value the other inspections of this sewer agree on.",
            ( (HeaderConflict) r.conflictsOf( (InspHeader) r.getInvalidHeaders().iterator().next() ).iterator().next() ).getExplanation() );
    }

    @Test
    public void conflictsHashAsTheyCompare() throws Exception {
        // equal marks, errors and omissions: equal, whatever else the context holds
        HeaderConflict a = new HeaderConflict();
        // Only a receives a header context, yet both stay equal and hash alike.
        HeaderConflict b = new HeaderConflict();
        a.setHeaderContext( Collections.singletonMap( attr( "h-3-material" ), "B" ) );
        assertEquals( a, b );
        assertEquals( a.hashCode(), b.hashCode() );
    }

    @Test
    public void matchesConflict() throws Exception {
        // The conflict comes from the non-existent date together with the missing name.
        Rec h = header( "31.04.2004", null, 0, 300, 300 );
        HeaderConflict c = (HeaderConflict) p.validateFormally( (InspHeader) h ).getHeaderConflicts().get( 0 );
        // The same date and missing name match even with profile 0.0 instead of 0 and a different
        // height and width.
        assertTrue( p.matchesConflict( c, header( "31.04.2004", null, new BigDecimal( "0.0" ), 200, 200 ) ) );
        // A different date, a name being present, or profile type 3 each break the match.
        assertFalse( p.matchesConflict( c, header( "30.04.2004", null, 0, 300, 300 ) ) );
        assertFalse( p.matchesConflict( c, header( "31.04.2004", "H1", 0, 300, 300 ) ) );
        assertFalse( p.matchesConflict( c, header( "31.04.2004", null, 3, 300, 300 ) ) );

        h = header( "01.02.2004", "H1", 0, 300, 300 );
        h.values.put( "h-3-material", "PVC" );
        // The logical conflict of a crack on PVC.
        LineConflict l = (LineConflict) p.validateLogically( h, line( "5", "RI", "O", null, null ) ).getLineConflicts().get( 0 );
        // Location and position may differ; the code and the material must agree for a match.
        assertTrue( p.matchesConflict( l, h, line( "9", "RI", "R", null, null ) ) );
        assertFalse( p.matchesConflict( l, h, line( "9", "OB", "R", null, null ) ) );
        h.values.put( "h-3-material", "B" );
        assertFalse( p.matchesConflict( l, h, line( "9", "RI", "R", null, null ) ) );

        // The formal conflict of a VF line without position matches another VF line only while its
        // position is missing too.
        LineConflict f = (LineConflict) p.validateFormally( (InspLine) line( "5", "VF", null, null, null ) ).getLineConflicts().get( 0 );
        assertTrue( p.matchesConflict( f, h, line( "7", "VF", null, null, null ) ) );
        assertFalse( p.matchesConflict( f, h, line( "7", "VF", "O", null, null ) ) );
    }

    @Test
    public void findExtendedDamage() throws Exception {
        // K at 4 spans the whole sewer (0 to 21) and R at 6 the whole pipe (0.5 to 20). Number 1
        // pairs A at 3 with E at 7; E at 8 has no start and runs from the pipe start; A at 9 has
        // no end and runs to the pipe end.
        Rec[] lines = {
            line( "0", "SA", null, null, null ), line( "0.5", "RA", null, null, null ),
            line( "3", "RI", "O", "A", "1" ), line( "4", "OB", "R", "K", null ),
            line( "6", "VF", "U", "R", null ), line( "7", "RI", "O", "E", "1" ),
            line( "8", "OB", "L", "E", "2" ), line( "9", "RI", "O", "A", "3" ),
            line( "20", "RE", null, null, null ), line( "21", "SE", null, null, null ) };
        DamageExtensionResult r = p.findExtendedDamage( inspection( header( "01.02.2004", "H1", 0, 300, 300 ), lines ) );
        // The bounds come from the marks: SA at 0, SE at 21, RA at 0.5, RE at 20.
        assertEquals( new BigDecimal( 0 ), r.getStartOfSewer() );
        assertEquals( new BigDecimal( 21 ), r.getEndOfSewer() );
        assertEquals( new BigDecimal( "0.5" ), r.getStartOfPipe() );
        assertEquals( new BigDecimal( 20 ), r.getEndOfPipe() );
        // sewer-wide, pipe-wide, end-only 2, paired 1, start-only 3, by start, global ones first
        assertDamages( "0-21 4, 0.5-20 6, 0.5-8 8, 3-7 3, 9-20 9", r.getExtendedDamages() );

        // Against the flow the same lines give mirrored spans, start and end swapped, ordered by
        // descending start after the global ones.
        Rec h = header( "01.02.2004", "H1", 0, 300, 300 );
        h.values.put( "h-3-untersuchungsrichtung", "G" );
        r = p.findExtendedDamage( inspection( h, lines ) );
        assertDamages( "21-0 4, 20-0.5 6, 20-9 9, 8-0.5 8, 7-3 3", r.getExtendedDamages() );
    }

    static Rec damage( String at, String code, String clock, Object num1, Object num2 ) {
        // num-1 and num-2 are stored even when null, so the key is present with a null value.
        Rec r = line( at, code, clock, null, null );
        r.values.put( "h-4-num-1", num1 == null ? null : new BigDecimal( num1.toString() ) );
        r.values.put( "h-4-num-2", num2 == null ? null : new BigDecimal( num2.toString() ) );
        return r;
    }

    @Test
    public void correlate() throws Exception {
        Rec h = header( "01.02.2004", "H1", 0, 300, 300 );
        // The second argument of correlate, 30 m, is the length the against-the-flow case mirrors
        // over; all five categories occur once except evolved, which occurs twice.
        Rec[] from = {
            damage( "5", "RI", "O", "2", "10" ), damage( "10", "RI", "R", "2", "10" ), damage( "14", "OB", "U", null, "10" ),
            damage( "18", "VF", "L", null, null ), damage( "22", "VF", "O", null, null ) };
        // the same; the width (arithmetic) changed; the share (num-zusatz) changed; a new lateral;
        // the joint at 18 gone; the one at 22 now a lateral
        Rec[] to = {
            damage( "5", "RI", "O", "2", "10" ), damage( "10", "RI", "R", "4", "10" ), damage( "14", "OB", "U", null, "30" ),
            damage( "16", "AN", "R", null, null ), damage( "22", "AN", "O", null, null ) };
        // One correlator comes back for this pair of inspections.
        List l = p.correlate( null, new BigDecimal( 30 ), inspection( h, from ), inspection( h, to ) );
        assertEquals( 1, l.size() );
        InspectionCorrelator c = (InspectionCorrelator) l.get( 0 );
        assertCorrelations( "5-5 unchanged, 10-10 evolved, 14-14 evolved, null-16 new, 18-null cleared, 22-22 replaced", c );
        assertEquals( 1, c.getUnchangedDamageCount() );
        assertEquals( 2, c.getEvolvedDamageCount() );
        assertEquals( 1, c.getNewDamageCount() );
        assertEquals( 1, c.getClearedDamageCount() );
        assertEquals( 1, c.getReplacedDamageCount() );
        assertEquals( 0, c.getVersatzkorrektur(), 1e-9 );

        // against the flow over 30 m, 24.7 lies at 5.3: shifted by 0.3, otherwise the same
        Rec g = header( "01.02.2005", "H1", 0, 300, 300 );
        // 30 minus 24.7 gives 5.3; compared with the earlier line at 5, the correction is 5 minus
        // 5.3, that is -0.3.
        g.values.put( "h-3-untersuchungsrichtung", "G" );
        c = (InspectionCorrelator) p.correlate( null, new BigDecimal( 30 ), inspection( h, new Rec[] { from[0] } ),
            inspection( g, new Rec[] { damage( "24.7", "RI", "O", "2", "10" ) } ) ).get( 0 );
        assertCorrelations( "5-24.7 unchanged", c );
        assertEquals( -0.3, c.getVersatzkorrektur(), 1e-9 );
    }

    /**
     * Renders each line correlation as "from-to category", writing null for a missing side, then
     * strips the brackets of List.toString to compare with a comma-separated string.
     */
    static void assertCorrelations( String expected, InspectionCorrelator c ) {
        List l = new ArrayList();
        for ( int i = 0; i < c.getCorrelations().size(); i++ ) {
            InspLineCorrelation k = (InspLineCorrelation) c.getCorrelations().get( i );
            l.add( ( k.getFrom() == null ? null : k.getFrom().getLocation() ) + "-"
                + ( k.getTo() == null ? null : k.getTo().getLocation() ) + " " + k.getCategory().getName() );
        }
        assertEquals( expected, l.toString().replaceAll( "[\\[\\]]", "" ) );
    }

    /**
     * The reader's errors on the shipped definition with its first "from" replaced by "to"; it
     * must then give no script.
     */
    static List definitionErrors( String from, String to ) throws Exception {
        // Reads the whole resource as one string, since the delimiter \A matches only at the
        // input's start.
        String d = new Scanner( InspFormatProcessorTest.class.getClassLoader().getResourceAsStream(
            "com/cyteto/status/format/pool/status-format-isybau.xml" ), "UTF-8" ).useDelimiter( "\\A" ).next();
        int i = d.indexOf( from );
        // Fails here, rather than testing an unchanged definition, when the fragment to replace is
        // missing.
        assertTrue( i >= 0 );
        // Only the first occurrence is replaced.
        d = d.substring( 0, i ) + to + d.substring( i + from.length() );
        InfoGroup g = (InfoGroup) TechInfoImpl.createManager().read( new ByteArrayInputStream( d.getBytes( "UTF-8" ) ) ).getContent();
        FormatReader r = FormatReader.getInstance();
        // A definition with errors must give no script; the reader's collected errors are what the
        // caller checks.
        assertNull( r.fromTable( g ) );
        return r.getErrors();
    }

    @Test
    public void faultyDefinition() throws Exception {
        // no direction attribute, an expression of no kind, a table of the wrong system, a
        // constrained enumeration without base, two length flags, field groups not a group:
        // each fails the read with its error, none throws
        assertEquals( "[/correlation: insp-richtung: missing 'symbol']",
            definitionErrors( "<symbol key=\"insp-richtung\" value=\"h-3-untersuchungsrichtung\"/>", "" ).toString() );
        // These cases are checked with contains, since one change can produce further errors
        // beside the one asserted.
        assertTrue( definitionErrors( "<tag key=\"fuzzy-expr-tag\"/><tag key=\"fuzzification-tag\"/>", "<tag key=\"fuzzy-expr-tag\"/>" )
            .contains( "/correlation/correlation/left/left: unrecognized fuzzy expression (missing fuzzification-tag, inference-tag?)" ) );
        assertTrue( definitionErrors( "<ref key=\"left\" to=\"s2\"/><ref key=\"right\" to=\"s3\"/>", "<ref key=\"left\" to=\"s3\"/><ref key=\"right\" to=\"s3\"/>" )
            .contains( "/correlation/correlation/left/table: left fuzzy set system incompatible" ) );
        assertTrue( definitionErrors( "<ref key=\"base\" to=\"codes\"/>", "" )
            .contains( "/validation/formal-rules/6/conditions/1/test/enum: base: missing subgroup" ) );
        assertEquals( "[/validation/formal-rules/1: multiple length flags set]",
            definitionErrors( "<tag key=\"start-of-sewer-flag\"/>", "<tag key=\"start-of-sewer-flag\"/><tag key=\"end-of-sewer-flag\"/>" ).toString() );
        assertEquals( "[/validation/formal-rules/5: field-groups: required subgroup]",
            definitionErrors( "<tag key=\"control-flag\"/>", "<tag key=\"control-flag\"/><symbol key=\"field-groups\" value=\"1\"/>" ).toString() );
    }

    @Test
    public void unknownPoolOrFormat() throws Exception {
        try {
            // An unknown pool already fails in the factory's constructor.
            new InspectionProcessorFactory( "no-such-pool" );
            fail();
        } catch ( RuntimeException e ) {
            assertEquals( "cannot get pool", e.getMessage() );
        }
        try {
            // An unknown format fails only when the processor is created.
            new InspectionProcessorFactory( "status" ).createProcessor( "no-such-format" );
            fail();
        } catch ( RuntimeException e ) {
            assertEquals( "unresolvable format ID", e.getMessage() );
        }
    }

    static void assertDamages( String expected, List damages ) {
        List l = new ArrayList();
        for ( int i = 0; i < damages.size(); i++ ) {
            ExtendedDamage d = (ExtendedDamage) damages.get( i );
            // Each damage renders as "start-end", followed by the location of the line it was
            // reported with.
            l.add( d.getStartLocation() + "-" + d.getEndLocation() + " " + d.getLine().getLocation() );
        }
        assertEquals( expected, l.toString().replaceAll( "[\\[\\]]", "" ) );
    }
}
