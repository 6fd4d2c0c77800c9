package com.pspdfkit.listeners;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Listener registered on views that can be shown and hidden (the thumbnail bars).
 */
public interface OnVisibilityChangedListener {

    /** Called when the view was shown. */
    void onShow(@NonNull View view);

    /** Called when the view was hidden. */
    void onHide(@NonNull View view);
}
