/*
 * Creates ink annotations from freehand strokes, with the drawing itself handled by
 * BaseShapeAnnotationModeHandler. This class supplies a new shape carrying the creation handler's
 * color, fill color, thickness and alpha, builds an annotation from the shape's lines in PDF
 * coordinates, and copies changed lines onto an existing annotation. It also remembers the last
 * ink annotation created. After the base onChangeMode or onExitMode runs, that annotation is
 * handed once to onInkAnnotationFinalized.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.internal.annotations.shapes.annotations.InkAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

/**
 * Draws freehand ink: each stroke becomes an ink annotation with the current settings.
 */
public class InkAnnotationModeHandler extends BaseShapeAnnotationModeHandler<InkAnnotationShape> {

    /** The ink annotation created last by this handler, until the mode ends. */
    @Nullable protected InkAnnotation lastInkAnnotation;

    public InkAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler,
                                    @NonNull final AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    protected InkAnnotationShape createNewDrawnShape() {
        return new InkAnnotationShape(handler.getColor(), handler.getFillColor(), handler.getThickness(), handler.getAlpha());
    }

    @Nullable
    @Override
    protected Annotation createAnnotationFromShape(@NonNull InkAnnotationShape shape) {
        final InkAnnotation annotation = new InkAnnotation(pageIndex);
        // The drawn lines are mapped from view to PDF coordinates with the current transformation
        // and scale.
        annotation.setLines(shape.getLinesInPdfCoordinates(pdfToViewTransformation, currentScale));
        annotation.setColor(shape.getColor());
        annotation.setFillColor(shape.getFillColor());
        annotation.setLineWidth(shape.getBorderWidth());
        annotation.setAlpha(shape.getAlpha());
        return annotation;
    }

    @Override
    protected boolean applyShapeToAnnotation(@NonNull InkAnnotationShape shape, @NonNull Annotation annotation) {
        if (!(annotation instanceof InkAnnotation)) {
            return false;
        }
        final InkAnnotation inkAnnotation = (InkAnnotation) annotation;
        final List<List<PointF>> lines = shape.getLinesInPdfCoordinates(pdfToViewTransformation, currentScale);
        // When the lines match the annotation's current lines, nothing is set and false reports
        // that nothing changed.
        if (lines.equals(inkAnnotation.getLines())) {
            return false;
        }
        inkAnnotation.setLines(lines);
        return true;
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        if (annotation instanceof InkAnnotation) {
            // Only ink annotations are kept, and each new one replaces the previous one.
            lastInkAnnotation = (InkAnnotation) annotation;
        }
        super.onAnnotationCreated(annotation);
    }

    /** Called once the last ink annotation of this handler is complete, when the mode ends. */
    protected void onInkAnnotationFinalized(@NonNull InkAnnotation inkAnnotation) {
        // Nothing to do for plain ink.
    }

    private void finalizeLastInkAnnotation() {
        final InkAnnotation inkAnnotation = lastInkAnnotation;
        // The field is cleared before the hook runs, so a later mode change or exit does not
        // finalize the same annotation again.
        lastInkAnnotation = null;
        if (inkAnnotation != null) {
            onInkAnnotationFinalized(inkAnnotation);
        }
    }

    @Override
    public boolean onChangeMode() {
        // The base handler finishes its own work first, and the last annotation is finalized after
        // it.
        final boolean result = super.onChangeMode();
        finalizeLastInkAnnotation();
        return result;
    }

    @Override
    public boolean onExitMode() {
        final boolean result = super.onExitMode();
        finalizeLastInkAnnotation();
        return result;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.INK;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.INK_ANNOTATIONS;
    }
}
