package com.pspdfkit.listeners;

/**
 * Listener registered on views that can be shown and hidden (the thumbnail bars).
 */
public interface OnVisibilityChangedListener {
}
