/*
 * Creates polyline annotations by reusing the shared polygon-drawing flow of its base class. This
 * class supplies the shape to draw, styled with the parent handler's current color, fill color,
 * thickness, alpha, border style preset and line ends. It also supplies the handler type and tool
 * identifiers, and it makes a double tap end the drawing.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Modal handler for creating Polylines.
 */
public class PolylineAnnotationModeHandler extends BasePolygonAnnotationModeHandler<PolylineAnnotationShape> {

    /**
     * Create a new mode handler.
     *
     * @param specialModeHandler - parent special mode handler.
     */
    public PolylineAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull AnnotationToolVariant toolVariant) {
        super(specialModeHandler, toolVariant);
    }

    @NonNull
    @Override
    protected PolylineAnnotationShape getNewShapeInstance() {
        // Each call builds a fresh shape from the parent handler's current style values, so a
        // style change applies to the next polyline that is started.
        return new PolylineAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(),
                handler.getAlpha(), handler.getBorderStylePreset(), handler.getLineEnds());
    }

    @Override
    boolean onDoubleTap(float x, float y) {
        // A double tap closes the polyline in progress through the base class's finishing step.
        // Returning true marks the tap as consumed.
        finishShapeDrawing();
        return true;
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.POLYLINE_ANNOTATIONS;
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }
}
