package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.actions.AnnotationReference;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/** Hides or shows annotations and form fields. */
public class HideAction extends Action {
    @NonNull private final List<AnnotationReference> annotationReferences;
    private final boolean hide;

    HideAction(@NonNull List<AnnotationReference> annotationReferences, boolean hide, @Nullable List<Action> subActions) {
        super(subActions);
        this.annotationReferences = new ArrayList<>(annotationReferences);
        this.hide = hide;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.HIDE;
    }

    /** Whether the referenced annotations are hidden (or shown). */
    public boolean shouldHide() {
        return hide;
    }

    @NonNull
    List<AnnotationReference> getAnnotationReferences() {
        return annotationReferences;
    }

    /** The annotations this action hides or shows, found by reference in the document. */
    @NonNull
    public Observable<List<Annotation>> getAnnotationsAsync(@NonNull PdfDocument document) {
        return Observable.fromCallable(() -> ActionAccessors.resolveAnnotationReferences(document, annotationReferences));
    }
}
