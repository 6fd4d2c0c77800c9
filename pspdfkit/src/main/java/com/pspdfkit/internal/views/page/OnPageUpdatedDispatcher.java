package com.pspdfkit.internal.views.page;

/**
 * Told when a page's content changed and it must be drawn anew.
 */
public interface OnPageUpdatedDispatcher {
    void notifyPageUpdated(int pageIndex);
}
