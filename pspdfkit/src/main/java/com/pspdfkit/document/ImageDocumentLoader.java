package com.pspdfkit.document;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;

/**
 * Support for showing images (as one-page documents).
 */
public final class ImageDocumentLoader {

    private ImageDocumentLoader() {
    }

    /**
     * The given configuration adjusted for an image: one page shown alone, with no thumbnail grid
     * and no page editing.
     */
    @NonNull
    public static PdfActivityConfiguration getDefaultImageDocumentActivityConfiguration(@NonNull PdfActivityConfiguration configuration) {
        final PdfConfiguration pdfConfiguration = new PdfConfiguration.Builder(configuration.getConfiguration())
            .layoutMode(PageLayoutMode.SINGLE)
            .build();
        return new PdfActivityConfiguration.Builder(configuration)
            .configuration(pdfConfiguration)
            .setThumbnailGridEnabled(false)
            .setDocumentEditorEnabled(false)
            .build();
    }
}
