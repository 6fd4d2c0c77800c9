package com.pspdfkit.internal.specialMode.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.views.document.SpecialModeManager;

/**
 * Basic abstract class for any handler receiving events from {@link com.pspdfkit.ui.PdfFragment}.
 */
public abstract class SpecialModeHandler {

    /**
     * Subclasses read these fields directly; they are set once in the constructor.
     */
    @NonNull protected Context context;
    @NonNull protected SpecialModeManager specialModeManager;

    /**
     * Not final, because it can be replaced through setOnEditRecordedListener.
     */
    @NonNull protected OnEditRecordedListener onEditRecordedListener;

    /**
     * Package-private, so only handlers in this package can subclass it.
     */
    SpecialModeHandler(@NonNull Context context,
                       @NonNull SpecialModeManager specialModeManager,
                       @NonNull OnEditRecordedListener onEditRecordedListener) {
        this.context = context;
        this.specialModeManager = specialModeManager;
        this.onEditRecordedListener = onEditRecordedListener;
    }

    /**
     * Exits the currently active mode.
     */
    public void exitActiveMode() {
        // Delegates to the shared manager, so it exits whatever mode is active, not only one owned
        // by this handler.
        specialModeManager.exitCurrentlyActiveMode();
    }

    /**
     * Returns the {@link OnEditRecordedListener} associated with this {@link SpecialModeHandler}.
     */
    public @NonNull OnEditRecordedListener getOnEditRecordedListener() {
        return onEditRecordedListener;
    }

    /**
     * Sets {@link OnEditRecordedListener}, which should be notified of each undo-able edit committed
     * by this {@link SpecialModeHandler}.
     */
    public void setOnEditRecordedListener(OnEditRecordedListener onEditRecordedListener) {
        // Takes no NonNull annotation, yet the getter promises NonNull, so callers must not pass
        // null.
        this.onEditRecordedListener = onEditRecordedListener;
    }
}
