/*
 * Global access point for format descriptions: a single SimpleLogFormatImplementation is created
 * at class load, and every getInstance call returns it.
 */
package com.cyteto.status.data.logic;

import com.cyteto.status.data.logic.impl.SimpleLogFormatImplementation;

public abstract class LogFormatImplementation {

    public abstract IsybauFormatDescription getIsybauDescription();

    public static LogFormatImplementation getInstance() {
        return instance;
    }


    private static final LogFormatImplementation instance =
        new SimpleLogFormatImplementation();

}
