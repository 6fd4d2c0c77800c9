package com.pspdfkit.document.printing;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

/**
 * Supplies print options without asking the user.
 */
public interface PrintOptionsProvider {

    /** The options to print with, or null to show the print dialog. */
    @Nullable
    PrintOptions createPrintOptions(@NonNull PdfDocument document, @IntRange(from = 0) int currentPage);
}
