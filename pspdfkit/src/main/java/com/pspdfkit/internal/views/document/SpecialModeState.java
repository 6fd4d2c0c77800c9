/*
 * Holds a snapshot of the document view's special-mode state so it can be written to a Parcel and
 * restored from one: the active annotation tool and its variant, the selected annotations, the
 * selected form element, the text selection and the content editing state. Selections are kept as
 * ParceledAnnotation holders rather than live objects. Reading them back therefore needs a
 * document: getSelectedAnnotations and getSelectedFormElement resolve the holders asynchronously
 * against the InternalPdfDocument passed in. Every field is final and set once, either by the
 * public constructor or by the Parcel constructor that CREATOR calls.
 */
package com.pspdfkit.internal.views.document;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialModeState implements Parcelable {

    @Nullable
    private final AnnotationTool activeAnnotationTool;

    @Nullable
    private final AnnotationToolVariant activeAnnotationToolVariant;

    @NonNull
    private final List<ParceledAnnotation> selectedAnnotations;

    @Nullable
    private final ParceledAnnotation selectedFormElementWidgetAnnotation;

    @Nullable
    private final TextSelection textSelection;

    @Nullable
    private final ContentEditingState contentEditingState;

    public SpecialModeState(
        @Nullable final AnnotationTool activeAnnotationTool,
        @Nullable final AnnotationToolVariant activeAnnotationToolVariant,
        @NonNull final List<com.pspdfkit.annotations.Annotation> selectedAnnotations,
        @Nullable final FormElement selectedFormElement,
        @Nullable final TextSelection textSelection,
        @Nullable final ContentEditingState contentEditingState
    ) {
        this.activeAnnotationTool = activeAnnotationTool;
        this.activeAnnotationToolVariant = activeAnnotationToolVariant;

        // Only the form element's widget annotation is kept; getSelectedFormElement later turns
        // that holder back into a FormElement.
        this.selectedFormElementWidgetAnnotation = selectedFormElement != null ? new ParceledAnnotation(selectedFormElement.getAnnotation()) : null;

        this.textSelection = textSelection;

        // Annotations are wrapped into parcelable holders so the selection can be persisted across configuration
        // changes. For form elements only the widget annotation of the selected form element is remembered.
        this.selectedAnnotations = new ArrayList<>(selectedAnnotations.size());
        for (com.pspdfkit.annotations.Annotation annotation : selectedAnnotations) {
            this.selectedAnnotations.add(new ParceledAnnotation(annotation));
        }

        this.contentEditingState = contentEditingState;
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return activeAnnotationTool;
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return activeAnnotationToolVariant;
    }

    /**
     * Checks only the stored holders, so it needs no document. It can report true even when
     * getSelectedAnnotations later resolves fewer annotations, or none.
     */
    public boolean hasAnnotationSelection() {
        return !selectedAnnotations.isEmpty();
    }

    @NonNull
    public Single<List<com.pspdfkit.annotations.Annotation>> getSelectedAnnotations(@Nullable InternalPdfDocument document) {
        // An empty selection yields an empty list at once, without scheduling any work on the
        // background scheduler.
        if (selectedAnnotations.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        // Each holder is resolved on the background scheduler, and holders whose Maybe completes
        // empty are dropped. A null document makes every holder empty, so the result is an empty
        // list rather than an error. For example, three stored holders of which one cannot be
        // resolved give a list of two.
        return Observable
            .fromIterable(selectedAnnotations)
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .flatMapMaybe(parceledAnnotation -> document == null ? Maybe.empty() : parceledAnnotation.getAnnotation(document))
            .toList();
    }

    public boolean hasFormsSelection() {
        return selectedFormElementWidgetAnnotation != null;
    }

    @NonNull
    public Maybe<FormElement> getSelectedFormElement(@Nullable InternalPdfDocument document) {
        // With no stored widget holder or no document there is nothing to resolve, so the Maybe
        // completes empty.
        if (selectedFormElementWidgetAnnotation == null || document == null) {
            return Maybe.empty();
        }

        return selectedFormElementWidgetAnnotation.getAnnotation(document).flatMap(annotation -> {
            // If the resolved annotation is not a widget, no form element can be derived from it
            // and the result is empty.
            if (annotation.getType() == AnnotationType.WIDGET) {
                return ((WidgetAnnotation) annotation).getFormElementAsync();
            } else {
                return Maybe.empty();
            }
        });
    }

    @Nullable
    public TextSelection getTextSelection() {
        return textSelection;
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        return contentEditingState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written by its name and restored with valueOf, so renaming a constant breaks
        // restoring state saved before the rename. A null tool is written as a null string.
        dest.writeString(this.activeAnnotationTool == null ? null : this.activeAnnotationTool.name());
        dest.writeParcelable(this.activeAnnotationToolVariant, 0);
        // Parcel values are positional, so the order of these writes must match the order of the
        // reads in the Parcel constructor exactly.
        dest.writeTypedList(this.selectedAnnotations);
        dest.writeParcelable(this.selectedFormElementWidgetAnnotation, flags);
        dest.writeParcelable(this.textSelection, flags);
        dest.writeParcelable(this.contentEditingState, flags);
    }

    protected SpecialModeState(Parcel in) {
        String tmpActiveAnnotationTool = in.readString();
        // Reverses the null-string encoding used when the tool was written.
        this.activeAnnotationTool = tmpActiveAnnotationTool == null ? null : AnnotationTool.valueOf(tmpActiveAnnotationTool);
        this.activeAnnotationToolVariant = in.readParcelable(AnnotationToolVariant.class.getClassLoader());
        this.selectedAnnotations = in.createTypedArrayList(ParceledAnnotation.CREATOR);
        this.selectedFormElementWidgetAnnotation = in.readParcelable(ParceledAnnotation.class.getClassLoader());
        this.textSelection = in.readParcelable(TextSelection.class.getClassLoader());
        this.contentEditingState = in.readParcelable(ContentEditingState.class.getClassLoader());
    }

    /**
     * Lets the Android framework recreate instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<SpecialModeState> CREATOR = new Parcelable.Creator<SpecialModeState>() {
        @Override
        public SpecialModeState createFromParcel(Parcel source) {
            return new SpecialModeState(source);
        }

        @Override
        public SpecialModeState[] newArray(int size) {
            return new SpecialModeState[size];
        }
    };
}
