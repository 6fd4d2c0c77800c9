package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/**
 * Controller for opening annotation editors
 */
public interface AnnotationEditorController {

    /**
     * Shows the appropriate editor for the annotation.
     *
     * @param annotation annotation to show editor for.
     * @param isReadOnly If <code>true</code>, the editor is shown in read-only mode.
     */
    void showAnnotationEditor(@NonNull Annotation annotation, boolean isReadOnly);
}
