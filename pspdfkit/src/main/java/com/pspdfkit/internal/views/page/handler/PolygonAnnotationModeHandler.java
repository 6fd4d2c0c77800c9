/*
 * Polygon drawing tool built on BasePolygonAnnotationModeHandler. It supplies a fresh
 * PolygonAnnotationShape whenever the base class asks for one, and it reports the POLYGON tool and
 * the polygon page mode type.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class PolygonAnnotationModeHandler extends BasePolygonAnnotationModeHandler<PolygonAnnotationShape> {

    public PolygonAnnotationModeHandler(final @NonNull AnnotationCreationSpecialModeHandler handler,
                                        final @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @Override
    protected @NonNull PolygonAnnotationShape getNewShapeInstance() {
        // Each call reads the handler's current stroke colour, fill colour, thickness and alpha
        // along with getBorderStylePreset(), so a setting changed between shapes affects only the
        // next shape built.
        return new PolygonAnnotationShape(
                handler.getColor(),
                handler.getFillColor(),
                handler.getThickness(),
                handler.getAlpha(),
                getBorderStylePreset());
    }

    @Override
    public @NonNull PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.POLYGON_ANNOTATIONS;
    }

    @Override
    public @NonNull AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }
}
