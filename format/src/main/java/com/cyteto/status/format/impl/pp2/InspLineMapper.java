package com.cyteto.status.format.impl.pp2;

import com.cyteto.status.format.impl.data.CorrelationScript;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides for mapping lines of two inspections.
 */
public abstract class InspLineMapper {
    private static final Log log = LogFactory.getLog( InspLineMapper.class );
    
    /**
     * The returned mapper needs both locators set before map is called; otherwise map throws
     * IllegalStateException.
     */
    public static InspLineMapper getInstance( CorrelationScript script ) {

        if (script == null) {
            log.fatal( "getInstance: null arg" );
            throw new IllegalArgumentException( "null arg" );
        }

        // Each call creates a fresh instance. map keeps its working state in fields, so one
        // instance should not serve concurrent map calls.
        return new InspLineMapperImpl( script );
    }

    /**
     * Sets locator for the "from" side.
     */
    public abstract void setFromLocator( NormalizedLocationAccessor loc );

    /**
     * Sets locator for the "to" side.
     */
    public abstract void setToLocator( NormalizedLocationAccessor loc );

    /**
     * Maps lines of "from" and "to" coordinate systems. In most cases, both coordinate systems
     * will contain a different number of lines. The mapping process therefore assigns subsets
     * of lines 1-to-N and 1-to-M, with N and M not necessarily 1.
     *
     * @param from List of {@link InspLine} from the "from" coordinate system. Not null.
     * @param to List of {@link InspLine} from the "to" coordinate system. Not null.
     * @param maxSolutionCount <=0 - no limit else number of solutions to find.
     *
     * @return List of {@link InspMapping} instances enumerating the found mappings. Will
     * <em>not</em> be null, but may be empty.
     */
    public abstract List map(
            List from,
            List to,
            int maxSolutionCount );
}
