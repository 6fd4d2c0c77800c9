package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/** The authors that hold each review state of an annotation, and the current user's state. */
public final class AnnotationReviewSummary {
    @NonNull private final Map<AuthorState, List<String>> reviewNames;
    @NonNull private final AuthorState currentUserState;

    public AnnotationReviewSummary(@NonNull Map<AuthorState, List<String>> reviewNames, @NonNull AuthorState currentUserState) {
        this.reviewNames = reviewNames;
        this.currentUserState = currentUserState;
    }

    @NonNull
    public Map<AuthorState, List<String>> getReviewNames() {
        return reviewNames;
    }

    @NonNull
    public AuthorState getCurrentUserState() {
        return currentUserState;
    }
}
