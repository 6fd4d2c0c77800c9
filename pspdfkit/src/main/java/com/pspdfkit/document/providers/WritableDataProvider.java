package com.pspdfkit.document.providers;

import androidx.annotation.NonNull;

/**
 * A {@link DataProvider} that documents can be saved to. A save is a {@link #startWrite} call,
 * any number of {@link #write} calls and a {@link #finishWrite} call.
 */
public interface WritableDataProvider extends DataProvider {

    /** Whether a save replaces the data or appends to it. */
    enum WriteMode {
        REWRITE_FILE,
        APPEND_TO_FILE
    }

    boolean canWrite();

    /** Whether {@link WriteMode#APPEND_TO_FILE} is supported (needed for incremental saving). */
    boolean supportsAppending();

    boolean startWrite(@NonNull WriteMode writeMode);

    boolean write(@NonNull byte[] data);

    boolean finishWrite();
}
