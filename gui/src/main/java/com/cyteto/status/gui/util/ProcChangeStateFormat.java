/*
 * Renders a ProcessingChangeState as text from a resource bundle whose base name is this class's
 * fully qualified name, with the state's name as the key. The logger and bundle are static and set
 * once when the class loads, and parseObject always throws, so the format works in one direction
 * only.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.project.data.ProcessingChangeState;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Format a ProcessingChangeState as a language specific text.
 */
class ProcChangeStateFormat extends Format {

    private static final Log log;
    private static final ResourceBundle values;

    /**
     * A null buffer or position is logged as fatal and rejected before anything is appended. Any
     * non-null object other than a ProcessingChangeState raises IllegalArgumentException, while
     * null appends nothing and returns the buffer unchanged.
     */
    public StringBuffer format(Object obj, StringBuffer b, FieldPosition pos) {

        if ((b == null) || (pos == null)) {
            log.fatal( "format: null parameters" );
            throw new NullPointerException( "null parameters" );
        }

        if ((obj != null)
                        && !(obj instanceof ProcessingChangeState)) {
            log.fatal( "format: formating Strings only" );
            throw new IllegalArgumentException( "formating Strings only" );
        }
        if (obj != null) {
            ProcessingChangeState e = (ProcessingChangeState) obj;
            // A name missing from the bundle makes getString throw MissingResourceException.
            b.append( values.getString( e.getName() ) );
        }
        return b;
    }

    public Object parseObject(String str, ParsePosition pp) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets up the logger and the bundle holding the readable texts.
     */
    static {
        log = LogFactory.getLog (ProcChangeStateFormat.class);
        values = ResourceBundle.getBundle (ProcChangeStateFormat.class.getName ());
    }
}
