// Stand-in for the native PDF core: options for rendering a page.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;

public final class NativePageRenderingConfig {
    final int mPaperColor;
    final NativeFormRenderingConfig mFormRenderingConfig;
    final ArrayList<Integer> mExcludedAnnotations;
    final ArrayList<NativeAnnotationType> mExcludedAnnotationTypes;
    final byte mRotationOffset;
    final EnumSet<NativePageRenderingFlags> mFlags;

    public NativePageRenderingConfig(int paperColor, @NonNull NativeFormRenderingConfig formRenderingConfig, @Nullable ArrayList<Integer> excludedAnnotations, @NonNull ArrayList<NativeAnnotationType> excludedAnnotationTypes, byte rotationOffset, @NonNull EnumSet<NativePageRenderingFlags> flags) {
        this.mPaperColor = paperColor;
        this.mFormRenderingConfig = formRenderingConfig;
        this.mExcludedAnnotations = excludedAnnotations;
        this.mExcludedAnnotationTypes = excludedAnnotationTypes;
        this.mRotationOffset = rotationOffset;
        this.mFlags = flags;
    }

    public int getPaperColor() {
        return mPaperColor;
    }

    public @NonNull NativeFormRenderingConfig getFormRenderingConfig() {
        return mFormRenderingConfig;
    }

    public @Nullable ArrayList<Integer> getExcludedAnnotations() {
        return mExcludedAnnotations;
    }

    public @NonNull ArrayList<NativeAnnotationType> getExcludedAnnotationTypes() {
        return mExcludedAnnotationTypes;
    }

    public byte getRotationOffset() {
        return mRotationOffset;
    }

    public @NonNull EnumSet<NativePageRenderingFlags> getFlags() {
        return mFlags;
    }
}
