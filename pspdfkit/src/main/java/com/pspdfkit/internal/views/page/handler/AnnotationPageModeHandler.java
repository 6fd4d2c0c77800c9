/*
 * Extends the page-mode handler contract so that callers can read the annotation tool and tool
 * variant a handler serves, both declared non-null.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public interface AnnotationPageModeHandler extends PageModeHandler {
    @NonNull
    AnnotationTool getAnnotationTool();

    @NonNull
    AnnotationToolVariant getAnnotationToolVariant();
}
