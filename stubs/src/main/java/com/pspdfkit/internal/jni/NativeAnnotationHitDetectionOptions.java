// Stand-in for the native PDF core: options of annotation hit detection.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeAnnotationHitDetectionOptions {
    final ArrayList<NativeAnnotationType> mAnnotationTypes;
    final float mMinAnnotationSize;
    final boolean mSortBySize;

    public NativeAnnotationHitDetectionOptions(@NonNull ArrayList<NativeAnnotationType> annotationTypes, float minAnnotationSize, boolean sortBySize) {
        this.mAnnotationTypes = annotationTypes;
        this.mMinAnnotationSize = minAnnotationSize;
        this.mSortBySize = sortBySize;
    }

    public @NonNull ArrayList<NativeAnnotationType> getAnnotationTypes() {
        return mAnnotationTypes;
    }

    public float getMinAnnotationSize() {
        return mMinAnnotationSize;
    }

    public boolean getSortBySize() {
        return mSortBySize;
    }
}
