package com.pspdfkit.internal.utilities;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Contains utilities for transforming view and pdf coordinates.
 */
public class TransformationUtils {

    // To avoid creating new float array each time we map the point, we keep a shared one here.
    private static final float[] reusePoint = new float[2];

    /**
     * Takes a point in PDF coordinates, copies it to the given view point and transforms it to be in view coordinates using the
     * given transformation. It does modify neither {@code pdfPoint} nor {@code pdfToViewTransformation}.
     */
    public static void convertPdfPointToViewPoint(@NonNull PointF pdfPoint, @NonNull PointF viewPoint, @NonNull Matrix pdfToViewTransformation) {
        // The view point is filled from the PDF point first, so the PDF point and the matrix are
        // left untouched; passing the same object for both converts it in place.
        viewPoint.set(pdfPoint);
        transformPoint(viewPoint, pdfToViewTransformation);
    }

    /**
     * Takes a point in PDF coordinates and transforms it to be in view coordinates using the
     * given transformation.
     */
    public static void convertPdfPointToViewPoint(@NonNull PointF pointToTransform,
                                                  @NonNull Matrix pdfToViewTransformation) {
        transformPoint(pointToTransform, pdfToViewTransformation);
    }

    /**
     * Takes a point in view coordinates and transforms it to be in PDF coordinates using the inverse of the given transformation.
     */
    public static void convertViewPointToPdfPoint(@NonNull PointF pointToTransform, @NonNull Matrix pdfToViewTransformation) {
        Matrix viewToPdfTransformation = new Matrix();
        // Matrix.invert returns false and leaves the target unchanged when the matrix is singular,
        // so a zero-scale transformation yields the identity and the point comes back unchanged.
        pdfToViewTransformation.invert(viewToPdfTransformation);
        transformPoint(pointToTransform, viewToPdfTransformation);
    }

    /**
     * Takes a point in view coordinates and transforms it to be in PDF coordinates using the inverse of the given transformation.
     * This method also does a further transformation to the result, namely multiplying it by the given page scale before actually
     * converting it to the PDF coordinates.
     */
    @NonNull
    public static PointF getUnscaledViewPointAsPdfPoint(@NonNull PointF viewPoint,
                                                        @NonNull Matrix pdfToViewTransformation, float currentPageScale) {
        PointF point = new PointF();
        // The scale is applied in view space before inversion, so a view point of (50, 20) with
        // page scale 2 is inverted as (100, 40).
        point.set(viewPoint.x * currentPageScale, viewPoint.y * currentPageScale);
        convertViewPointToPdfPoint(point, pdfToViewTransformation);
        return point;
    }

    /**
     * Map point coordinates from standardized PDF coordinates into the target PDF coordinates.
     *
     * @param inputPoint                 coordinates to map
     * @param standardizedToTargetMatrix transformation matrix to perform the transformation
     * @return transformed {@link PointF}
     */
    public static PointF mapPdfPointToPdfPoint(@NonNull PointF inputPoint, @NonNull Matrix standardizedToTargetMatrix) {
        // A fresh PointF keeps the input point unmodified, unlike the convert methods, which
        // transform in place.
        PointF outputPoint = new PointF(inputPoint.x, inputPoint.y);

        transformPoint(outputPoint, standardizedToTargetMatrix);

        return outputPoint;
    }

    /**
     * Takes a list of points in PDF coordinates and transforms them to be in view coordinates
     * using the given transformation.
     */
    public static void convertPdfPointsToViewPoints(@NonNull List<PointF> pointsToTransform,
                                                    @NonNull Matrix pdfToViewTransformation) {
        // Each point in the list is transformed in place; an empty list does nothing.
        for (PointF pointToTransform : pointsToTransform) {
            transformPoint(pointToTransform, pdfToViewTransformation);
        }
    }

    /**
     * Takes a list of points in screen coordinates and transforms them to be in PDF coordinates
     * using the inverse of the given transformation.
     */
    public static void convertViewPointsToPdfPoints(@NonNull List<PointF> pointsToTransform, @NonNull Matrix pdfToViewTransformation) {
        Matrix viewToPdfTransformation = new Matrix();
        // The inverse is computed once and shared by every point in the list rather than being
        // recomputed per point.
        pdfToViewTransformation.invert(viewToPdfTransformation);
        for (PointF pointToTransform : pointsToTransform) {
            transformPoint(pointToTransform, viewToPdfTransformation);
        }
    }

