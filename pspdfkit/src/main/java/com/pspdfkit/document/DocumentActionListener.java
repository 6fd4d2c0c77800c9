package com.pspdfkit.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;

/**
 * Handles actions triggered in a document (links, named actions, ...).
 */
public interface DocumentActionListener {

    /** Returns true when the action was handled, false to leave it to the default handling. */
    boolean onExecuteAction(@NonNull Action action);
}
