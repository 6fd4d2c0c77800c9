package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A drawable placed on a page in PDF coordinates; the page tells it how PDF maps to its view.
 */
public abstract class PdfDrawable extends Drawable {

    @NonNull private final Matrix pdfToPageTransformation = new Matrix();

    /** Called whenever the page's PDF-to-view matrix changes; subclasses map their bounds here. */
    public void updatePdfToViewTransformation(@NonNull Matrix matrix) {
        pdfToPageTransformation.set(matrix);
        invalidateSelf();
    }

    @NonNull
    public Matrix getPdfToPageTransformation() {
        return pdfToPageTransformation;
    }
}