    /**
     * Transforms a size in PDF points to a size in screen pixels.
     *
     * @param pdfSizeInPoints A size in abstract units seen in PSPDFKit as PDF points.
     * @return The size in pixels needed to represent the given size.
     */
    public static float convertPdfSizeToViewSize(float pdfSizeInPoints, @NonNull Matrix pdfToViewTransformation) {
        return transformSize(pdfSizeInPoints, pdfToViewTransformation);
    }

    /**
     * Transforms a size in pixels to a size in PDF points.
     *
     * @param viewSizeInPixels The size in Pixel units. This relates directly to a view.
     * @return The size in PDF points.
     */
    public static float convertViewSizeToPdfSize(float viewSizeInPixels, @NonNull Matrix pdfToViewTransformation) {
        // If the matrix cannot be inverted, the identity is used and the size is returned
        // unscaled.
        Matrix viewToPdfTransformation = new Matrix();
        pdfToViewTransformation.invert(viewToPdfTransformation);
        return transformSize(viewSizeInPixels, viewToPdfTransformation);
    }

    public static float transformSize(float sizeToTransform, @NonNull Matrix transformation) {
        // Only the X scale entry is read, so rotation and non-uniform Y scaling are ignored; a
        // size of 10 under a scale X of 2.5 becomes 25.
        float scale = getScaleXFromPdfTransformationMatrix(transformation);
        return sizeToTransform * scale;
    }

    /**
     * Takes a rect in PDF coordinates and transforms it to a rect in another PDF coordinate system.
     * Be aware, to avoid temporary additional allocations, the input rect will be modified.
     *
     * @param pdfRectToTransform         {@link RectF} to transform in bottom based coordinates.
     * @param standardizedToTargetMatrix PDF transformation matrix to apply to the rectangle.
     * @return Same as the input rectangle transformed from one PDF coordinate system to another.
     */
    @NonNull
    public static RectF transformPdfRect(@NonNull RectF pdfRectToTransform, @NonNull Matrix standardizedToTargetMatrix) {
        // No copy is made: the caller's rect is modified and returned, so callers that still need
        // the input must pass a copy.
        final RectF outputRect = pdfRectToTransform;

        // mapRect returns a sorted rect with top no greater than bottom, so the following check
        // swaps them to restore the PDF order where top is above bottom.
        standardizedToTargetMatrix.mapRect(outputRect);

        // If we transform bottom-up coordinates into top-down, we must flip top-bottom coordinates.
        if (outputRect.bottom > outputRect.top) {
            float top = outputRect.top;
            outputRect.top = outputRect.bottom;
            outputRect.bottom = top;
        }

        return outputRect;
    }

    public static void convertViewRectToPdfRect(@NonNull RectF rectF, @NonNull Matrix pdfToViewTransformation) {
        Matrix viewToPageTransformation = new Matrix();
        pdfToViewTransformation.invert(viewToPageTransformation);
        // mapRect leaves top as the smaller value, and the unconditional swap below puts the
        // larger value in top, matching bottom-up PDF coordinates.
        viewToPageTransformation.mapRect(rectF);
        float tmp = rectF.bottom;
        rectF.bottom = rectF.top;
        rectF.top = tmp;
    }

    public static void convertViewRectToPdfRect(@NonNull RectF viewRect, @NonNull RectF outPdfRect, @NonNull Matrix pdfToViewTransformation) {
        // The output rect is copied from the view rect first, so the view rect itself is not
        // modified.
        outPdfRect.set(viewRect);
        convertViewRectToPdfRect(outPdfRect, pdfToViewTransformation);
    }

    public static void convertPdfRectToViewRect(@NonNull RectF pdfRect, @NonNull Matrix pdfToViewTransformation) {
        // The rect is modified in place, and mapRect always yields a sorted rect with top no
        // greater than bottom.
        pdfToViewTransformation.mapRect(pdfRect);
    }

    public static void convertPdfRectToViewRect(@NonNull RectF pdfRect, @NonNull RectF outViewRect, @NonNull Matrix pdfToViewTransformation) {
        outViewRect.set(pdfRect);
        pdfToViewTransformation.mapRect(outViewRect);
    }

