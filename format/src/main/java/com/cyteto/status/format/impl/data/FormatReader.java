/*
 * Entry point for building formats: getInstance returns a new FormatReaderImpl, fromTable turns a
 * folder InfoGroup into a FormatScript, and getErrors returns the problems found.
 */
package com.cyteto.status.format.impl.data;

import com.cyteto.techinfo.data.InfoGroup;

import java.util.List;

/**
 * Creates formats from TECHINFO tables.
**/
public abstract class FormatReader {

    public static FormatReader getInstance() {
        return new FormatReaderImpl();
    }

    public abstract List getErrors();

    public abstract FormatScript fromTable( InfoGroup folder );

}
