/*
 * Replacement of the maker's library de.go2learning.xml.parser, which cannot be had: written
 * from this project's callers (IsybauParser and IsybauFormatHandler), members they use only.
 */
package de.go2learning.xml.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The record types of a fixed-width file, as read by FixedFileFormatFactory. Each record type is
 * recognised by a key at a fixed column and names the handler method it calls and its fields.
 */
public class FixedFileFormat {

    private List records = new ArrayList();

    FixedFileFormat() {
    }

    void addRecord( Record r ) {
        records.add( r );
    }

    /**
     * The first record type whose key stands at its column of the line, or null.
     */
    Record recordOf( String line ) {
        Iterator i = records.iterator();
        while ( i.hasNext() ) {
            Record r = (Record) i.next();
            if ( line.startsWith( r.key, r.column ) ) {
                return r;
            }
        }
        return null;
    }

    static class Record {

        final String name;
        final String key;
        /** 0-based */
        final int column;
        final String handler;
        private List fields = new ArrayList();

        Record( String name, String key, int column, String handler ) {
            this.name = name;
            this.key = key;
            this.column = column;
            this.handler = handler;
        }

        /**
         * A field starts at the 0-based column start and is length characters wide.
         */
        void addField( String name, int start, int length ) {
            fields.add( new Field( name, start, length ) );
        }

        /**
         * Each field's text, blank-padded to its width where the line ends early.
         */
        Map values( String line ) {
            Map m = new HashMap();
            Iterator i = fields.iterator();
            while ( i.hasNext() ) {
                Field f = (Field) i.next();
                int end = f.start + f.length;
                StringBuffer b = new StringBuffer();
                if ( f.start < line.length() ) {
                    b.append( line.substring( f.start, Math.min( end, line.length() ) ) );
                }
                while ( b.length() < f.length ) {
                    b.append( ' ' );
                }
                m.put( f.name, b.toString() );
            }
            return m;
        }
    }

    private static class Field {

        final String name;
        final int start;
        final int length;

        Field( String name, int start, int length ) {
            this.name = name;
            this.start = start;
            this.length = length;
        }
    }
}
