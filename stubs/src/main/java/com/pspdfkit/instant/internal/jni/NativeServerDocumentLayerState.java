// Stand-in for the native PDF core: states of a synced document layer.
package com.pspdfkit.instant.internal.jni;

public enum NativeServerDocumentLayerState {
    NEEDS_RESET_FOR_DATABASE_MIGRATION,
    RESETTING_FOR_DATABASE_MIGRATION,
    NEEDS_RECORD_CONTENT_MIGRATION,
    MIGRATING_RECORD_CONTENT,
    CLEAN,
    PENDING_CHANGES,
    PUSHING_CHANGES,
    FETCHING_CHANGES,
    INVALID
}
