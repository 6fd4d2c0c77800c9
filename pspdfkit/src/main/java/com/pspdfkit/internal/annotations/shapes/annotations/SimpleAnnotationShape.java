package com.pspdfkit.internal.annotations.shapes.annotations;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/**
 * Builds and updates a square or circle annotation from the rect of its SimpleShape.
 */
public class SimpleAnnotationShape extends BorderAnnotationShape<SimpleShape> {

    public SimpleAnnotationShape(@NonNull SimpleShape shape) {
        super(shape);
    }

    public SimpleAnnotationShape(@ColorInt int color,
                                 @ColorInt int fillColor,
                                 float borderWidth,
                                 float alpha,
                                 @NonNull BorderStylePreset borderStylePreset,
                                 @NonNull SimpleShape.Type type) {
        super(new SimpleShape(color, fillColor, borderWidth, alpha, borderStylePreset, type));
    }

    /** The shape's rect in PDF coordinates; the rect is held unscaled, so the page scale is applied first. */
    @NonNull
    private RectF getRectInPdfCoordinates(@NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        final RectF rect = new RectF(drawingShape.getRect());
        rect.set(rect.left * currentPageScale, rect.top * currentPageScale,
                rect.right * currentPageScale, rect.bottom * currentPageScale);
        TransformationUtils.convertViewRectToPdfRect(rect, pdfToViewTransformation);
        return rect;
    }

    @Nullable
    @Override
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        if (!drawingShape.isShapeValid()) {
            return null;
        }
        final RectF rect = getRectInPdfCoordinates(pdfToViewTransformation, currentPageScale);
        final Annotation annotation = drawingShape.getType() == SimpleShape.Type.CIRCLE
                ? new CircleAnnotation(pageIndex, rect)
                : new SquareAnnotation(pageIndex, rect);
        updateAnnotationProperties(annotation);
        return annotation;
    }

    @Override
    public boolean applyToAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        if (!(annotation instanceof SquareAnnotation) && !(annotation instanceof CircleAnnotation)) {
            throw new IllegalArgumentException("You need to pass a SquareAnnotation or CircleAnnotation to this shape.");
        }
        boolean modified = false;
        if (drawingShape.isShapeValid()) {
            final RectF rect = getRectInPdfCoordinates(pdfToViewTransformation, currentPageScale);
            if (!rect.equals(annotation.getBoundingBox())) {
                annotation.setBoundingBox(rect);
                modified = true;
            }
        }
        modified |= updateAnnotationProperties(annotation);
        return modified;
    }

    @Override
    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix pdfToViewTransformation, float currentPageScale, boolean finishShape) {
        boolean isDirty = super.setAnnotation(annotation, pdfToViewTransformation, currentPageScale, finishShape);
        final RectF viewRect = new RectF();
        TransformationUtils.convertPdfRectToViewRect(annotation.getBoundingBox(), viewRect, pdfToViewTransformation);
        viewRect.set(viewRect.left / currentPageScale, viewRect.top / currentPageScale,
                viewRect.right / currentPageScale, viewRect.bottom / currentPageScale);
        if (!drawingShape.isShapeValid() || !viewRect.equals(drawingShape.getRect())) {
            drawingShape.setRect(viewRect);
            drawingShape.updateMeasurementValueText();
            isDirty = true;
        }
        if (finishShape) {
            drawingShape.setDrawingProgress(DrawingProgress.DONE);
        }
        return isDirty;
    }
}
