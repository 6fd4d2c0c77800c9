// Stand-in for the native PDF core: an annotation, kept in memory with its properties as the SDK wrote them and as a
// PDF annotation of its page in the PDFBox document.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.util.concurrent.atomic.AtomicLong;

public final class NativeAnnotation {
    private static final AtomicLong nextIdentifier = new AtomicLong(1);

    /** Unique among all annotations of this process, attached or not. */
    private final long identifier = nextIdentifier.getAndIncrement();
    @Nullable private final Long annotationId;
    @Nullable private final Integer pageIndex;
    /** The annotation's properties: the flatbuffer bytes the SDK wrote, returned as written. */
    @Nullable byte[] properties;
    @Nullable NativePlatformAnnotation platformAnnotation;

    @NonNull private final NativeAnnotationType annotationType;
    /** The bounding box handed over with the properties (PDF coordinates), or null before any. */
    @Nullable RectF boundingBox;
    /** The PDF annotation in its page's source that this annotation is, or null while detached. */
    @Nullable PDAnnotation pdfAnnotation;
    /** The PDFBox document of that PDF annotation, on which its uses lock. */
    @Nullable PDDocument pdf;

    NativeAnnotation(@Nullable Long annotationId, @Nullable Integer pageIndex, @Nullable byte[] properties) {
        this(annotationId, pageIndex, properties, NativeAnnotationType.NONE);
    }

    NativeAnnotation(@Nullable Long annotationId, @Nullable Integer pageIndex, @Nullable byte[] properties,
            @NonNull NativeAnnotationType annotationType) {
        this.annotationId = annotationId;
        this.pageIndex = pageIndex;
        this.properties = properties;
        this.annotationType = annotationType;
    }

    @NonNull
    public NativeAnnotationType getAnnotationType() {
        return annotationType;
    }

    @Nullable
    public NativePlatformAnnotation getPlatformAnnotation() {
        return platformAnnotation;
    }

    public long getIdentifier() {
        return identifier;
    }

    /** The id within its document; null while the annotation is not attached. */
    @Nullable
    public Long getAnnotationId() {
        return annotationId;
    }

    @Nullable
    public Integer getPageIndex() {
        return pageIndex;
    }

    /**
     * Line height of the annotation's text as a multiple of its font size. This stand-in keeps no
     * font metrics, so it is not known (null) and callers use a single line height.
     */
    @Nullable
    public Float getLineHeightFactor() {
        return null;
    }

    public void setPlatformAnnotation(@Nullable NativePlatformAnnotation platformAnnotation) {
        this.platformAnnotation = platformAnnotation;
    }
}
