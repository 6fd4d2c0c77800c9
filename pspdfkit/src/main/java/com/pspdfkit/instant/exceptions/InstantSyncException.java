/*
 * Marks an Instant error that ended a sync; it adds nothing to InstantException, and its only
 * constructor takes code, message and underlying error.
 */
package com.pspdfkit.instant.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An error that ended a sync.
 */
public class InstantSyncException extends InstantException {

    public InstantSyncException(@NonNull InstantErrorCode errorCode, @NonNull String message, @Nullable String underlyingError) {
        super(errorCode, message, underlyingError);
    }
}
