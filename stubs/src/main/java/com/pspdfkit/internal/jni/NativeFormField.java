// Stand-in for the native PDF core: a form field of a document, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;

public final class NativeFormField {
    @NonNull final PDField field;

    NativeFormField(@NonNull PDField field) {
        this.field = field;
    }

    /** The fully qualified name, its parents' names and its own joined by dots. */
    @NonNull
    public String getFQN() {
        return field.getFullyQualifiedName();
    }

    @NonNull
    public String getName() {
        return field.getPartialName();
    }
}
