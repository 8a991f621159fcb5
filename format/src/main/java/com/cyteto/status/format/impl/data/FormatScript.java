package com.cyteto.status.format.impl.data;

import com.cyteto.status.data.logic.LogFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A complete script.
 * 
 */
public class FormatScript
{

    private static final Log log = LogFactory.getLog( FormatScript.class );

    private LogFormat logicFormat;
    
    private ValidationScript validationScript;

    /** A correlation script is a local data descriptor and command script defining
     * how to process sewer pipe cross section profiles. */
    private CorrelationScript correlationScript;
    
    /**
     * FormatReaderImpl.fromTable calls this only when all three parts are non-null, so the getters
     * then return non-null values.
     */
    FormatScript( LogFormat format, ValidationScript val, CorrelationScript corr )
    {
        this.logicFormat = format;
        this.validationScript = val;
        this.correlationScript = corr;
    }

    public LogFormat getLogicFormat()
    {
        return logicFormat;
    }

    public ValidationScript getValidationScript()
    {
        return validationScript;
    }

    public CorrelationScript getCorrelationScript()
    {
        return correlationScript;
    }

}
