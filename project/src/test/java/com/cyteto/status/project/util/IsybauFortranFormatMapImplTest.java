/*
 * Checks the fixed-width Fortran formats that the IsybauFortranFormatMapImpl singleton gives for
 * sewer properties, manhole properties and the log fields of the ISYBAU description. One test
 * reads single formats and the whole field map. Another shows that a field object built outside
 * that description is refused. The last parses the two XML record layouts from the classpath and
 * compares each known field's width and alphanumeric type with the map.
 */
package com.cyteto.status.project.util;

import static org.junit.Assert.*;

import com.cyteto.status.common.Datatype;
import com.cyteto.status.common.FortranFormat;
import com.cyteto.status.data.base.ManholeProperty;
import com.cyteto.status.data.base.SewerProperty;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.data.logic.LogFormat;
import com.cyteto.status.data.logic.LogFormatImplementation;

import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The fixed-width formats of the ISYBAU properties and fields. */
public class IsybauFortranFormatMapImplTest {

    private final IsybauFortranFormatMap map = IsybauFortranFormatMapImpl.getInstance();
    private final IsybauFormatDescription isybau =
        LogFormatImplementation.getInstance().getIsybauDescription();

    @Test
    public void givesFormatsOfPropertiesAndFields() {
        FortranFormat f = map.getFormat( SewerProperty.KH_1_HALTUNGSLAENGE );
        assertEquals( FortranFormat.FIXED, f.getDesignator() );
        assertEquals( 6, f.getLength() );
        assertEquals( 2, f.getPrecision() );
        // A property without a format gives null rather than an exception.
        assertNull( map.getFormat( SewerProperty.BEDEUTUNG ) );

        f = map.getFormat( ManholeProperty.KS_1_STATUS );
        assertEquals( FortranFormat.INTEGER, f.getDesignator() );
        assertEquals( 1, f.getLength() );
        assertFalse( f.isPrecisionProvided() );

        f = map.getFormat( isybau.getH4Kuerzel7() );
        assertEquals( FortranFormat.ALPHA, f.getDesignator() );
        assertEquals( 7, f.getLength() );

        // The map's key set must equal the description's field set exactly, with no extra or
        // missing fields.
        Map all = map.getIsybauFieldFormats();
        assertEquals( new HashSet( isybau.getIsybauFormat().getFields() ), all.keySet() );
        assertEquals( FortranFormat.createFixedFormat( 7, 2 ), all.get( isybau.getH4Num1() ) );
        try {
            // Any change to the returned map must throw UnsupportedOperationException; reaching
            // fail means the map could be changed.
            all.clear();
            fail( "modifiable" );
        } catch ( UnsupportedOperationException e ) {
        }
    }

    @Test( expected = IllegalArgumentException.class )
    public void rejectsOtherField() {
        // The field is a new anonymous object, not one taken from the description, so the map must
        // throw IllegalArgumentException whatever its id.
        map.getFormat( new LogField() {
            public String getId() { return "h-4-stationierung"; }
            public Datatype getType() { return Datatype.NUMERIC; }
            public LogFormat getFormat() { return null; }
            public int compareTo( Object o ) { return 0; }
        } );
    }

    /** Types follow the properties' and fields' types; widths agree with the record layouts. */
    @Test
    public void agreesWithTypesAndRecordLayouts() throws Exception {
        int checked = 0;
        String[] layouts = { "isybau-k.xml", "isybau-h.xml" };
        for ( int l = 0; l < layouts.length; l++ ) {
            NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse( getClass().getResourceAsStream( "/com/cyteto/status/project/parser/isybau/" + layouts[l] ) )
                .getElementsByTagName( "field" );
            for ( int i = 0; i < fields.getLength(); i++ ) {
                Element e = (Element) fields.item( i );
                String name = e.getAttribute( "name" );
                FortranFormat f;
                // The type stays null for manhole properties, so only the width of those formats
                // is checked.
                Datatype t = null;
                if ( SewerProperty.getEnum( name ) != null ) {
                    f = map.getFormat( SewerProperty.getEnum( name ) );
                    t = SewerProperty.getType( SewerProperty.getEnum( name ) );
                } else if ( ManholeProperty.getEnum( name ) != null ) {
                    f = map.getFormat( ManholeProperty.getEnum( name ) );
                } else if ( name.startsWith( "h-4-" ) ) {
                    LogField lf = isybau.getIsybauFormat().fieldFromName( name );
                    f = map.getFormat( lf );
                    t = lf.getType();
                } else {
                    // Layout fields that are neither a known property nor an h-4- field are
                    // skipped and not counted.
                    continue;
                }
                assertEquals( name, f.getLength(), Integer.parseInt( e.getAttribute( "length" ) ) );
                if ( t != null ) {
                    // A field has type ALPHA exactly when its format's designator is ALPHA, so
                    // numeric fields must not use an alpha format.
                    assertEquals( name, t == Datatype.ALPHA, f.getDesignator() == FortranFormat.ALPHA );
                }
                checked++;
            }
        }
        // The count must equal one less than the number of sewer properties, plus every manhole
        // property and every ISYBAU field.
        assertEquals( SewerProperty.getEnumList().size() - 1 + ManholeProperty.getEnumList().size()
            + isybau.getIsybauFormat().getFields().size(), checked );
    }
}
