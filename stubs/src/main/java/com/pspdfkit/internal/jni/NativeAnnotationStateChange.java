// Stand-in for the native PDF core: one review state change.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.Date;

public final class NativeAnnotationStateChange {
    final String mAuthor;
    final NativeAuthorState mState;
    final Date mCreationDate;

    public NativeAnnotationStateChange(@NonNull String author, @NonNull NativeAuthorState state, @NonNull Date creationDate) {
        this.mAuthor = author;
        this.mState = state;
        this.mCreationDate = creationDate;
    }

    public @NonNull String getAuthor() {
        return mAuthor;
    }

    public @NonNull NativeAuthorState getState() {
        return mState;
    }

    public @NonNull Date getCreationDate() {
        return mCreationDate;
    }
}