    /**
     * Map rect coordinates from standardized PDF coordinates into the target PDF coordinates.
     * This method does not modify the input rect.
     *
     * @param pdfRect                    rectangle to transform
     * @param standardizedToTargetMatrix transformation matrix to perform the transformation
     * @return transformed {@link RectF}
     */
    public static RectF mapPdfRectToPdfRect(@NonNull RectF pdfRect, @NonNull Matrix standardizedToTargetMatrix) {
        RectF outputRect = new RectF(pdfRect);

        // The input is put into bottom-up order before mapping; a rect that is already bottom-up
        // is left as it is.
        if (outputRect.bottom < outputRect.top) {
            // If we transform top-down coordinates into bottom-up, we must flip top-bottom coordinates.
            float temp = outputRect.bottom;
            outputRect.bottom = outputRect.top;
            outputRect.top = temp;
        }

        standardizedToTargetMatrix.mapRect(outputRect);

        // If we transform bottom-up coordinates into top-down, we must flip top-bottom coordinates.
        float temp = outputRect.bottom;
        outputRect.bottom = outputRect.top;
        outputRect.top = temp;

        return outputRect;
    }

    /**
     * Returns the matrix that maps the current rect known in PDF as {@code comparedRect}
     * to the new rect also known in PDF as {@code referenceRect}.
     *
     * @param referenceRect The rect to compare
     * @param comparedRect  The rect to compare
     * @return The Matrix to use on the state of compared rect to transformation it position and size
     * to the position and size of the reference rect.
     */
    @NonNull
    public static Matrix createMatrixFromComparingRects(@NonNull RectF referenceRect, @NonNull RectF comparedRect) {
        // A zero-width or zero-height compared rect gives an infinite or NaN factor; both factors
        // then fall back to 1 so the matrix only translates.
        float scaleFactorX = referenceRect.width() / comparedRect.width();
        float scaleFactorY = referenceRect.height() / comparedRect.height();

        if (!isFinite(scaleFactorX) || !isFinite(scaleFactorY)) {
            scaleFactorX = 1;
            scaleFactorY = 1;
        }

        Matrix matrix = new Matrix();

        matrix.setScale(scaleFactorX, scaleFactorY);
        // The translation is anchored on left and bottom, so compared left and bottom land exactly
        // on reference left and bottom; for example, compared left 10 with scale 2 and reference
        // left 30 gives a translation of 10.
        matrix.postTranslate(referenceRect.left - comparedRect.left * scaleFactorX, referenceRect.bottom - comparedRect.bottom * scaleFactorY);

        return matrix;
    }

    /**
     * Checks for {@link Float#isInfinite(float)}, {@link Float#isNaN(float)}
     *
     * @param value to check
     * @return false if Infinite/NaN, true otherwise
     */
    public static boolean isFinite(float value) {
        return !Float.isInfinite(value) && !Float.isNaN(value);
    }

    /**
     * Transforms the given point in place, using a shared buffer to avoid allocating a new array.
     */
    private static void transformPoint(@NonNull PointF pointToTransform, @NonNull Matrix transformation) {
        // See reusePoint source.
        synchronized (reusePoint) {
            reusePoint[0] = pointToTransform.x;
            reusePoint[1] = pointToTransform.y;

            transformation.mapPoints(reusePoint);

            pointToTransform.x = reusePoint[0];
            pointToTransform.y = reusePoint[1];
        }
    }

    public static float getScaleXFromPdfTransformationMatrix(@NonNull Matrix zoom) {
        // Matrix.MSCALE_X is the X scale entry only when there is no rotation or skew; with
        // rotation it holds a combined cosine term.
        float[] m = new float[9];
        zoom.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /**
     * Returns the view size for the given size in PDF points, ignoring the current page scale.
     */
    public static float getUnscaledViewSizeFromPdfPoints(float pdfSize,
                                                         @NonNull Matrix pdfTransformation, float currentPageScale) {
        // Dividing out the page scale gives the base scale; for example, scale X 3 with page scale
        // 1.5 turns a size of 10 into 20.
        float unscaledPageScale = getScaleXFromPdfTransformationMatrix(pdfTransformation) / currentPageScale;
        return unscaledPageScale * pdfSize;
    }
}
