/*
 * Declares view-host operations beyond PSPDFKitViews: reading and replacing the hosted
 * PdfFragment, which may be absent, getting a search view that may be null, and switching whether
 * document views take focus.
 */
package com.pspdfkit.internal.ui.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.search.PdfSearchView;

public interface InternalPSPDFKitViews extends PSPDFKitViews {
    @Nullable
    PdfFragment getFragment();

    void setFragment(@NonNull final PdfFragment fragment);

    /**
     * @return instance of PDF search view, or {@code null}.
     */
    @Nullable
    PdfSearchView getSearchViewLazy();

    void setDocumentViewsFocusable(final boolean focusable);
}
