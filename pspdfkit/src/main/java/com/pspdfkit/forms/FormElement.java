package com.pspdfkit.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;

/**
 * A widget of a form field: where and how the field appears on a page. Form elements are linked
 * in the document's tab order.
 */
public abstract class FormElement {

    @NonNull private final FormField formField;
    @NonNull private final WidgetAnnotation annotation;
    @Nullable private FormElement nextElement;
    @Nullable private FormElement previousElement;

    protected FormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        this.formField = formField;
        this.annotation = annotation;
    }

    @NonNull
    public FormField getFormField() {
        return formField;
    }

    @NonNull
    public WidgetAnnotation getAnnotation() {
        return annotation;
    }

    @NonNull
    public FormType getType() {
        return formField.getType();
    }

    /** The name of the field. */
    @NonNull
    public String getName() {
        return formField.getName();
    }

    @NonNull
    public String getFullyQualifiedName() {
        return formField.getFullyQualifiedName();
    }

    public boolean isReadOnly() {
        return formField.isReadOnly();
    }

    /** The next element in tab order, or null. */
    @Nullable
    public FormElement getNextElement() {
        return nextElement;
    }

    public void setNextElement(@Nullable FormElement nextElement) {
        this.nextElement = nextElement;
    }

    /** The previous element in tab order, or null. */
    @Nullable
    public FormElement getPreviousElement() {
        return previousElement;
    }

    public void setPreviousElement(@Nullable FormElement previousElement) {
        this.previousElement = previousElement;
    }

    /** Records a changed value on the document's form, so that saving the document writes it; returns {@code changed}. */
    boolean onValueChanged(boolean changed) {
        final InternalPdfDocument document = annotation.getInternal().getInternalDocument();
        if (changed && document != null) {
            document.getFormProvider().markFormAsModified();
        }
        return changed;
    }
}
