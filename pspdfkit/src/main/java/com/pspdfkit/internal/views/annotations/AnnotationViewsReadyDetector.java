/*
 * Tracks annotation views until each reports ready for display, then calls one listener once.
 * Callers add every view first, then call onceAllViewsReady; add throws while a listener is
 * pending.
 */
package com.pspdfkit.internal.views.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AnnotationViewsReadyDetector {

    public interface OnAllViewsReadyListener {
        void onAllViewsReady();
    }

    @Nullable
    private OnAllViewsReadyListener onAllViewsReadyListener;
    /**
     * Synchronized because views may report readiness from another thread than the one adding
     * them.
     */
    @NonNull
    private final Set<AnnotationView> unreadyViews = Collections.synchronizedSet(new HashSet<AnnotationView>());

    public <T extends Annotation> void add(@NonNull AnnotationView<T> annotationView) {
        // After the listener has fired it is cleared, so add is allowed again.
        if (onAllViewsReadyListener != null) {
            throw new IllegalStateException("Calling add() not allowed after callOnReady().");
        }

        unreadyViews.add(annotationView);

        annotationView.addOnReadyForDisplayListener((annotationViewWhichBecomeReady) -> {
            unreadyViews.remove(annotationViewWhichBecomeReady);
            // Before onceAllViewsReady, removals only shrink the set; the check happens there
            // instead.
            if (onAllViewsReadyListener != null && unreadyViews.isEmpty()) {
                onAllViewsReadyListener.onAllViewsReady();
                // Cleared so a later ready callback can't fire the listener twice.
                onAllViewsReadyListener = null;
            }
        });
    }

    public void onceAllViewsReady(@NonNull OnAllViewsReadyListener onAllViewsReadyListener) {
        this.onAllViewsReadyListener = onAllViewsReadyListener;

        // Covers views that were all ready before the listener arrived, or no views at all.
        if (unreadyViews.isEmpty()) {
            this.onAllViewsReadyListener.onAllViewsReady();
            this.onAllViewsReadyListener = null;
        }
    }
}
