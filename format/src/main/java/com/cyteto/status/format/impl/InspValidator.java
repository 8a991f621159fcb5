/*
 * Checks inspection headers and lines against a format script's rules and keeps the outcome in its
 * own fields, which the result getters read afterwards. Each of the four validate methods resets
 * the results it owns and runs its rules through the two private helpers, testHeaderCondition and
 * testLineConjunction. It then turns failed rules into HeaderConflict or LineConflict objects. The
 * helpers report their findings by writing them into the temporary fields, and the formally flag
 * decides whether they also collect omissions and resolved long texts. Calls share fields such as
 * valid and admissible, so the getters reflect the latest validate call, and several of them throw
 * until the matching validate method has run.
 */
package com.cyteto.status.format.impl;

import com.cyteto.status.data.inspection.InspHeader;
import com.cyteto.status.data.inspection.InspLine;
import com.cyteto.status.data.inspection.LengthMark;
import com.cyteto.status.data.logic.LogAttr;
import com.cyteto.status.data.logic.LogField;
import com.cyteto.status.format.FormalHeaderValidationResult;
import com.cyteto.status.format.FormalLineRule;
import com.cyteto.status.format.FormalLineValidationResult;
import com.cyteto.status.format.HeaderConflict;
import com.cyteto.status.format.LineConflict;
import com.cyteto.status.format.impl.data.CorrelationScript;
import com.cyteto.status.format.impl.data.EnumerationScript;
import com.cyteto.status.format.impl.data.EnumeratorScript;
import com.cyteto.status.format.impl.data.FormalHeaderRuleScript;
import com.cyteto.status.format.impl.data.FormalRuleScript;
import com.cyteto.status.format.impl.data.FormatScript;
import com.cyteto.status.format.impl.data.HeaderPredicate;
import com.cyteto.status.format.impl.data.LinePredicate;
import com.cyteto.status.format.impl.data.LogicHeaderRuleScript;
import com.cyteto.status.format.impl.data.LogicLineRuleScript;
import com.cyteto.status.format.impl.data.ValidationScript;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance holds state between a validate call and the getter calls that follow, so two
 * validations interleaved on the same instance overwrite each other's results.
 */
