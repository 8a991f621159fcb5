/*
 * Replacement of the maker's library de.go2learning.xml.parser, which cannot be had: written
 * from this project's callers (IsybauParser and IsybauFormatHandler), members they use only.
 */
package de.go2learning.xml.parser;

import java.util.Map;

/**
 * Base of the handlers FixedFormatReader drives: for each line of a record type the reader calls
 * the public no-argument method the record type names, for any other line unhandledLine().
 */
public class FixedFormatContentHandler {

    final FixedFileFormat format;
    private FixedFileFormat.Record record;
    private String line;
    private int lineNumber;

    public FixedFormatContentHandler( FixedFileFormat format ) {
        this.format = format;
    }

    /**
     * A new map of the current record's field names to their text.
     */
    public Map getValueMap() {
        return record.values( line );
    }

    public String getCurrentLine() {
        return line;
    }

    /**
     * 1-based; every line of the input counts.
     */
    public int getCurrentLineNumber() {
        return lineNumber;
    }

    /**
     * Called for a line of no record type; does nothing here.
     */
    protected void unhandledLine() {
    }

    void setCurrent( String line, int lineNumber, FixedFileFormat.Record record ) {
        this.line = line;
        this.lineNumber = lineNumber;
        this.record = record;
    }
}
