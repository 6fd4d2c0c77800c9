package com.pspdfkit.document.search;

/**
 * How search text is matched.
 */
public enum CompareOptions {
    CASE_INSENSITIVE,
    DIACRITIC_INSENSITIVE,
    SMART_SEARCH,
    REGULAR_EXPRESSION
}
