/*
 * Underline markup tool. It provides the tool, the handler type and an annotation factory for
 * MarkupAnnotationModeHandler. The factory returns null unless some text rects are selected.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/** A {@link PageModeHandler} for adding Underline annotations. */
public class UnderlineAnnotationModeHandler extends MarkupAnnotationModeHandler {

    public UnderlineAnnotationModeHandler(
            @NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull AnnotationToolVariant annotationToolVariant) {
        super(handler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        // Identifies this handler as the underline tool.
        return AnnotationTool.UNDERLINE;
    }

    @Nullable
    @Override
    protected UnderlineAnnotation createAnnotation(@NonNull final List<RectF> selectedTextRects) {

        // If text is selected, create an underline annotation with an empty list of rects.
        if (!selectedTextRects.isEmpty()) {
            // Only the emptiness of selectedTextRects matters here; the new annotation starts with
            // its own empty rect list.
            return new UnderlineAnnotation(pageIndex, new ArrayList<>());
        } else {
            // No selected text means no underline annotation.
            return null;
        }
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        // Handler type reported for underline mode.
        return PageModeHandlerType.UNDERLINE_ANNOTATIONS;
    }
}
