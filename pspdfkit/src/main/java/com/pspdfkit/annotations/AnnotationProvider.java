package com.pspdfkit.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;

import java.util.EnumSet;
import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Reads, adds, removes and orders the annotations of a document.
 */
public interface AnnotationProvider {

    /** Listens for annotations being created, updated, removed or reordered. */
    interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);

        void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder);
    }

    /** The annotations of a page, in z-order (bottom first). */
    @NonNull
    List<Annotation> getAnnotations(@IntRange(from = 0) int pageIndex);

    @NonNull
    Observable<List<Annotation>> getAnnotationsAsync(@IntRange(from = 0) int pageIndex);

    @NonNull
    Observable<Annotation> getAllAnnotationsOfTypeAsync(@NonNull EnumSet<AnnotationType> types, int startPageIndex, int pageCount);

    void addAnnotationToPage(@NonNull Annotation annotation);

    @NonNull
    Completable addAnnotationToPageAsync(@NonNull Annotation annotation);

    void removeAnnotationFromPage(@NonNull Annotation annotation);

    @NonNull
    Completable removeAnnotationFromPageAsync(@NonNull Annotation annotation);

    /** The position of the annotation in its page's z-order. */
    int getZIndex(@NonNull Annotation annotation);

    @NonNull
    Single<Integer> getZIndexAsync(@NonNull Annotation annotation);

    void moveAnnotation(@IntRange(from = 0) int pageIndex, int fromZIndex, int toZIndex);

    void moveAnnotation(@NonNull Annotation annotation, int toZIndex);

    @NonNull
    Completable moveAnnotationAsync(@NonNull Annotation annotation, int toZIndex);

    /** The replies to the annotation and their replies, in order. */
    @NonNull
    List<Annotation> getFlattenedAnnotationReplies(@NonNull Annotation annotation);

    @NonNull
    Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(@NonNull Annotation annotation);

    @Nullable
    AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation, @Nullable String currentUser);

    void appendAnnotationState(@NonNull Annotation annotation, @NonNull AnnotationStateChange stateChange);

    /** Runs the action and records all annotation changes it makes as one undoable edit. */
    void createCompoundEditForAction(@NonNull Runnable action);

    void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);
}
