package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.undo.Edit;

/**
 * Receives every edit recorded for undo.
 */
public interface OnEditRecordedListener {
    void onEditRecorded(@NonNull Edit edit);
}
