/*
 * Replacement of the maker's library de.go2learning.xml.parser, which cannot be had: written
 * from this project's callers (IsybauParser and IsybauFormatHandler), members they use only.
 */
package de.go2learning.xml.parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a format description:
 * <pre>
 * &lt;fixed-file-format&gt;
 *   &lt;record name="H4" key="H4" column="1" handler="handleSectionDamage"&gt;
 *     &lt;field name="h-4-stationierung" start="4" length="6"/&gt; ...
 * </pre>
 * Columns are 1-based; a line is of a record type when the record's key stands at its column.
 */
public class FixedFileFormatFactory {

    private static final Log log = LogFactory.getLog( FixedFileFormatFactory.class );

    public static FixedFileFormat createFormat( InputStream in )
        throws IOException, SAXException, ParserConfigurationException {

        if ( in == null ) {
            log.fatal( "createFormat: null stream" );
            throw new IllegalArgumentException( "null stream" );
        }

        Element d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in )
            .getDocumentElement();
        FixedFileFormat format = new FixedFileFormat();
        NodeList records = d.getElementsByTagName( "record" );
        for ( int i = 0; i < records.getLength(); i++ ) {
            Element r = (Element) records.item( i );
            FixedFileFormat.Record record = new FixedFileFormat.Record(
                r.getAttribute( "name" ),
                r.getAttribute( "key" ),
                Integer.parseInt( r.getAttribute( "column" ) ) - 1,
                r.getAttribute( "handler" ) );
            NodeList fields = r.getElementsByTagName( "field" );
            for ( int j = 0; j < fields.getLength(); j++ ) {
                Element f = (Element) fields.item( j );
                record.addField(
                    f.getAttribute( "name" ),
                    Integer.parseInt( f.getAttribute( "start" ) ) - 1,
                    Integer.parseInt( f.getAttribute( "length" ) ) );
            }
            format.addRecord( record );
        }
        return format;
    }
}
