package com.pspdfkit.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar;

/**
 * Package-private and deprecated, so only code in this package can implement it; callers receive a
 * boolean result from the callback.
 */
@Deprecated
interface OnTextSelectionPopupToolbarShowListener {

    /**
     * Called right before the text selection popup toolbar is shown.
     *
     * @param textSelectionPopupToolbar PdfTextSelectionPopupToolbar for PDF document.
     */
    boolean onBeforeTextSelectionPopulToolbarIsShown(@NonNull PdfTextSelectionPopupToolbar textSelectionPopupToolbar);
}
