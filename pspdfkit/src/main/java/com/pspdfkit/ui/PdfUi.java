package com.pspdfkit.ui;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;

/**
 * A viewer of documents: the activity or the fragment that hosts the viewer's user interface.
 */
public interface PdfUi {

    @NonNull
    DocumentCoordinator getDocumentCoordinator();

    @Nullable
    PdfFragment getPdfFragment();

    @Nullable
    PdfDocument getDocument();

    @NonNull
    PdfActivityConfiguration getConfiguration();

    @IntRange(from = 0)
    int getPageIndex();

    void setPageIndex(@IntRange(from = 0) int pageIndex);
}
