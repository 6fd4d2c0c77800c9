/*
 * Provides the line-specific parts of shape drawing: a new LineAnnotationShape styled from the
 * creation handler's current settings, the line tool and handler type, and angular guides drawn
 * between the line's two end points while it is placed.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class LineAnnotationModeHandler extends BaseShapeAnnotationModeHandler<LineAnnotationShape> {

    public LineAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler, @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    protected LineAnnotationShape createNewDrawnShape() {
        // Each call reads the handler's current color, fill, thickness, alpha, border preset and
        // line ends, so a change in those settings reaches the next shape created here.
        return new LineAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(), handler.getAlpha(), handler.getBorderStylePreset(), handler.getLineEnds());
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.LINE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }

    @Override
    void drawExtendedGuideLines(final PointF start, final PointF end) {
        // The guides are computed from both end points, so they follow the angle the line makes
        // from start to end.
        angularGuides.drawGuides(start, end);
    }
}
