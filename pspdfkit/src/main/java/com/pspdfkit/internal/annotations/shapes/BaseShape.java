package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;

/** Common functionality for drawable shape objects. */
public abstract class BaseShape implements Shape {

    /**
     * Negative marker, so a scale of -1 means setCurrentPageScaleAndMatrix has not yet supplied a
     * scale.
     */
    public static final int COORDINATE_NOT_SET = -1;

    /** @return Paint object that is common for all shapes. */
    @NonNull
    public static Paint getDefaultPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /** @return Paint for fill color. */
    @NonNull
    public static Paint getDefaultFillPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    // Properties.
    @ColorInt private int color;
    @ColorInt private int fillColor;
    private float strokeWidth;
    private float alpha;

    @Nullable protected Paint measurementTextPaint = null;
    @Nullable protected MeasurementProperties measurementProperties = null;
    private boolean showMeasurementText = true;
    @Nullable protected String measurementDisplayText = null;

    // Current state.
    @NonNull private DrawingProgress drawingProgress = DrawingProgress.IN_PROGRESS;
    protected float currentPageScale = COORDINATE_NOT_SET;
    @NonNull protected Matrix pdfPointsToPageViewTransformation = new Matrix();
    private boolean transformationMatrixInitialised = false;

    BaseShape(@ColorInt int pathColor, @ColorInt int fillColor, float strokeWidth, float alpha) {
        this.color = pathColor;
        this.fillColor = fillColor;
        this.alpha = alpha;
        this.strokeWidth = strokeWidth;
    }

    @NonNull
    @Override
    public DrawingProgress getDrawingProgress() {
        return drawingProgress;
    }

    @Override
    public void setDrawingProgress(@NonNull DrawingProgress drawingProgress) {
        this.drawingProgress = drawingProgress;
    }

    @Override
    public final void draw(@NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint) {
        if (!shouldDraw()) {
            return;
        }
        // Stroke is scaled to view size here and the geometry is drawn with the page scale.
        updatePaint(paint, fillPaint, 1f);
        drawInner(canvas, paint, fillPaint, currentPageScale);
    }

    @Override
    public final void drawUnscaled(
            @NonNull final Canvas canvas, @NonNull final Paint paint, @Nullable final Paint fillPaint) {
        if (!shouldDraw()) {
            return;
        }
        // The inverse of draw: geometry is drawn unscaled, so the stroke width is divided by the
        // page scale to look the same on screen.
        updatePaint(paint, fillPaint, currentPageScale);
        drawInner(canvas, paint, fillPaint, 1f);
    }

    protected boolean shouldDraw() {
        return true;
    }

    @Override
    public boolean setCurrentPageScaleAndMatrix(float currentPageScale, @NonNull Matrix pdfPointsToPageViewTransformation) {
        boolean modified = false;
        // A change of scale alone marks the shape modified but does not recompute drawing params
        // or text size; only a matrix change does.
        if (this.currentPageScale != currentPageScale) {
            this.currentPageScale = currentPageScale;
            modified = true;
        }

        // We only need to perform certain actions when the matrix changes.
        if (!transformationMatrixInitialised || !this.pdfPointsToPageViewTransformation.equals(pdfPointsToPageViewTransformation)) {
            transformationMatrixInitialised = true;
            // Copied into the owned matrix, so later changes by the caller do not affect this
            // shape.
            this.pdfPointsToPageViewTransformation.set(pdfPointsToPageViewTransformation);
            calculateDrawingParams();
            updateMeasurementTextSize();
            modified = true;
        }
        return modified;
    }

    /**
     * Prepares the paint object with current custom color and stroke width.
     *
     * @param paint Paint to be updated.
     * @param fillPaint Optional Paint for shapes with fill
     * @param renderScale Additional scale factor used to compensate for the render scaling, so that
     *     the stroke width appears visually equal.
     */
    protected void updatePaint(@NonNull final Paint paint, @Nullable final Paint fillPaint, float renderScale) {
        paint.setColor(getColor());
        // Alpha in 0..1 maps to 0..255, e.g. 0.5 gives 128.
        paint.setAlpha(Math.round(255 * alpha));

        // Dividing by renderScale keeps the on-screen width constant; with scale 2 a 4 px view
        // width becomes a 2 px canvas width that the canvas scales back up.
        paint.setStrokeWidth(
                TransformationUtils.convertPdfSizeToViewSize(getStrokeWidth(), pdfPointsToPageViewTransformation) / renderScale);

        if (fillPaint != null) {
            fillPaint.setColor(getFillColor());
            // A fully transparent fill keeps alpha 0; copying the stroke alpha would make it
            // visible.
            if (Color.alpha(getFillColor()) == 0) {
                // Skip setting alpha if the fill is transparent anyways.
            } else {
                fillPaint.setAlpha(paint.getAlpha());
            }
        }

        if (this.measurementTextPaint != null) {
            this.measurementTextPaint.setColor(paint.getColor());

            if (showMeasurementText) {
                this.measurementTextPaint.setAlpha(paint.getAlpha());
            } else {
                // Hidden text is kept by zeroing its alpha, so the paint still carries the stroke
                // color.
                this.measurementTextPaint.setAlpha(0);
            }
        }
    }

