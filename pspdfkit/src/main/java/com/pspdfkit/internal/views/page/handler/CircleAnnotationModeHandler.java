/*
 * Creates circle annotations by drawing shapes, using the variant-aware shape handler it extends.
 * The constructor adds a resize-guides controller only when the configuration turns
 * selected-annotation resize guides on. Each new drawn shape reads the handler's current color,
 * fill color, thickness, alpha and border preset, so a change to those settings applies to the
 * next circle drawn.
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

public class CircleAnnotationModeHandler extends VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape> {

    public CircleAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler, @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);

        final PdfConfiguration config = handler.getConfiguration();
        // With guides turned off, no guide controller is set at all.
        if (config.getSelectedAnnotationResizeGuidesEnabled()) {
            setGuideLinesController(new DrawingResizeGuidesController(config));
        }
    }

    @NonNull
    @Override
    protected SimpleAnnotationShape createNewDrawnShape() {
        // Values are read at creation time, so a shape drawn after a settings change uses the new
        // values.
        return new SimpleAnnotationShape(handler.getColor(),
                handler.getFillColor(),
                handler.getThickness(),
                handler.getAlpha(),
                getBorderStylePreset(),
                SimpleShape.Type.CIRCLE);
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.CIRCLE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.CIRCLE;
    }
}
