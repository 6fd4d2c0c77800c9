package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;
import java.util.List;

/**
 * PolylineShape describes a shape that consists of N points (and N - 1 lines between them).
 */
public class PolylineShape extends BaseLineShape {

    @NonNull
    protected final Path path = new Path();
    @NonNull
    private final Path scaledPath = new Path();

    /** Angle of the line at the first point of the polyline in relation to y axis. */
    protected float firstLineAngle = 0;
    /** Angle of the line at the last point of the polyline in relation to y axis. */
    protected float lastLineAngle = 0;

    /**
     * List that holds {first, last} line ends that will be drawn on the the polyline if they're not set to None.
     * Polylines line ending type can only be drawn as first or last point of the polyline. They can're in between two vertices.
     */
    @NonNull
    private Pair<LineEndType, LineEndType> lineEnds;

    /** Fixed coefficient that expresses the relation between width of the line and it's length so we can get the 'perfect' line ending size. */
    private final float lineLengthSlope = LineEndsDrawingHelper.LINE_END_LENGTH_SLOPE;

    /** Fixed constant term (Y Intercept of the 'line length; line width' curve) that is added to the line width. */
    private float lineEndLengthConstantTerm = LineEndsDrawingHelper.LINE_END_LENGTH_CONSTANT_TERM;

