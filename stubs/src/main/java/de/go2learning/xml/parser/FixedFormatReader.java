/*
 * Replacement of the maker's library de.go2learning.xml.parser, which cannot be had: written
 * from this project's callers (IsybauParser and IsybauFormatHandler), members they use only.
 */
package de.go2learning.xml.parser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * Reads a fixed-width file line by line and hands each line to the content handler.
 */
public class FixedFormatReader {

    private static final Log log = LogFactory.getLog( FixedFormatReader.class );

    private FixedFormatContentHandler handler;

    public FixedFormatReader() {
    }

    public void setContentHandler( FixedFormatContentHandler handler ) {
        this.handler = handler;
    }

    /**
     * Reads the character stream of the source, else its byte stream in the source's encoding
     * (ISO-8859-1 if it names none). An exception from a handler method ends the parse.
     */
    public void parse( InputSource source ) throws Exception {

        Reader in = source.getCharacterStream();
        if ( in == null ) {
            String enc = source.getEncoding();
            in = new InputStreamReader( source.getByteStream(), enc == null ? "ISO-8859-1" : enc );
        }
        BufferedReader r = new BufferedReader( in );
        int n = 0;
        String line;
        while ( ( line = r.readLine() ) != null ) {
            FixedFileFormat.Record record = handler.format.recordOf( line );
            handler.setCurrent( line, ++n, record );
            if ( record == null ) {
                handler.unhandledLine();
                continue;
            }
            log.trace( "parse: line " + n + ": " + record.name );
            try {
                handler.getClass().getMethod( record.handler ).invoke( handler );
            } catch ( InvocationTargetException e ) {
                if ( e.getCause() instanceof Error ) {
                    throw (Error) e.getCause();
                }
                throw (Exception) e.getCause();
            }
        }
    }
}
