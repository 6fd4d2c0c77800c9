/*
 * Describes a play, pause, seek or rewind command for a rich media annotation. The target is
 * stored as an object number. getRichMediaAnnotationAsync resolves it against a given document
 * lazily, producing at most one annotation.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.actions.AnnotationReference;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Maybe;

/** Sends a command to the media of a rich media annotation. */
public class RichMediaExecuteAction extends Action {

    /** The commands. */
    public enum RichMediaExecuteActionType {
        PLAY,
        PAUSE,
        SEEK,
        REWIND,
        UNKNOWN
    }

    @NonNull private final RichMediaExecuteActionType richMediaExecuteActionType;
    /**
     * Only the number is kept, so the annotation is found again on each lookup.
     */
    private final int richMediaAnnotationObjectNumber;

    RichMediaExecuteAction(@NonNull RichMediaExecuteActionType richMediaExecuteActionType,
                           int richMediaAnnotationObjectNumber, @Nullable List<Action> subActions) {
        super(subActions);
        this.richMediaExecuteActionType = richMediaExecuteActionType;
        this.richMediaAnnotationObjectNumber = richMediaAnnotationObjectNumber;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RICH_MEDIA_EXECUTE;
    }

    @NonNull
    public RichMediaExecuteActionType getRichMediaExecuteActionType() {
        return richMediaExecuteActionType;
    }

    /** The rich media annotation this action commands. */
    @NonNull
    public Maybe<Annotation> getRichMediaAnnotationAsync(@NonNull PdfDocument document) {
        // The lookup runs when the Maybe is subscribed, not when this method is called.
        return Maybe.fromCallable(() -> {
            final List<Annotation> found = ActionAccessors.resolveAnnotationReferences(document,
                    Collections.singletonList(new AnnotationReference(richMediaAnnotationObjectNumber, 0)));
            // The first match is taken; no match returns null, and Maybe.fromCallable turns that
            // into completion without a value.
            return found.isEmpty() ? null : found.get(0);
        });
    }
}