    public PolylineShape() {
        this(Color.TRANSPARENT, Color.TRANSPARENT, 1, 1, BorderStylePreset.SOLID, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    public PolylineShape(final int strokeColor, final int fillColor, final float strokeWidthDp, final float alpha, @NonNull BorderStylePreset borderStylePreset, @NonNull final Pair<LineEndType, LineEndType> lineEnds) {
        super(strokeColor, fillColor, strokeWidthDp, alpha, borderStylePreset);
        this.lineEnds = lineEnds;
    }

    /**
     * @return Pair that contains both line end shapes. First in the pair column is the one of the first point of the polyline and second one is the one of the last point.
     */
    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    /**
     * Sets the line end shape to be drawn at the beginning and end of the polyline.
     *
     * @param lineEnds Pair that contains both line end shapes. First in the pair column is the one of the first point of the polyline and second one is the one of the last line point.
     */
    public void setLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    /** Gets the length of the line ending shapes at the ends of the polyline. */
    private float getLineEndLength(@NonNull PointF startPoint, @NonNull PointF endPoint) {
        // Uses the stroke width before page scaling, and the zoom adjusted constant term set in
        // calculateDrawingParams.
        return LineEndsDrawingHelper.getLineEndLength(startPoint, endPoint, unscaledStrokeWidth, lineLengthSlope, lineEndLengthConstantTerm);
    }

    /**
     * Calculates the location and rotation of the given line end with given width for the point in the {x, y} location.
     *
     * @param lineEnd   LineEnd type. See {@link com.pspdfkit.annotations.LineEndType}
     * @param point     Point location
     * @param otherEnd  Point coordinates of the other end of the polyline. Used to calculate the angle.
     * @return Location and rotation of the given line ending. For line end of type none, the location is the point itself
     * and the angle is zero.
     */
    private CalculatedLineEndValues calculateLineEndLocation(@NonNull final LineEndType lineEnd, @NonNull final PointF point, @NonNull final PointF otherEnd) {
        final CalculatedLineEndValues result = new CalculatedLineEndValues();
        // Defaults to the location of the point itself.
        result.x = point.x;
        result.y = point.y;
        float x2 = otherEnd.x;
        float y2 = otherEnd.y;

        // NONE keeps the line running to the point itself with angle zero.
        if (lineEnd == LineEndType.NONE) {
            return result;
        }

        // Get line length.
        final float lineEndLength = getLineEndLength(point, otherEnd);

        // If points are at the same location, move second point a minimal amount so we can calculate the rotation
        //  and get non-zero length because of division by zero.
        if (result.x == x2) {
            // The nudge keeps atan2 and the unit vector defined even for coincident points; the
            // line end length stays 0 for them.
            x2 = x2 + 0.01f;
        }
        if (result.y == y2) {
            y2 = y2 + 0.01f;
        }

        // Calculate line length.
        final float lineLength = (float) Math.sqrt(Math.pow(x2 - result.x, 2) + Math.pow(y2 - result.y, 2));
        // Prevent dividing by 0 and zero length by:
        final float length = lineLength <= 0.001f ? 0.001f : lineLength;

        // deltaX and deltaY form the unit vector from the point toward the other end. Example:
        // (0,0) to (3,4) gives 0.6 and 0.8.
        float deltaX = (x2 - result.x) / length;
        float deltaY = (y2 - result.y) / length;
        // Atan2(y1 - y2, x2 - x1) gives the counter-clockwise angle of the line; the line end angle is PI minus it.
        final double centralAngle = Math.atan2(result.y - y2, x2 - result.x);
        // Gives the rotation that turns the line end path, built pointing along +x, toward this
        // end of the line.
        result.angle = (float) (Math.PI - centralAngle);

        if (LineEndsDrawingHelper.lineEndNeedsFullLine(lineEnd)) {
            // Leave x,y as they were - for Open arrow, Slash and Butt. Line should be completely hidden under the line ending shape.
            result.x = point.x;
            result.y = point.y;
        } else {
            // Move the line start along the line by the line ending length.
            // For other shapes - line should end under the line ending shape and not at the position of the shape.
            result.x = point.x + deltaX * lineEndLength;
            result.y = point.y + deltaY * lineEndLength;

        }

        return result;
    }

    /**
     * Draws a line ending on the given canvas. 0,0 coordinates of the shape should be aligned to
     * the point parameter and on the first step will be rotated by given angle.
     *
     * @param canvas          The canvas to draw on.
     * @param paint           Paint of the outlines that is always applied.
     * @param fillPaint       Paint of the filling that will be applied only to shapes that have a fill.
     * @param pdfRenderScale  Scale of the page.
     * @param lineEnd         LineEnd type. See {@link com.pspdfkit.annotations.LineEndType}
     * @param point           Position where the origin of the line ending shape should be located.
     * @param lineEndLength   Length of the line ending shape.
     * @param angle           Angle by which the shape should be rotated in order to be tangent with the line.
     */
    private void drawLineEnd(
            @NonNull final Canvas canvas,
            @NonNull final Paint paint,
            @Nullable final Paint fillPaint,
            final float pdfRenderScale,
            @NonNull final LineEndType lineEnd,
            @NonNull final PointF point,
            final float lineEndLength,
            final float angle) {

        if (points.size() < 2) {
            return;
        }

        // The path is built in unscaled PDF units around the origin, then scaled, rotated and
        // placed at the point below.
        final Path path = LineEndsDrawingHelper.createLineEndPath(lineEnd, unscaledStrokeWidth, lineEndLength);

        final Matrix matrix = new Matrix();
        // Rotate to be tangent to the line and align to the point.
        matrix.setScale(pdfRenderScale, pdfRenderScale);
        matrix.postRotate((float) Math.toDegrees(angle));
        matrix.postTranslate(point.x * pdfRenderScale, point.y * pdfRenderScale);
        DrawingUtils.transformPath(path, scaledPath, matrix);

        // The paint is shared with the line, so its dash effect and cap are saved here and
        // restored after drawing the ending.
        final PathEffect pathEffect = paint.getPathEffect();
        final Paint.Cap strokeCap = paint.getStrokeCap();

        // Dashes are removed so line endings always draw solid, with square caps to close the
        // corners.
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        if (fillPaint != null && LineEndsDrawingHelper.isLineEndFilled(lineEnd)) {
            // Do not draw a filling if it's transparent
            if (fillPaint.getColor() != Color.TRANSPARENT) {
                canvas.drawPath(scaledPath, fillPaint);
            }
        }

        canvas.drawPath(scaledPath, paint);

        paint.setPathEffect(pathEffect);
        paint.setStrokeCap(strokeCap);
    }

    @Override
    protected void calculateDrawingParams() {
        super.calculateDrawingParams();

        // Recalculate the length of the line ending shape according to the zoom since it's not dependent on the line width.
        lineEndLengthConstantTerm = TransformationUtils.convertPdfSizeToViewSize(LineEndsDrawingHelper.LINE_END_LENGTH_CONSTANT_TERM, pdfPointsToPageViewTransformation) / currentPageScale;
    }

    @Override
    protected void drawInner(
            @NonNull final Canvas canvas,
            @NonNull final Paint paint,
            @Nullable final Paint fillPaint,
            float renderScale) {
        if (points.size() < 2) {
            return;
        }

        final PointF firstLineStart = points.get(0);
        final PointF firstLineEnd = points.get(1);
        final PointF lastLineStart = points.get(points.size() - 2);
        final PointF lastLineEnd = points.get(points.size() - 1);
        // Each end uses its adjacent segment; the last end looks back toward the second to last
        // point.
        final CalculatedLineEndValues startLineEndValue = calculateLineEndLocation(lineEnds.first, firstLineStart, firstLineEnd);
        firstLineAngle = startLineEndValue.angle;
        final CalculatedLineEndValues endLineEndValue = calculateLineEndLocation(lineEnds.second, lastLineEnd, lastLineStart);
        lastLineAngle = endLineEndValue.angle;

        if (!hasCloudyBorderEffect()) {
            path.reset();

            path.moveTo(startLineEndValue.x, startLineEndValue.y);
            // Reference equality: true only for a two point polyline, where both shortened ends
            // belong to the same segment.
            if (firstLineEnd == lastLineEnd) {
                path.lineTo(endLineEndValue.x, endLineEndValue.y);
            } else {
                path.lineTo(firstLineEnd.x, firstLineEnd.y);
            }

            // Draw the rest of the lines.
            if (points.size() > 3) {
                // Skips the last index, which is drawn as the possibly shortened end point below.
                for (int i = 2; i < points.size() - 1; i++) {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
            }
            if (firstLineEnd != lastLineEnd) {
                path.lineTo(endLineEndValue.x, endLineEndValue.y);
            }
        } else {
            final List<PointF> linePathPoints = new ArrayList<>(points.size());
            linePathPoints.add(new PointF(startLineEndValue.x, startLineEndValue.y));
            if (firstLineEnd == lastLineEnd) {
                linePathPoints.add(new PointF(endLineEndValue.x, endLineEndValue.y));
            } else {
                linePathPoints.add(new PointF(firstLineEnd.x, firstLineEnd.y));
            }

            // Create a list of the rest of the points.
            if (points.size() > 3) {
                for (int i = 2; i < points.size() - 1; i++) {
                    linePathPoints.add(points.get(i));
                }
            }
            if (firstLineEnd != lastLineEnd) {
                linePathPoints.add(new PointF(endLineEndValue.x, endLineEndValue.y));
            }
            // false keeps the cloudy outline open, since a polyline is never closed.
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(linePathPoints, unscaledBorderEffectIntensity, path, false);
        }

        if (renderScale != 1.0f) {
            final Matrix matrix = new Matrix();
            // We need to scale the resulting path to current page scale.
            matrix.setScale(renderScale, renderScale);
            DrawingUtils.transformPath(path, scaledPath, matrix);
            canvas.drawPath(scaledPath, paint);
        } else {
            canvas.drawPath(path, paint);
        }

        drawMeasurementText(canvas, renderScale);
        // Endings are drawn after the line and text so they sit on top and hide the line tip.
        if (lineEnds.first != LineEndType.NONE) {
            drawLineEnd(canvas, paint, fillPaint, renderScale, lineEnds.first, firstLineStart,
                    getLineEndLength(firstLineStart, firstLineEnd), startLineEndValue.angle);
        }
        if (lineEnds.second != LineEndType.NONE) {
            drawLineEnd(canvas, paint, fillPaint, renderScale, lineEnds.second, lastLineEnd,
                    getLineEndLength(lastLineStart, lastLineEnd), endLineEndValue.angle);
        }
    }

    private void drawMeasurementText(@NonNull Canvas canvas, float renderScale) {
        if (measurementProperties == null ||
                measurementTextPaint == null ||
                measurementDisplayText == null) {
            return;
        }
        if (measurementProperties.getMode() == MeasurementMode.DISTANCE) {
            drawDistanceMeasurementText(measurementDisplayText, canvas, renderScale);
        } else {
            drawPerimeterMeasurementText(measurementDisplayText, canvas, renderScale);
        }
    }

    private void drawDistanceMeasurementText(@NonNull String text, @NonNull Canvas canvas, float renderScale) {

        final PointF start = points.get(0);
        final PointF end = points.get(1);

        // Between 90 and 270 degrees the text would be upside down, so it is turned by 180 degrees
        // to stay readable.
        boolean flip = firstLineAngle < Math.PI * 3 / 2 && firstLineAngle > Math.PI / 2;

        double measurementTextAngle = firstLineAngle;
        if (flip) {
            if (measurementTextAngle > Math.PI) {
                measurementTextAngle = measurementTextAngle - Math.PI;
            } else {
                measurementTextAngle = measurementTextAngle + Math.PI;
            }
        }

        double degrees = Math.toDegrees(measurementTextAngle);

        final double offset = offsetFromLineToDrawMeasurementText(0);

        // Calculate the center coordinates of the line (polar) and get it's offset for rotating.
        final double centerX = (start.x + end.x) / 2 + offset * Math.cos(measurementTextAngle - Math.PI / 2);
        final double centerY = (start.y + end.y) / 2 + offset * Math.sin(measurementTextAngle - Math.PI / 2);
        // The canvas gets rotated by the same angle, so the target point is rotated back by that
        // angle in polar form so it lands on the midpoint after rotation.
        final double polarAngle = Math.atan2(centerY, centerX);
        final double polarDistance = Math.sqrt(centerX * centerX + centerY * centerY);

        // Convert back from polar coordinates and rotate clockwise.
        final float x = (float) (polarDistance * Math.cos(polarAngle - measurementTextAngle));
        final float y = (float) (polarDistance * Math.sin(polarAngle - measurementTextAngle));

        canvas.save();

        canvas.rotate((float) degrees);
        drawMeasurementTextOnPosition(canvas, renderScale, text, x, y);

        canvas.restore();
    }

    private void drawPerimeterMeasurementText(@NonNull String text, @NonNull Canvas canvas, float renderScale) {

        // In order to render text for the measurement in perimeter.
        // We render it over the last line segment of the shape.
        final PointF end = points.get(points.size() - 1);

        // The line's angle is calculated with respect to y axis.
        final float deltaY;
        float lineAngle = lastLineAngle;
        // An angle between PI and 2 PI puts the text above the end point; otherwise it goes below,
        // lowered by the text size.
        if (lineAngle > Math.PI && lineAngle < 2 * Math.PI) {
            deltaY = -offsetFromLineToDrawMeasurementText(0);
        } else {
            deltaY = offsetFromLineToDrawMeasurementText(-6) + measurementTextPaint.getTextSize();
        }

        canvas.save();

        drawMeasurementTextOnPosition(canvas, renderScale, text, end.x, end.y + deltaY);

        canvas.restore();
    }

    private float offsetFromLineToDrawMeasurementText(float offset) {
        // 14 PDF points plus the given extra plus the stroke width, so the text clears thick
        // lines.
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(14.0f + offset + getStrokeWidth(), pdfPointsToPageViewTransformation, currentPageScale);
    }

    /**
     * Represents line end angle and location.
     * All values are zero by default.
     */
    private static class CalculatedLineEndValues {
        /** X coordinate for the line end. */
        public float x = 0;
        /** Y coordinate for the line end. */
        public float y = 0;

        /** Angle in radians with respect to y axis. */
        public float angle = 0;
    }

}
