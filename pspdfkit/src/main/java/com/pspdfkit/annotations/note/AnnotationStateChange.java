/*
 * Records one review state change: who made it, which state was set, and when. The fields are
 * final and set once in the constructor. The getters return them unchanged, including the same
 * Date object the caller passed in.
 */
package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;

import java.util.Date;

/** One review state change: who set which state, and when. */
public final class AnnotationStateChange {
    @NonNull private final String author;
    @NonNull private final AuthorState authorState;
    @NonNull private final Date creationDate;

    public AnnotationStateChange(@NonNull String author, @NonNull AuthorState authorState, @NonNull Date creationDate) {
        this.author = author;
        this.authorState = authorState;
        this.creationDate = creationDate;
    }

    @NonNull
    public String getAuthor() {
        return author;
    }

    @NonNull
    public AuthorState getAuthorState() {
        return authorState;
    }

    @NonNull
    public Date getCreationDate() {
        return creationDate;
    }
}
