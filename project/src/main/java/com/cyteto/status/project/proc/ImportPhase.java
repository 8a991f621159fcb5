/*
 * Persistent enumeration of the import processor's phases, stored as integers through Hibernate's
 * PersistentEnum. Each constant's integer is its position in declaration order, and fromInt maps
 * an integer back to the constant.
 */
package com.cyteto.status.project.proc;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An enumaration of the possible phases of the import processor
 */

public final class ImportPhase
    extends org.apache.commons.lang.enums.Enum
    implements PersistentEnum {



    private final static Log log = LogFactory.getLog(ImportPhase.class);



    /**
     * Must be declared before the constants, because static initializers run in textual order and
     * every constructor adds to this list.
     */
    private static final List values = new ArrayList();
    /**
     * Runs after super() but before the constructor body adds this instance, so PREPARING_IMPORT
     * gets 0, CLEARING_LINE_CONFLICTS 1 and POST_IMPORT_CLEAN_UP 10; reordering or inserting
     * constants changes the stored values.
     */
    private int pos = values.size();

    public static final ImportPhase PREPARING_IMPORT =
        new ImportPhase("preparingImport");
    public static final ImportPhase CLEARING_LINE_CONFLICTS =
        new ImportPhase("clearingLineConflicts");
    public static final ImportPhase CLEARING_EXT_DAMAGES =
        new ImportPhase("clearingExtDamages");
    public static final ImportPhase CLEARING_DATA =
        new ImportPhase("clearingData");
    public static final ImportPhase CLEARING_AREAS =
        new ImportPhase("clearingAreas");
    public static final ImportPhase PARSING_INSP_DATA =
        new ImportPhase("parsingInspData");
    public static final ImportPhase PARSING_BASE_DATA =
        new ImportPhase("parsingBaseData");
    public static final ImportPhase VALIDATING =
        new ImportPhase("validating");
    public static final ImportPhase SAVING_STATISTICS =
        new ImportPhase("savingStatistics");
    public static final ImportPhase DENORMALIZING =
        new ImportPhase("denormalizing");
    public static final ImportPhase POST_IMPORT_CLEAN_UP =
        new ImportPhase("postImportCleanUp");



    private ImportPhase(String name) {
        super(name);
        values.add(this);
    }



    /**
     * Accepts 0 to size minus one, here 0 to 10; 11 or -1 is logged and rejected with
     * IllegalArgumentException.
     */
    public static PersistentEnum fromInt(int i) {

        if(0 <= i && i < values.size()) {
            return (ImportPhase)values.get(i);
        }

        log.fatal("fromInt: illegal value: " + i);
        throw new IllegalArgumentException("illegal value");
    }



    public int toInt() {
        return pos;
    }



}
