package com.pspdfkit.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.List;

/**
 * The digital signature held by a signature field.
 */
public final class DigitalSignatureInfo {

    @NonNull private final PdfDocument document;
    @Nullable private final List<Long> byteRange;

    public DigitalSignatureInfo(@NonNull PdfDocument document, @Nullable List<Long> byteRange) {
        this.document = document;
        this.byteRange = byteRange;
    }

    /** The document the signature is in. */
    @NonNull
    public PdfDocument getDocument() {
        return document;
    }

    /** Offsets and lengths of the signed parts of the file, or null when unsigned. */
    @Nullable
    public List<Long> getByteRange() {
        return byteRange;
    }

    public boolean isSigned() {
        return byteRange != null && !byteRange.isEmpty();
    }
}