class InspValidator
implements FormalHeaderValidationResult,
FormalLineValidationResult {

    private static final Log log = LogFactory.getLog(InspValidator.class);

    /**
     * Supplies the fields read outside the rule loops: the longitudinal location, the inspection
     * direction attribute with its enumeration, and the field whose resolved text becomes the code
     * long text.
     */
    private CorrelationScript corrScript;
    /**
     * Holds the four rule lists; each validate method walks exactly one of them, in list order.
     */
    private ValidationScript script;

    //---------------------------------------------------------------------------
    //--- Validation Results
    //---------------------------------------------------------------------------

    private boolean valid;
    /**
     * Written only by validateFormally(InspHeader), through extractInspDirection.
     */
    private boolean reverseToFlow;
    /**
     * Cleared when a failed rule or conjunct is marked required; header and formal line validation
     * both write it, and validateFormally(InspLine) forces it to true once a rule applies.
     */
    private boolean admissible;
    private boolean controlCode;
    /**
     * Taken from whichever formal line rule had its results recorded, which is the most similar
     * one when none applies, so it can be true for an invalid line.
     */
    private boolean drain;
    private LengthMark lengthMark;
    /**
     * Value of the longitudinal location field from the last formal line validation; null when the
     * line lacks it, in which case that validation also adds a conflict.
     */
    private BigDecimal location;
    private List headerConflicts;
    private List lineConflicts;
    /**
     * Filled only by validateFormally(InspHeader), with the resolved texts of sequent predicates
     * tested in rules whose condition held.
     */
    private Map longtextByAttr;
    /**
     * Refers to the lineLongtexts map of the recorded formal rule; its being non-null is what
     * getFormalLineRule checks.
     */
    private Map longtextByField;
    /**
     * Null both before any check and when the applicable rule resolved no text for the code
     * correlator field.
     */
    private String codeLongtext;
    /**
     * Stays null when no formal rule applies.
     */
    private FormalLineRuleImpl formalLineRule;
    private List fieldGroups;

    //---------------------------------------------------------------------------
    //--- Temporary fields
    //---------------------------------------------------------------------------

    private boolean formally;
    /**
     * Written by testLineConjunction as the sum of the weights of the conjuncts that held.
     */
    private int similarity;
    private boolean admissibleByConjuncts;
    /**
     * Reused and cleared at the start of every line test rather than reallocated, so callers must
     * copy its contents to keep them.
     */
    private List conjunctExplanations = new ArrayList();
    /**
     * Reallocated, like lineObmissions, only when formally is true, so a non-formal test leaves
     * the previous map in place.
     */
    private Map lineLongtexts;
    private Map lineContext;
    private Map lineErrors;
    private List lineObmissions;

    /**
     * Header counterparts of the line fields above, written by testHeaderCondition; obmissions and
     * longtexts are reallocated only in formal mode.
     */
    private Map headerLongtexts;
    private Map headerContext;
    private Map headerErrors;
    private List headerObmissions;

    InspValidator(final FormatScript script) {
        this.script = script.getValidationScript();
        corrScript = script.getCorrelationScript();
    }

    public List getHeaderConflicts() {

        // Returns a read-only view; a later validation assigns a new list, so a view obtained
        // earlier keeps showing the old conflicts.
        if (headerConflicts == null) {
            log.fatal("getHeaderConflicts: not checked");
            throw new IllegalArgumentException("not checked");

        } else {

            return Collections.unmodifiableList(headerConflicts);

        }

    }

    public boolean isControlCode() {

        return controlCode;

    }

    public boolean impliesDrain() {

        return drain;

    }

    /**
     * Throws unless the latest formal line validation found an applicable rule.
     */
    public LengthMark getLengthMark() {

        if (lengthMark == null) {
            log.fatal("getLengthMark: line not valid");
            throw new IllegalStateException("line not valid");

        } else {

            return lengthMark;

        }

    }

    public BigDecimal getLocation() {

        return location;

    }

    public FormalLineRule getFormalLineRule() {

        // Every formal line validation sets longtextByField, so after one where no rule applied
        // this returns null instead of throwing.
        if (longtextByField == null) {

            log.fatal("getFormalLineRule: not checked");
            throw new IllegalStateException("not checked");

        } else {

            return formalLineRule;

        }

    }

    public List getFieldGroups() {

        // Non-null only after a formal line validation in which a rule applied.
        if (fieldGroups == null) {

            log.fatal("getFieldGroups: not valid");
            throw new IllegalStateException("not valid");

        } else {

            return fieldGroups;

        }

    }

    public String getLongtext(final Locale l) {

        // The locale is not used; the text stored by the last formal line validation is returned
        // as is.
        if (codeLongtext == null) {

            log.fatal("getLongtext: not checked or not valid");
            throw new IllegalArgumentException("not checked or not valid");

        } else {

            return codeLongtext;

        }

    }

    public List getLineConflicts() {

        if (lineConflicts == null) {

            log.fatal("getLineConflicts: not checked");
            throw new IllegalStateException("not checked");

        } else {

            return Collections.unmodifiableList(lineConflicts);

        }

    }

    public boolean isValid() {

        return valid;

    }

    public String getLongtext(final LogAttr attr, final Locale locale) {

        if (longtextByAttr == null) {

            log.fatal("longtext(LogAttr, Locale): not checked");
            throw new IllegalStateException("not checked");

        }

        // Null for attributes with no resolved text from a held predicate; the locale is not
        // consulted.
        return (String) longtextByAttr.get(attr);

    }

    public String getLongtext(final LogField field, final Locale locale) {

        if (field == null) {

            log.fatal("longtext(LogField, Locale: null field");
            throw new IllegalArgumentException("null field");

        }

        if (longtextByField == null) {

            log.fatal("longtext(LogField, Locale): not checked");
            throw new IllegalArgumentException("not checked");

        }

        // Null for fields that did not hold in the recorded rule or had no resolved text.
        return (String) longtextByField.get(field);

    }

    public boolean isReverseToFlow() {

        return reverseToFlow;

    }

    public boolean isAdmissible() {

        return admissible;

    }

    /**
     * Evaluates every formal header rule without stopping at a failure, and gathers all failures
     * into at most one HeaderConflict.
     */
    void validateFormally(final InspHeader header) {

        if (header == null) {

            log.fatal("validateFormally(InpsHeader): null header");
            throw new IllegalArgumentException("null header");

        }

        headerConflicts = new ArrayList();
        longtextByAttr = new HashMap();
        admissible = true;

        final Map err = new HashMap();
        final Map ctx = new HashMap();
        final Set obm = new HashSet();
        String expl = null;

        final Iterator i = script.getFormalHeaderRules().iterator();
        while (i.hasNext()) {

            final FormalHeaderRuleScript r = (FormalHeaderRuleScript) i.next();
            // The condition is tested with formally off, so its omissions and long texts are not
            // gathered; only the sequent test collects them.
            formally = false;

            final boolean cond = testHeaderCondition(r.getConditionConjuncts(),
                    true,
                    header);
            boolean sequ = false;

            if (cond) {
                formally = true;
                // Wrapping the single sequent and passing false makes the helper act as a
                // one-element disjunction, true exactly when that predicate holds.
                final List d = Collections.singletonList(r.getSequent());
                sequ = testHeaderCondition(d, false, header);

                // Context and long texts are taken from the sequent test whether it passed or
                // failed.
                ctx.putAll(headerContext);
                longtextByAttr.putAll(headerLongtexts);

            }

            if (cond && ! sequ) {

                err.putAll(headerErrors);
                obm.addAll(headerObmissions);
                admissible = admissible && ! r.isRequired();
                // Keeps only the first failing rule's explanation; later failures add errors and
                // omissions but no text.
                expl = (expl == null) ? r.getExplanation() : expl;

            }

        }

        // A failed sequent always leaves an error (value present) or an omission (value absent),
        // so valid is false exactly when some rule's condition held and its sequent did not.
        valid = (err.size() + obm.size()) == 0;

        if (! valid) {

            final HeaderConflict c = new HeaderConflict();
            c.setHeaderContext(ctx);
            c.setHeaderErrors(err);
            c.setHeaderObmissions(obm);
            c.setExplanation(expl);

            headerConflicts.add(c);

        }

        // Runs whether or not the header is valid, so reverseToFlow is refreshed on every formal
        // header check.
        extractInspDirection(header);

    }

    /**
     * Unlike the formal pass, each failing rule gets its own HeaderConflict, and longtextByAttr
     * and admissible are left unchanged.
     */
    void validateLogically(final InspHeader header) {

        if (header == null) {

            log.fatal("validateLogically: null header");
            throw new IllegalArgumentException("null header");

        }

        headerConflicts = new ArrayList();

        Iterator i = script.getLogicHeaderRules().iterator();
        while (i.hasNext()) {

            final LogicHeaderRuleScript r =
                (LogicHeaderRuleScript) i.next();
            formally = false;
            // A new map per rule, because each conflict keeps a reference to its own.
            final Map err = new HashMap();

            final boolean cond = testHeaderCondition(r.getConditionConjuncts(),
                    true,
                    header);
            boolean sequ = false;

            // Records the condition test's findings before the sequent test replaces headerContext
            // and headerErrors.
            err.putAll(headerContext);
            err.putAll(headerErrors);

            if (cond) {

                // Passing false turns the sequent list into a disjunction: the rule is met when at
                // least one disjunct holds.
                sequ = testHeaderCondition(r.getSequentDisjuncts(),
                        false,
                        header);

            }

            if (cond && ! sequ) {

                if (log.isDebugEnabled()) {

                    log.debug(new StringBuffer("validateLogically(InspHeader): "
                                + "failed: ")
                            .append(r.getExplanation())
                            .toString());

                }

                final HeaderConflict c = new HeaderConflict();
                // Adds the sequent test's findings; context is put last, so for an attribute in
                // both maps its context value wins.
                err.putAll(headerErrors);
                err.putAll(headerContext);
                c.setHeaderErrors(err);
                c.setExplanation(r.getExplanation());

                headerConflicts.add(c);

            }

        }

        valid = headerConflicts.size() == 0;

    }

    void validateFormally(final InspLine line) {

        if (line == null) {

            log.fatal("validateFormally: null arguments");
            throw new IllegalArgumentException("null arguments");

        }

        // Clears every rule-dependent result so values from an earlier line cannot survive into
        // this one.
        lineConflicts = new ArrayList();
        longtextByField = new HashMap();
        formalLineRule = null;
        lengthMark = null;
        fieldGroups = null;
        controlCode = false;
        codeLongtext = null;

        FormalRuleScript appl = null;
        int bestSimilarity = Integer.MIN_VALUE;

        Map ctx = new HashMap();
        Map err = new HashMap();
        List miss = new ArrayList();
        final List expl = new ArrayList();

        boolean adm = true;

        final Iterator i = script.getFormalRules().iterator();
        // Rules are tried in list order; the loop ends at the first one whose conjuncts yield no
        // errors and no omissions.
        while (appl == null && i.hasNext()) {

            final FormalRuleScript r = (FormalRuleScript) i.next();
            // Formal mode makes the test collect omissions and resolved long texts.
            formally = true;
            testLineConjunction(r.getConditionConjuncts(), line);

            if (lineErrors.size() + lineObmissions.size() == 0) {

                appl = r;

            }

            // keep the results of the applicable or most similar rule
            if (appl != null || bestSimilarity < similarity) {

                // Since bestSimilarity starts at Integer.MIN_VALUE, the first rule is always
                // recorded. A later non-applicable rule replaces it only with strictly higher
                // similarity, so ties keep the earlier rule. The maps are taken over by reference,
                // which works because each test allocates new ones instead of clearing them.
                bestSimilarity = similarity;
                longtextByField = lineLongtexts;
                ctx = lineContext;
                err = lineErrors;
                miss = lineObmissions;
                drain = r.impliesDrain();
                adm = admissibleByConjuncts;
                // conjunctExplanations is cleared by the next test, so its contents are copied
                // rather than the list itself kept.
                expl.clear();
                expl.addAll(conjunctExplanations);

            }

        }

        // The conflict describes only the recorded, most similar rule, not every rule tried.
        if (appl == null) {

            final LineConflict c = new LineConflict();
            c.setLineContext(ctx);
            c.setLineErrors(err);
            c.setLineObmissions(miss);

            if (0 < expl.size()) {

                c.setExplanation(formatExplanations(expl));

            }

            lineConflicts.add(c);
            // adm is false when the recorded rule failed on a required conjunct.
            admissible = adm;

        }

        if (appl != null) {

            controlCode = appl.identifiesControl();
            // lengthMark, fieldGroups, controlCode and codeLongtext are assigned only here, when a
            // rule applies; each call clears them first.
            lengthMark = appl.getLengthMark();
            fieldGroups = appl.getFieldGroups();
            formalLineRule = new FormalLineRuleImpl(appl);
            codeLongtext = (String) longtextByField.get(corrScript.getCodeCorrelator().getField());
            admissible = true;

        }

        // Runs even when no rule applied, so a line lacking the location can carry two conflicts.
        testLocation(line);

        // Counts the location conflict too, so a line whose rule applied is still invalid without
        // a location.
        valid = lineConflicts.size() == 0;

    }

    /**
     * Each logic line rule is a conjunction on the line implying a disjunction on the header;
     * every rule is evaluated and each violation becomes its own LineConflict holding both line
     * and header findings.
     */
    void validateLogically(final InspHeader header, final InspLine line) {

        lineConflicts = new ArrayList();

        Iterator i = script.getLogicLineRules().iterator();
        while (i.hasNext()) {

            final LogicLineRuleScript r =
                (LogicLineRuleScript) i.next();
            // With formally off, a failed conjunct with no value lands in neither errors nor
            // omissions, and lineObmissions and lineLongtexts keep their earlier contents.
            formally = false;
            final boolean cond = testLineConjunction(r.getConditionConjuncts(),
                    line);
            // Starts true so a rule whose condition fails is never reported.
            boolean sequ = true;

            if (cond) {

                sequ = testHeaderCondition(r.getSequentDisjuncts(),
                        false,
                        header);

            }

            if (cond && ! sequ) {

                final LineConflict c = new LineConflict();
                // The maps are handed over directly; this works because the next test allocates
                // new ones.
                c.setLineContext(lineContext);
                c.setLineErrors(lineErrors);
                c.setHeaderContext(headerContext);
                c.setHeaderErrors(headerErrors);
                c.setExplanation(r.getExplanation());

                lineConflicts.add(c);

            }

        }

        valid = lineConflicts.size() == 0;

    }

    /**
     * Joins the strings with single spaces in list order, e.g. ["a", "b"] gives "a b".
     */
    private String formatExplanations(final List l) {

        final StringBuffer b = new StringBuffer();
        final Iterator i = l.iterator();
        while (i.hasNext()) {

            final String e = (String) i.next();

            if (0 < b.length()) {

                b.append(" ");

            }

            b.append(e);

        }

        return b.toString();

    }

    private void testLocation(final InspLine line) {

        final LogField f = corrScript.getLongitudinalLocation();
        location = (BigDecimal) line.getValue(f);

        if (location == null) {

            final LineConflict c = new LineConflict();
            c.setLineObmissions(Collections.singleton(f));
            lineConflicts.add(c);

        }

    }

    /**
     * Sets reverseToFlow when the direction value matches any enumerator of the getGegenrichtung
     * enumeration, stopping at the first match; an absent value leaves it false.
     */
    private void extractInspDirection(final InspHeader hd) {

        final Object dir = hd.getValue(corrScript.getInspRichtung());
        reverseToFlow = false;

        if (dir != null) {

            final EnumerationScript ggr = corrScript.getGegenrichtung();
            final Iterator i = ggr.getValues().iterator();
            while (! reverseToFlow && i.hasNext()) {

                final EnumeratorScript e = (EnumeratorScript) i.next();
                reverseToFlow = e.applies(dir);

            }

        }

    }

    /**
     * Returns true only when every evaluated conjunct holds, and true for an empty list; the
     * detailed findings go to the temporary line fields.
     */
    private boolean testLineConjunction(final List conj,
                                        final InspLine line) {

        log.trace("testLineConjunction: enter");

        lineContext = new HashMap();
        lineErrors = new HashMap();

        similarity = 0;
        // Turns false as soon as a failed conjunct is marked required.
        admissibleByConjuncts = true;
        conjunctExplanations.clear();

        if (formally) {

            lineObmissions = new ArrayList();
            lineLongtexts = new HashMap();

        }

        boolean ok = true;
        // earlier conjuncts weigh more in the similarity score
        int sim = 1024;
        final Iterator i = conj.iterator();

        while (i.hasNext()) {

            final LinePredicate p = (LinePredicate) i.next();
            final Object v = line.getValue(p.getField());

            // An optional conjunct with no value is skipped before the weight is halved, so the
            // next conjunct takes over its weight.
            if (v == null && p.isOptional()) {

                continue;

            }

            final boolean q = p.getTest().appliesTo(v);
            ok = ok && q;
            if (q) {

                similarity += sim;

            }
            // With three conjuncts where only the first fails, similarity is 512 + 256 = 768,
            // below the 1024 of a pass on the first alone, so early matches dominate; from the
            // twelfth evaluated conjunct on the weight is 0.
            sim /= 2;

            if (! q) {

                admissibleByConjuncts =
                        admissibleByConjuncts
                        && ! p.isRequired();

                if (p.getExplanation() != null) {

                    conjunctExplanations.add(p.getExplanation());

                }

            }

            if (log.isDebugEnabled()) {

                log.debug(new StringBuffer("testLineConjunction: ")
                        .append(p.getField().getId())
                        .append(", v: ")
                        .append(v)
                        .append(", q: ")
                        .append(q).toString());

            }

            // Each conjunct lands in at most one of context (held, value present), errors (failed,
            // value present) or, in formal mode, omissions (failed, value absent).
            if (q && v != null) {

                lineContext.put(p.getField(), v);

            }

            if (! q && v != null) {

                lineErrors.put(p.getField(), v);

            }

            if (formally && ! q && v == null) {

                lineObmissions.add(p.getField());

            }

            if (q && formally) {

                final String s = p.getTest().getResolvedText();
                if (s != null) {

                    lineLongtexts.put(p.getField(), s);

                }

            }

        }

        if (log.isTraceEnabled()) {

            log.trace(new StringBuffer("testLineConjunction: exit: ")
                    .append(ok)
                    .toString());

        }

        return ok;

    }

    /**
     * The quant flag picks the logic: true tests a conjunction, false a disjunction, over the same
     * predicate list.
     */
    private boolean testHeaderCondition(final List cond,
                                        final boolean quant,
                                        final InspHeader header) {

        if (log.isTraceEnabled()) {

            log.trace(new StringBuffer("testHeaderCondition: enter: ")
                    .append(quant)
                    .toString());

        }

        boolean acc = true;

        headerContext = new HashMap();
        headerErrors = new HashMap();

        if (formally) {

            headerObmissions = new ArrayList();
            headerLongtexts = new HashMap();

        }

        final Iterator i = cond.iterator();
        while (i.hasNext()) {

            final HeaderPredicate p = (HeaderPredicate) i.next();
            final Object v = header.getValue(p.getAttr());
            // Unlike the line test, an optional absent attribute counts as holding rather than
            // being skipped.
            final boolean q = p.getTest().appliesTo(v)
                    || ((p.isOptional()) && (v == null));

            if (log.isDebugEnabled()) {

                log.debug(new StringBuffer("testHeaderCondition: ")
                        .append(p.getAttr().getId())
                        .append(", ")
                        .append(v)
                        .append(", ")
                        .append(q).toString());

            }


            // acc stays true only while every q equals quant; with quant false it is true only if
            // all predicates failed, so returning acc == quant gives true when at least one held.
            // An empty list yields true for a conjunction and false for a disjunction.
            acc = acc && (q == quant);

            if (q && v != null) {

                headerContext.put(p.getAttr(), v);

            }

            if (! q && v != null) {

                headerErrors.put(p.getAttr(), v);

            }

            if (formally && ! q && v == null) {

                headerObmissions.add(p.getAttr());

            }

            if (q && formally) {

                final String s = p.getTest().getResolvedText();
                if (s != null) {

                    headerLongtexts.put(p.getAttr(), s);

                }

            }

        }

        if (log.isTraceEnabled()) {

            log.trace(new StringBuffer("testHeaderCondition: exit: ")
                    .append(acc == quant)
                    .toString());

        }

        return acc == quant;

    }

    /**
     * Equality and hash follow the wrapped rule script, so results from two validations that
     * settled on the same rule compare equal.
     */
    private static class FormalLineRuleImpl
    implements FormalLineRule {

        private FormalRuleScript script;

        FormalLineRuleImpl(final FormalRuleScript script) {

            this.script = script;

        }

        public int hashCode() {

            return script.hashCode();

        }

        public boolean equals(final Object obj) {

            boolean eq = obj instanceof FormalLineRuleImpl;

            if (eq) {

                final FormalLineRuleImpl b = (FormalLineRuleImpl) obj;
                eq = script.equals(b.script);

            }

            return eq;

        }

    }

}
