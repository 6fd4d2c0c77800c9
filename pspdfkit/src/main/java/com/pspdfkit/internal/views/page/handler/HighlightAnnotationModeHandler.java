/*
 * Creates highlight markup annotations from a text selection, reporting itself to the page view as
 * the highlight tool and handler type. createAnnotation receives the selected text rectangles and
 * builds the annotation on the page given by the inherited pageIndex.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public class HighlightAnnotationModeHandler extends MarkupAnnotationModeHandler {
    public HighlightAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler,
                                          @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.HIGHLIGHT;
    }

    @Nullable
    @Override
    protected HighlightAnnotation createAnnotation(@NonNull final List<RectF> selectedTextRects) {
        // An empty selection yields null, so nothing is created; any non-empty selection gives a
        // new highlight on the current page.
        return !selectedTextRects.isEmpty() ? new HighlightAnnotation(pageIndex,
            new ArrayList<>()) : null;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.HIGHLIGHT_ANNOTATIONS;
    }
}
