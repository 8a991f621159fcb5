/*
 * Turns an ImportPhase into readable text by using its name as a key into a resource bundle named
 * after this class, which the static block loads once along with the logger. Only formatting is
 * supported; parsing always throws.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.project.proc.ImportPhase;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Format an ImportPhase as a language specific readable text.
 */
class ImportPhaseFormat extends Format {

    private static final Log log;
    private static final ResourceBundle values;

    /**
     * A null obj appends nothing, so the inherited format(Object) yields an empty string for it; a
     * name missing from the bundle makes getString throw MissingResourceException.
     */
    public StringBuffer format(Object obj, StringBuffer b, FieldPosition pos) {

        if ((b == null) || (pos == null)) {
            log.fatal( "format: null parameters" );
            throw new NullPointerException( "null parameters" );
        }

        if ((obj != null)
                && !(obj instanceof ImportPhase)) {
            log.fatal( "format: formating Strings only" );
            throw new IllegalArgumentException( "formating Strings only" );
        }
        if (obj != null) {
            ImportPhase e = (ImportPhase) obj;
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
        log = LogFactory.getLog (ImportPhaseFormat.class);
        // The bundle is looked up for the default locale, with the fully qualified class name as
        // its base name.
        values = ResourceBundle.getBundle (ImportPhaseFormat.class.getName ());
    }
}
