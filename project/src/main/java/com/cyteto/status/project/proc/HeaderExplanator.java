package com.cyteto.status.project.proc;

import com.cyteto.status.data.inspection.Inspection;
import com.cyteto.status.format.FormalHeaderValidationResult;

/**
 * Defines methods to give explanations of Untersuchungsrichtung and
 * Untersuchungsart depending on a specific technical layer version.
 * Usually, such explanations mirror the behaviour when importing
 * inspection data. Using explanations might be interesting in indicating
 * header data to clients.
 */
public interface HeaderExplanator {


    /**
     * Produces an explanation for the Untersuchungsrichtung depending on
     * a technical layer version.
     *
     * @param validationResult the formal validation result
     * @param insp the inspection to process
     * @return the explanation text, or <code>null</code> if none was obtained
     */

    String explainUntersuchungsrichtung(
                FormalHeaderValidationResult validationResult,
                Inspection insp
            );

    /**
     * Produces an explanation for the Untersuchungsart depending on
     * a technical layer version.
     *
     * @param validationResult the formal validation result
     * @param insp the inspection to process
     * @return the explanation text, or <code>null</code> if none was obtained
     */

    String explainUntersuchungsart(
                FormalHeaderValidationResult validationResult,
                Inspection insp
            );

}
