package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

/**
 * This class helps draw various line ending shapes on a canvas.
 */
class LineEndsDrawingHelper {
    /** Coefficient that expresses the relationship between line length and length of line ending shapes. */
    public static final float LINE_END_LENGTH_SLOPE = 1.75f;

    /** Constant term that's added to the line length where calculating the size of the line ending shapes. */
    public static final float LINE_END_LENGTH_CONSTANT_TERM = 12;

    /**
     * Checks if the given line end shape needs the entire line to be drawn to determine the rotation and position of the shape.
     * @param lineEnd Line end shape to determine whether:
     * @return True if we should draw the line such that the entire line shape is under the line end shape.
     */
    static boolean lineEndNeedsFullLine(@NonNull final LineEndType lineEnd) {
        // Shapes returning true are drawn at the endpoint itself, so the line runs all the way
        // under them; the others are drawn one line end length back along the line.
        switch (lineEnd) {
            case NONE:
            case OPEN_ARROW:
            case BUTT:
            case SLASH:
                return true;
            case REVERSE_OPEN_ARROW:
            case REVERSE_CLOSED_ARROW:
            case CLOSED_ARROW:
            case SQUARE:
            case CIRCLE:
            case DIAMOND:
                return false;
            default:
                return false;
        }
    }

    /**
     * Checks if the given line end shape is solid filled or only outline stroked.
     *
     * @param lineEnd Line end shape to be checked.
     * @return Whether the shape should be stroked or filled.
     */
    static boolean isLineEndFilled(@NonNull final LineEndType lineEnd) {
        // Filled shapes get the fill paint as well as the outline; the rest are outline only, so a
        // fill colour has no effect on them.
        switch (lineEnd) {
            case NONE:
            case OPEN_ARROW:
            case BUTT:
            case SLASH:
            case REVERSE_OPEN_ARROW:
                return false;
            case REVERSE_CLOSED_ARROW:
            case CLOSED_ARROW:
            case SQUARE:
            case CIRCLE:
            case DIAMOND:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives 0 when both points coincide, so a zero length line draws no visible line end;
     * otherwise the size depends only on width. Example: width 2, slope 1.75, constant 12 gives
     * 15.5.
     */
    static float getLineEndLength(
            @NonNull PointF startPdfPoint,
            @NonNull PointF endPdfPoint,
            float pdfLineWidth,
            float lineLengthSlope,
            float lineEndLengthConstantTerm) {
        final float length;
        if (startPdfPoint.equals(endPdfPoint)) {
            length = 0;
        } else {
            length = pdfLineWidth * lineLengthSlope + lineEndLengthConstantTerm;
        }
        return length;
    }

    /**
     * Creates Path that represents the selected shape of line endings.
     * Path is centered to 0,0 position with zero rotation and represents the just the line ending for easier adjustments.
     *
     * @param lineEnd        Line ending shape to be created.
     * @param pdfLineWidth   Pdf line width. Used to determine the size of the line ending shape.
     * @param lineEndLength  Length of the line. Used to determine the size of the line ending shape.
     * @return Path of the given line ending.
     */
    @NonNull
    static Path createLineEndPath(@NonNull final LineEndType lineEnd, final float pdfLineWidth, final float lineEndLength) {
        final Path path = new Path();
        final Matrix matrix = new Matrix();

        // Origin is not a point for line endings. The end of the line ending (where the line should connect) is in 0,0.
        // Becasue of this we always move it aside by this much.
        final float translateX = -lineEndLength;
        // Half the stroke width pushes the arrow tip past the point so the tip covers the end of
        // the stroke.
        final float halfWith = 0.5f * pdfLineWidth;
        final float halfLength = 0.5f * lineEndLength;

        switch (lineEnd) {
            case OPEN_ARROW:
                // Both arms meet at the tip and the subpath is closed; the shape is only stroked,
                // so it reads as an open V.
                path.moveTo(translateX, halfLength);
                path.lineTo(halfWith, 0);
                path.lineTo(translateX, -halfLength);
                path.lineTo(halfWith, 0);
                path.close();
                break;
            case BUTT:
                // A single segment across the line at the origin, of the full line end length.
                path.moveTo(0, +halfLength);
                path.lineTo(0, -halfLength);
                break;
            case SLASH:
                // Adds slash perpendicular to the line with the given size horizontally and given width ( + 0.5 pdfLineWidth for cap to plus). Pivot in the center.
                path.moveTo(0, -halfLength);
                path.lineTo(0, halfLength);

                // Rotate slash by 30 degrees.
                matrix.setRotate(30);
                // The rotation runs first about the origin, then the slash shifts by half the
                // stroke width along the line.
                matrix.postTranslate(halfWith, 0); // Cause line should end in point cap
                path.transform(matrix);
                break;
            case REVERSE_OPEN_ARROW:
                // Same as open arrow but rotated by PI radians = 180 degrees.
                path.moveTo(lineEndLength, halfLength);
                path.lineTo(halfWith, 0);
                path.lineTo(lineEndLength, -halfLength);
                path.lineTo(halfWith, 0);
                path.close();
                break;
            case CLOSED_ARROW:
                // Creates a triangle with the given length and width when pivot point is in the tip (where the line should be connected).
                // Triangle corners are in rects corners and the line passes diagonally through them.
                path.moveTo(translateX, halfLength);
                path.lineTo(halfWith, 0);
                path.lineTo(translateX, -halfLength);
                path.close();
                break;
            case REVERSE_CLOSED_ARROW:
                // Same as closed arrow but rotated by PI radians = 180 degrees.
                // Keeping origin/renderoffset in mind.
                path.moveTo(0, 0);
                path.lineTo(lineEndLength, halfLength);
                path.lineTo(lineEndLength, -halfLength);
                path.close();
                break;
            case SQUARE:
                // Creates a square with the line end length as its side.
                final RectF squareRect = new RectF(translateX, -halfLength, 0, -halfLength + lineEndLength);
                path.moveTo(squareRect.left, squareRect.top);
                path.lineTo(squareRect.right, squareRect.top);
                path.lineTo(squareRect.right, squareRect.bottom);
                path.lineTo(squareRect.left, squareRect.bottom);
                path.close();
                break;
            case CIRCLE:
                // Creates a square with the line end length as its side and draws a circle inscribed into it.
                final RectF circleRect = new RectF(translateX, -halfLength, 0, -halfLength + lineEndLength);
                // Corner radii equal to half the side turn the square into a full circle touching
                // the origin.
                path.addRoundRect(circleRect, circleRect.width() / 2, circleRect.height() / 2, Path.Direction.CW);
                break;
            case DIAMOND:
                // Draws a diamond inscribed into a square with the line end length as its side.
                path.moveTo(translateX, 0);
                // Points run left tip, bottom, right tip at the origin, top; the diagonals are
                // lineEndLength long.
                path.lineTo(-halfLength, -halfLength + lineEndLength);
                path.lineTo(0, 0);
                path.lineTo(-halfLength, -halfLength);
                path.close();
                break;
            case NONE:
            default:
                break;
        }

        // Move REVERSE_* shapes to the left but still keep them tangent to the line.
        if (lineEnd == LineEndType.REVERSE_OPEN_ARROW || lineEnd == LineEndType.REVERSE_CLOSED_ARROW) {
            // Applied only to reverse shapes, after the switch; the SLASH matrix is reused but
            // reset by setTranslate.
            matrix.setTranslate(translateX, 0);
            path.transform(matrix);
        }

        return path;
    }

    /**
     * Uses the class constants, so the result is unaffected by view zoom, unlike the instance
     * based length in the polyline.
     */
    static float getDefaultPdfLineEndLength(
            @NonNull PointF startPdfPoint,
            @NonNull PointF endPdfPoint,
            float pdfLineWidth) {
        return getLineEndLength(startPdfPoint,
                endPdfPoint,
                pdfLineWidth,
                LineEndsDrawingHelper.LINE_END_LENGTH_SLOPE,
                LineEndsDrawingHelper.LINE_END_LENGTH_CONSTANT_TERM);
    }
}
