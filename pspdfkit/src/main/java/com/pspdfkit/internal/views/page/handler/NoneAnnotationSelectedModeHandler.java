/*
 * Page mode handler for the state where no annotation tool is active. It consumes no touch events
 * and draws nothing. Its only work is passing itself to the shared
 * AnnotationCreationSpecialModeHandler on enter, exit and recycle. It reports the NONE tool with
 * the default variant.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class NoneAnnotationSelectedModeHandler implements AnnotationPageModeHandler {

    private @NonNull final AnnotationCreationSpecialModeHandler handler;

    public NoneAnnotationSelectedModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onEnterMode(@NonNull final SpecialModeView view) {
        this.handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent motionEvent) {
        // Every touch event is reported as not handled, in any action, so this mode never claims a
        // gesture.
        return false;
    }

    @Override
    public void onPageViewUpdated(@NonNull final Matrix drawableToViewTransformation) {
        // Nothing to do.
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to do.
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onExitMode() {
        // Forwards the exit to the creation handler, then returns false like the other mode
        // callbacks here.
        this.handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        this.handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public @NonNull PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.NONE_ANNOTATIONS;
    }

    @Override
    public @NonNull AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }

    @Override
    public @NonNull AnnotationToolVariant getAnnotationToolVariant() {
        return AnnotationToolVariant.defaultVariant();
    }
}
