// Stand-in for the native PDF core: a range of page text with its rects.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeTextRange {
    final int mStartPosition;
    final int mLength;
    final ArrayList<NativeRectDescriptor> mRects;
    final ArrayList<NativeRectDescriptor> mMarkupRects;

    public NativeTextRange(int startPosition, int length, @NonNull ArrayList<NativeRectDescriptor> rects, @NonNull ArrayList<NativeRectDescriptor> markupRects) {
        this.mStartPosition = startPosition;
        this.mLength = length;
        this.mRects = rects;
        this.mMarkupRects = markupRects;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public int getLength() {
        return mLength;
    }

    public @NonNull ArrayList<NativeRectDescriptor> getRects() {
        return mRects;
    }

    public @NonNull ArrayList<NativeRectDescriptor> getMarkupRects() {
        return mMarkupRects;
    }
}
