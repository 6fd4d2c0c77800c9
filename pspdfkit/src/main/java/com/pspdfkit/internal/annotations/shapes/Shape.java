package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A shape, that can be drawn onto a canvas.
 */
public interface Shape {

    /**
     * @return true if the shape can be currently drawn and shows an expected result.
     */
    boolean isShapeValid();

    /**
     * Draw the shape to a given canvas.
     *
     * @param canvas            The canvas to draw to.
     * @param paint             The paint that will be used to draw the shape borders.
     * @param fillPaint         The paint that will be used to fill the forms, leave null to not fill.
     */
    void draw(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint);

    /**
     * Draw the shape to a given canvas without applying the render scale.
     *
     * @param canvas            The canvas to draw to.
     * @param paint             The paint that will be used to draw the shape borders.
     * @param fillPaint         The paint that will be used to fill the forms, leave null to not fill.
     */
    void drawUnscaled(@NonNull Canvas canvas, @NonNull Paint paint, @Nullable Paint fillPaint);

    /**
     * Adds a new point to a shape.
     *
     * @param point         The point that has been added, in view coordinates.
     * @param matrix        The matrix used to transform the shape coordinates to view coordinates.
     * @param pageScale     Current page scale.
     */
    void addPoint(@NonNull PointF point, @NonNull Matrix matrix, float pageScale);

    /**
     * Updates the current page scale and the active matrix used to translate points in this shape.
     *
     * @param pageScale     The new page scale the shape should be adjusted to.
     * @param matrix        The matrix used to transform the shape coordinates to view coordinates.
     * @return Whether the scale has changed.
     */
    boolean setCurrentPageScaleAndMatrix(float pageScale, @NonNull Matrix matrix);

    /**
     * @return current drawing progress - first state is DrawingProgress.IN_PROGRESS, followed by
     * DrawingProgress.DONE and then DrawingProgress.RENDERED
     */
    @NonNull
    DrawingProgress getDrawingProgress();

    /**
     * @param progress - updates the current drawing progress.
     */
    void setDrawingProgress(@NonNull DrawingProgress progress);

    /**
     * Instructs shape to no longer draw.
     */
    void hide();

    /**
     * Enum describing annotation drawing progress
     */
    enum DrawingProgress {
        /**
         * Shape is still being drawn.
         */
        IN_PROGRESS,
        /**
         * Shape drawing is finished, but it has not been rendered to the cache yet.
         */
        DONE,
        /**
         * Shape has been rendered (can be drawn from cache)
         */
        RENDERED
    }
}
