package com.cyteto.status.project.proc;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An enumaration of the possible phases of correlation
 */

public final class CorrelationPhase
    extends org.apache.commons.lang.enums.Enum
    implements PersistentEnum {



    /**
     * Persistent enumeration: the ordinal from toInt is the value Hibernate stores.
     */
    private final static Log log = LogFactory.getLog(CorrelationPhase.class);



    /**
     * Must be declared before the constants, because static initialisers run in text order and
     * each constructor appends to this list.
     */
    private static final List values = new ArrayList();
    /**
     * Runs before the constructor body adds this instance, so pos equals its list index: CLEARING
     * 0, PROCESSING 1, FINISHING 2. Reordering or inserting constants changes stored values, so
     * only append.
     */
    private int pos = values.size();

    /**
     * The CorrelationProcessor is removing all previous correlation records
     * for this project.
     */
    public static final CorrelationPhase CLEARING = new CorrelationPhase(
                                                        "clearing");

    /**
     * The CorrelationProcessor is processing the inspections and creating
     * correlation records for each pair of inspections.
     */
    public static final CorrelationPhase PROCESSING = new CorrelationPhase(
                                                          "processing");

    /**
     * The CorrelationProcessor is currently finishing the correlation,
     * such as setting the project state.
     */
    public static final CorrelationPhase FINISHING = new CorrelationPhase(
                                                         "finishing");



    private CorrelationPhase(String name) {
        super(name);
        values.add(this);
    }



    /**
     * Inverse of toInt. Any int outside 0 to size minus 1 is rejected.
     */
    public static PersistentEnum fromInt(int i) {

        if(0 <= i && i < values.size()) {
            return (CorrelationPhase)values.get(i);
        }

        log.fatal("fromInt: illegal value: " + i);
        throw new IllegalArgumentException("illegal value");
    }



    public int toInt() {
        return pos;
    }



}
