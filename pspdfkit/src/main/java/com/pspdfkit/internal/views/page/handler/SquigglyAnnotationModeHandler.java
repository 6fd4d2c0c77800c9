/*
 * Creates squiggly text-markup annotations from the text rectangles selected through the markup
 * base class. This class only supplies the annotation factory and identifies its tool and handler
 * type.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public class SquigglyAnnotationModeHandler extends MarkupAnnotationModeHandler {

    public SquigglyAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull final AnnotationToolVariant toolVariant) {
        super(specialModeHandler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUIGGLY;
    }

    @Nullable
    @Override
    protected SquigglyAnnotation createAnnotation(@NonNull final List<RectF> selectedTextRects) {
        // An empty selection yields null, so no annotation is created. Otherwise the rectangles
        // are copied into a new list, so later changes to the caller's list do not alter the
        // annotation's list. pageIndex is inherited from the base class.
        return !selectedTextRects.isEmpty() ? new SquigglyAnnotation(pageIndex, new ArrayList<>(selectedTextRects)) : null;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SQUIGGLY_ANNOTATIONS;
    }
}
