// Stand-in for the native PDF core: an annotation, kept in memory with its properties as the SDK wrote them.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    NativeAnnotation(@Nullable Long annotationId, @Nullable Integer pageIndex, @Nullable byte[] properties) {
        this.annotationId = annotationId;
        this.pageIndex = pageIndex;
        this.properties = properties;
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

    public void setPlatformAnnotation(@Nullable NativePlatformAnnotation platformAnnotation) {
        this.platformAnnotation = platformAnnotation;
    }
}
