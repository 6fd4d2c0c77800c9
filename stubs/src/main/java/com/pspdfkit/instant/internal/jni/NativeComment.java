// Stand-in for the native PDF core: a comment of a synced comment thread.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

import java.util.Date;

public final class NativeComment {
    final String mId;
    final String mAuthorName;
    final String mContent;
    final Date mCreatedAt;
    final Date mUpdatedAt;

    public NativeComment(@NonNull String id, @NonNull String authorName, @NonNull String content, @NonNull Date createdAt, @NonNull Date updatedAt) {
        this.mId = id;
        this.mAuthorName = authorName;
        this.mContent = content;
        this.mCreatedAt = createdAt;
        this.mUpdatedAt = updatedAt;
    }

    public @NonNull String getId() {
        return mId;
    }

    public @NonNull String getAuthorName() {
        return mAuthorName;
    }

    public @NonNull String getContent() {
        return mContent;
    }

    public @NonNull Date getCreatedAt() {
        return mCreatedAt;
    }

    public @NonNull Date getUpdatedAt() {
        return mUpdatedAt;
    }
}
