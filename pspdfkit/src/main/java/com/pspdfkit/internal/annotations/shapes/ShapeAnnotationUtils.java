package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.LineEndType;

public class ShapeAnnotationUtils {

    /**
     * Compute the resulting bounding box of a line end at the end of a line.
     *
     * @param startPoint            The point of the line end.
     * @param endPoint              The other point of the line.
     * @param lineEndType           Type of the line end.
     * @param borderWidth           Width of the line.
     * @return PDF coordinates of the line end bounding box.
     */
    public static @NonNull
    RectF getLineEndBoundingBox(@NonNull PointF startPoint, @NonNull PointF endPoint, @NonNull LineEndType lineEndType,
                                float borderWidth) {
        // Angle of the line measured with the y axis flipped, so a line running up the screen
        // gives a positive angle; the rotation below is derived from it.
        double angle = Math.atan2(startPoint.y - endPoint.y, endPoint.x - startPoint.x);

        Matrix lineEndTransformation = new Matrix();
        // Rotates the line end path into the line's direction before moving it onto the end point;
        // rotation must come first so the translation is not rotated too.
        lineEndTransformation.setRotate((float) Math.toDegrees((Math.PI) - angle));
        lineEndTransformation.postTranslate(startPoint.x, startPoint.y);

        RectF outBounds = new RectF();

        Path lineEndPath = LineEndsDrawingHelper.createLineEndPath(lineEndType, borderWidth,
                LineEndsDrawingHelper.getDefaultPdfLineEndLength(startPoint, endPoint, borderWidth));
        // Line end types without a path yield an empty path; the returned rect then stays at all
        // zeros.
        if (!lineEndPath.isEmpty()) {

            lineEndPath.transform(lineEndTransformation);
            lineEndPath.computeBounds(outBounds, true);

            // Compute how much is needed to account for the border. Every corner of the line end could be expanded that much.
            final float maximumInflate = (float) (borderWidth * Math.sqrt(2) / 2);
            // Negative insets grow the rect. With a border width of 2, each side grows by about
            // 1.41.
            outBounds.inset(-maximumInflate, -maximumInflate);
        }

        return outBounds;
    }

    /**
     * Get the width by which the annotation bounding box has to grow for a given line width.
     *
     * @param annotationType annotation type, for which we are computing the overflow size
     * @param lineWidth annotation line width
     * @param cloudyBorderIntensity cloudy border factor, prioritized when larger than 0.
     * @return amount of width the annotation's bounding box has to grow by.
     */
    public static float getLineWidthGrowForAnnotationBoundingBox(@NonNull AnnotationType annotationType, float lineWidth, float cloudyBorderIntensity) {
        // A cloudy border takes priority over the per-type rules, whatever the annotation type.
        if (cloudyBorderIntensity > 0.0F) {
            // The arc radius of the cloudy border adds to the overflow.
            float cloudyLineOverflow = CloudyBorderPathFactory.getArcRadius(cloudyBorderIntensity);
            // Doubled because the overflow applies to both sides. With line width 1 and arc radius
            // 3, the result is 8.
            return 2.0f * (lineWidth + cloudyLineOverflow);
        }

        switch (annotationType) {
            case LINE:
                // A diagonal stroke end can reach out by the line width times the square root of
                // 2.
                return (float) (Math.sqrt(2) * lineWidth);
            case POLYGON:
            case POLYLINE:
                // Joints of polylines and polygons may reach further out than the line itself.
                return Math.max((float) Math.sqrt(2) * lineWidth, (lineWidth * 5 * 2) / 2);
            default:
                return lineWidth;
        }
    }

    /**
     *
     * @param annotation an annotation for which we are computing the overflow size
     * @return amount of width the annotation's bounding box has to grow by.
     */
    public static float getLineWidthGrowForAnnotationBoundingBox(@NonNull Annotation annotation) {
        // Intensity only counts for the cloudy effect; any other border effect passes 0 so the
        // per-type rules apply.
        return getLineWidthGrowForAnnotationBoundingBox(
                annotation.getType(),
                annotation.getBorderWidth(),
                annotation.getBorderEffect() == BorderEffect.CLOUDY ? annotation.getBorderEffectIntensity() : 0.0f);
    }
}
