/*
 * Creates rectangle annotations by supplying a square-type simple shape to the variant-aware
 * shape-drawing base class. The constructor reads the parent handler's configuration and attaches
 * a resize-guides controller only when selected-annotation resize guides are enabled. The
 * remaining methods report the handler type and tool used to identify this mode.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.DrawingResizeGuidesController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Modal handler for creating Rectangles.
 */
public class SquareAnnotationModeHandler extends VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape> {

    public SquareAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull final AnnotationToolVariant toolVariant) {
        super(specialModeHandler, toolVariant);
        // The configuration is read once at construction, so a later change to the guides setting
        // does not affect this handler.
        PdfConfiguration config = specialModeHandler.getConfiguration();
        if (config.getSelectedAnnotationResizeGuidesEnabled()) {
            // When guides are disabled, no controller is set here and the base class's default
            // applies.
            setGuideLinesController(new DrawingResizeGuidesController(config));
        }
    }

    @NonNull
    @Override
    protected SimpleAnnotationShape createNewDrawnShape() {
        // Color, fill, thickness and alpha come from the parent handler. The border style comes
        // from this class's inherited getBorderStylePreset instead of the handler's.
        return new SimpleAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(),
                handler.getAlpha(), getBorderStylePreset(),
                SimpleShape.Type.SQUARE);
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SQUARE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUARE;
    }
}
