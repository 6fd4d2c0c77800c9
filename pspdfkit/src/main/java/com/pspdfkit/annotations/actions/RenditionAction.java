/*
 * Describes a command for a screen annotation's media: a rendition type, optional JavaScript, and
 * the object number of the target annotation. The annotation is not held directly.
 * getScreenAnnotationAsync looks it up in a given document only when the returned Maybe is
 * subscribed.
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

/** Controls the media of a screen annotation. */
public class RenditionAction extends Action {

    /** What the action does with the media; the order matches the PDF operation values. */
    public enum RenditionActionType {
        PLAY_STOP,
        STOP,
        PAUSE,
        RESUME,
        PLAY;

        /** The type for a PDF operation value; unknown values give PLAY. */
        @NonNull
        public static RenditionActionType fromValue(int value) {
            // Indexes the constants by ordinal. With five constants, fromValue(2) gives PAUSE,
            // while fromValue(-1) or fromValue(5) falls outside 0 to 4 and gives PLAY.
            return value >= 0 && value < values().length ? values()[value] : PLAY;
        }
    }

    @NonNull private final RenditionActionType renditionActionType;
    /**
     * Only an object number is kept, so each lookup must be run against a document.
     */
    private final int screenAnnotationObjectNumber;
    @Nullable private final String javaScript;

    RenditionAction(@NonNull RenditionActionType renditionActionType, int screenAnnotationObjectNumber,
                    @Nullable String javaScript, @Nullable List<Action> subActions) {
        super(subActions);
        this.renditionActionType = renditionActionType;
        this.screenAnnotationObjectNumber = screenAnnotationObjectNumber;
        this.javaScript = javaScript;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RENDITION;
    }

    @NonNull
    public RenditionActionType getRenditionActionType() {
        return renditionActionType;
    }

    @Nullable
    public String getJavaScript() {
        return javaScript;
    }

    /** The screen annotation whose media this action controls. */
    @NonNull
    public Maybe<Annotation> getScreenAnnotationAsync(@NonNull PdfDocument document) {
        // fromCallable defers the lookup until subscription, and a null return completes the Maybe
        // without a value.
        return Maybe.fromCallable(() -> {
            // Wraps the single object number in a one-element reference list, with 0 as the second
            // reference argument.
            final List<Annotation> found = ActionAccessors.resolveAnnotationReferences(document,
                    Collections.singletonList(new AnnotationReference(screenAnnotationObjectNumber, 0)));
            // Only the first match is used; an empty result yields null, so the Maybe completes
            // empty.
            return found.isEmpty() ? null : found.get(0);
        });
    }
}
