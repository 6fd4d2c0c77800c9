package com.pspdfkit.signatures;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.utils.PdfUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An electronic signature: drawn lines (becoming an ink annotation) or an image (becoming a stamp
 * annotation), with optional signer and biometric data.
 */
@AutoValue
public abstract class Signature implements Parcelable {

    private static final AtomicLong ID_GENERATOR = new AtomicLong(System.currentTimeMillis());

    /** {@link AnnotationType#INK} for drawn signatures, {@link AnnotationType#STAMP} for images. */
    @NonNull
    public abstract AnnotationType getAnnotationType();

    public abstract long getId();

    @ColorInt
    public abstract int getInkColor();

    public abstract float getLineWidth();

    /** The drawn lines, in a coordinate system whose y axis points up. */
    @NonNull
    public abstract List<List<PointF>> getLines();

    @Nullable
    public abstract String getSignerIdentifier();

    @Nullable
    public abstract BiometricSignatureData getBiometricData();

    /** Width of the drawing area relative to the width of the page the signature was drawn for. */
    public abstract float getSignatureDrawWidthRatio();

    /** Identifier of the image in {@link SignatureBitmapStorage} (image signatures). */
    public abstract int getBitmapIdentifier();

    /** Bounds of the image (image signatures). */
    @Nullable
    public abstract RectF getStampRect();

    /** A drawn signature. */
    @NonNull
    public static Signature create(@ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines,
                                   @Nullable String signerIdentifier, @Nullable BiometricSignatureData biometricData,
                                   float signatureDrawWidthRatio) {
        final List<List<PointF>> linesCopy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            linesCopy.add(new ArrayList<>(line));
        }
        return new AutoValue_Signature(AnnotationType.INK, ID_GENERATOR.incrementAndGet(), inkColor, lineWidth, linesCopy,
            signerIdentifier, biometricData, signatureDrawWidthRatio, 0, null);
    }

    /** An image signature; the bitmap is kept in {@link SignatureBitmapStorage}. */
    @NonNull
    public static Signature create(@NonNull Bitmap bitmap, @NonNull RectF stampRect, @Nullable String signerIdentifier,
                                   @Nullable BiometricSignatureData biometricData, float signatureDrawWidthRatio) {
        final int bitmapIdentifier = Modules.getSignatureBitmapStorage().storeBitmap(bitmap);
        return new AutoValue_Signature(AnnotationType.STAMP, ID_GENERATOR.incrementAndGet(), 0, 0f, new ArrayList<>(),
            signerIdentifier, biometricData, signatureDrawWidthRatio, bitmapIdentifier, new RectF(stampRect));
    }

    /** The image of an image signature, or null. */
    @Nullable
    public Bitmap getBitmap() {
        return getAnnotationType() == AnnotationType.STAMP ? Modules.getSignatureBitmapStorage().getBitmap(getBitmapIdentifier()) : null;
    }

    /** Bounds of the signature, with top above bottom. */
    @NonNull
    public RectF getBoundingBox() {
        final RectF stampRect = getStampRect();
        if (getAnnotationType() == AnnotationType.STAMP && stampRect != null) return new RectF(stampRect);
        return PdfUtils.boundingBoxFromLines(getLines(), 0f);
    }
}
