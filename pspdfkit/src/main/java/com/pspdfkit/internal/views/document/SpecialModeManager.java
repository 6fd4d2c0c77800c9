package com.pspdfkit.internal.views.document;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSelectionRectangles;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

/**
 * An interface to manage special mode.
 */
public interface SpecialModeManager {

    /**
     * Enter Annotation creation mode.
     */
    void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool);

    /**
     * Enter Annotation creation mode.
     */
    void enterAnnotationCreationMode(
            @NonNull AnnotationTool annotationTool, @NonNull AnnotationToolVariant variant);

    /**
     * Enter text selection mode.
     */
    void enterTextSelectionMode(@IntRange(from = 0) int pageIndex, @NonNull Range range);

    /**
     * Enter text selection mode.
     */
    void enterTextSelectionMode(
            @IntRange(from = 0) int pageIndex, @NonNull TextSelectionRectangles rectangles);

    /**
     * Enter Annotation Editing mode.
     */
    void enterAnnotationEditingMode(@NonNull List<Annotation> annotations);

    /**
     * Enter form editing mode.
     */
    void enterFormEditingMode(@NonNull FormElement formElement);

    /**
     * Enter content editing mode.
     */
    void enterContentEditingMode();

    /**
     * Exit currently active mode.
     */
    void exitCurrentlyActiveMode();
}
