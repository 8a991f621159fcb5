/*
 * Maps a ProjectProcessingState to display text. The state's name is the key into a resource
 * bundle named after this class, which the static block loads together with the logger. format
 * appends that text to the caller's buffer and returns the same buffer, and parsing is not
 * supported.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.project.data.ProjectProcessingState;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Format a ProjectProcessingState as a language specific text.
 */
class ProcessingStateFormat extends Format {

    private static final Log log;
    private static final ResourceBundle values;

    public StringBuffer 
    format (
        Object obj,
        StringBuffer b,
        FieldPosition pos) {
    
        if ((b == null) || (pos == null)) {
            log.fatal ( "format: null parameters");
            throw new NullPointerException ("null parameters");
        }

        // A null obj passes this check and leaves the buffer untouched, so the inherited
        // format(Object) gives an empty string for it.
        if (
            (obj != null) &&
            (!(obj instanceof ProjectProcessingState))) {
            log.fatal ("format: formating ProjectProcessingState only");
            throw new IllegalArgumentException ("formating ProjectProcessingState only");
        }
        if (obj != null) {
            ProjectProcessingState e = (ProjectProcessingState) obj;
            // The lookup uses the default locale; an absent key throws MissingResourceException
            // instead of falling back to the name.
            b.append (values.getString (e.getName ()));
        }
        return b;
    }

    public Object 
    parseObject (
        String str,
        ParsePosition pp) {
        // Always throws, so the inherited parseObject(String) cannot turn text back into a state
        // either.
        throw new UnsupportedOperationException ();
    }

    /**
     * Sets up the logger and the bundle holding the readable texts.
     */
    static {
        log = LogFactory.getLog (ProcessingStateFormat.class);
        values = ResourceBundle.getBundle (ProcessingStateFormat.class.getName ());
    }
}
