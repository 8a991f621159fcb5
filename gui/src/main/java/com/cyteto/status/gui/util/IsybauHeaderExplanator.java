/*
 * Gives readable text for two inspection header attributes, Untersuchungsrichtung and
 * Untersuchungsart, as required by HeaderExplanator. Each public method takes its attribute from
 * the shared Isybau description and hands it to a private helper. That helper prefers the long
 * text from the formal header validation result and otherwise formats the raw header value.
 */
package com.cyteto.status.gui.util;

import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.data.logic.IsybauFormatDescription;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogFormatImplementation;
import com.cyteto.status.format.FormalHeaderValidationResult;
import com.cyteto.status.project.proc.HeaderExplanator;

import java.text.Format;

public class IsybauHeaderExplanator implements HeaderExplanator {

    /**
     * Fetched once when the class loads, so every instance shares the same description.
     */
    private static final IsybauFormatDescription isybau;
    static {
        isybau = LogFormatImplementation.getInstance().getIsybauDescription();
    }

    private Format standardFormat;

    public IsybauHeaderExplanator() {
        standardFormat = new AlphaIntFixedFormat();
    }

    public String explainUntersuchungsrichtung(FormalHeaderValidationResult fh,
                    Inspection insp) {
        return format( fh, insp, isybau.getH3Untersuchungsrichtung() );
    }

    public String explainUntersuchungsart(FormalHeaderValidationResult fh,
                    Inspection insp) {
        return format( fh, insp, isybau.getH3Untersuchungsart() );
    }

    /**
     * Returns null when there is neither a long text nor a header value; a raw value goes through
     * the AlphaIntFixedFormat created in the constructor.
     */
    private String format(FormalHeaderValidationResult fh, Inspection insp,
                    LogAttr attr) {
        String longtext = fh.getLongtext( attr, null );
        if (longtext == null) {
            Object value = insp.getHeader().getValue( attr );
            if (value != null) {
                longtext = standardFormat.format( value );
            }
        }
        return longtext;
    }
}
