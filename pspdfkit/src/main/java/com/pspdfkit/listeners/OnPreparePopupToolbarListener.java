package com.pspdfkit.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar;

/**
 * Called before a popup toolbar is shown, so that its items can be changed.
 */
public interface OnPreparePopupToolbarListener {

    void onPrepareTextSelectionPopupToolbar(@NonNull PdfTextSelectionPopupToolbar toolbar);
}
