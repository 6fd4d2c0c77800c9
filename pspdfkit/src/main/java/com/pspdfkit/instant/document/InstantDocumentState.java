package com.pspdfkit.instant.document;

/**
 * The sync state of an Instant document.
 */
public enum InstantDocumentState {
    UNKNOWN,
    NEEDS_RESET_FOR_DATABASE_MIGRATION,
    RESETTING_FOR_DATABASE_MIGRATION,
    CLEAN,
    DIRTY,
    SENDING_CHANGES,
    RECEIVING_CHANGES,
    INVALID
}