    private void updateMeasurementTextSize() {
        if (measurementTextPaint == null) {
            return;
        }
        // The label is 18 PDF points converted to view size without the page zoom.
        final float pdfTextSize = TransformationUtils.getUnscaledViewSizeFromPdfPoints(
                18.0f,
                pdfPointsToPageViewTransformation,
                currentPageScale);
        measurementTextPaint.setTextSize(pdfTextSize);
    }

    /** Is called when the transformation or the stroke width changes. */
    protected void calculateDrawingParams() {
        // Do nothing.
    }

    protected abstract void drawInner(
            @NonNull final Canvas canvas,
            @NonNull final Paint paint,
            @Nullable final Paint fillPaint,
            float renderScale);

    /**
     * Returns the color of this element.
     *
     * @return Element color.
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color of this element.
     *
     * @param color Element color as a packed 32-bit integer.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns the fill color of this element.
     *
     * @return Element fill color as a packed 32-bit integer.
     */
    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Sets the fill color of this element.
     *
     * @param fillColor Element fill color as a packed 32-bit integer.
     */
    public void setFillColor(@ColorInt int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Returns the element stroke width in PDF coordinates.
     *
     * @return Stroke width in points.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets the element stroke width in PDF coordinates.
     *
     * @param strokeWidth Stroke width in points.
     */
    public void setStrokeWidth(float strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            calculateDrawingParams();
        }
    }

    /**
     * Returns the drawing alpha used for the entire annotation.
     *
     * @return Annotation alpha, value between 0 (invisible) 1 (opaque).
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Sets the drawing alpha used for the entire annotation.
     *
     * @param alpha Annotation alpha, value between 0 (invisible) 1 (opaque).
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Hides the shape by setting alpha to 0. */
    @Override
    public void hide() {
        this.setAlpha(0);
    }

    public void setMeasurementProperties(@Nullable final MeasurementProperties measurementProperties) {
        // The text paint is created once, on first call; getting the default font blocks the
        // calling thread until it is loaded.
        if (this.measurementTextPaint == null) {
            this.measurementTextPaint = new Paint();
            this.measurementTextPaint.setAntiAlias(true);
            this.measurementTextPaint.setDither(true);
            this.measurementTextPaint.setStyle(Paint.Style.FILL);
            this.measurementTextPaint.setTextAlign(Paint.Align.CENTER);
            this.measurementTextPaint.setTypeface(Modules.getSystemFontManager()
                    .getDefaultAnnotationFont()
                    .blockingGet()
                    .getDefaultTypeface());
        }
        // Compared by reference, so an equal but distinct properties object still triggers a text
        // update.
        if (this.measurementProperties != measurementProperties) {
            this.measurementProperties = measurementProperties;
            updateMeasurementValueText();
        }
    }

    /**
     * The measurement text that should be displayed for the shape, or null if none is set.
     *
     * @return A formatted measurement text
     */
    @Nullable
    public String getMeasurementValueText() {
        return measurementDisplayText;
    }

    /**
     * Set the value as is as the measurement label value. This will be treated as the text that will
     * be used as the display text regardless of measurements
     *
     * @param measurementText The override text to set
     */
    public void setMeasurementValueText(@NonNull String measurementText) {
        this.measurementDisplayText = measurementText;
    }

    /**
     * Draws the measurement text centred on the point, given in view coordinates at page scale 1,
     * scaled by the render scale.
     */
    protected void drawMeasurementTextOnPosition(@NonNull final Canvas canvas, float renderScale,
                                                 @NonNull final String text, float x, float y) {
        if (measurementTextPaint == null) {
            return;
        }
        canvas.save();
        if (renderScale != 1.0f) {
            canvas.scale(renderScale, renderScale);
        }
        canvas.drawText(text, x, y, measurementTextPaint);
        canvas.restore();
    }

    /** Update the measurement value to use the current points and scale for the display format. */
    public void updateMeasurementValueText() {
        // Do nothing by default.
    }

    @Nullable
    public MeasurementProperties getMeasurementProperties() {
        return measurementProperties;
    }

    /** Returns whether `showMeasurementText` has been changed with the new value. */
    public boolean showMeasurementText(boolean newValue) {
        // The text is recalculated before the flag changes, and only when the value actually
        // differs.
        if (newValue != showMeasurementText) {
            updateMeasurementValueText();
            this.showMeasurementText = newValue;
            return true;
        }

        return false;
    }
}
