package com.cyteto.status.gui.util;

/**
 * Convenience constants for error message values.
 */
public class Messages {

    /** required value was missing */
    public static final String MISSING = "missing";

    /** value was not correct */
    public static final String NOT_CORRECT = "not_correct";

    /** wrong password */
    public static final String WRONG_PASSWORD = "wrong_password";

    /** the passwords do not match */
    public static final String DO_NOT_MATCH = "do_not_match";

    /** login id already taken by another user */
    public static final String LOGIN_TAKEN = "login_taken";

    /** login id proposal that was not already taken */
    public static final String LOGIN_PROPOSED = "login_proposed";

    /** we failed to validate a value */
    public static final String VALIDATION_FAILURE = "validation_failure";

    /** too few data */
    public static final String TOO_SHORT = "too_short";

    /** too many data */
    public static final String TOO_MANY_DATA = "too_many_data";

}
