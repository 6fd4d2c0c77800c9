package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.forms.InternalFormProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;

import io.reactivex.rxjava3.core.Maybe;

/**
 * The visible part of a form field on a page.
 */
public class WidgetAnnotation extends Annotation {

    public WidgetAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    WidgetAnnotation getCopy() {
        WidgetAnnotation copy = new WidgetAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.WIDGET;
    }

    /** The action run when the widget is activated, stored under key 3000. */
    @Nullable
    public Action getAction() {
        return properties.get(3000, Action.class);
    }

    /** The form element of this widget; null while not attached. */
    @Nullable
    public FormElement getFormElement() {
        final InternalPdfDocument document = getInternal().getInternalDocument();
        if (document == null) {
            return null;
        }
        return ((InternalFormProvider) document.getFormProvider()).getFormCache().getFormElementForAnnotation(this);
    }

    @NonNull
    public Maybe<FormElement> getFormElementAsync() {
        return Maybe.fromCallable(this::getFormElement);
    }
}
