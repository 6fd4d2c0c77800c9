package com.pspdfkit.internal.utilities;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Miscellaneous as well as geometric utility functions.
 */
public class MathUtils {
    /**
     * Helper method for comparing two doubles with a precision of 1e-8.
     */
    public static boolean equal(final double n1, final double n2) {
        // The tolerance is absolute, not relative, so for large magnitudes this is effectively an
        // exact comparison.
        return Math.abs((n1) - (n2)) < 0.00000001D;
    }

    /**
     * Helper method for comparing two floats with a precision of 1e-8.
     */
    public static boolean equal(final float n1, final float n2) {
        // A float cannot resolve 1e-8 except near zero, so for most values this behaves like exact
        // equality.
        return Math.abs(n1 - n2) < 0.00000001f;
    }

    /**
     * Returns the float {@code input} rounded to {@code numberOfDecimalPlaces}.
     */
    public static float round(float input, @IntRange(from = 0) final int numberOfDecimalPlaces) {
        if (numberOfDecimalPlaces < 0) {
            throw new IllegalArgumentException("numberOfDecimalPlaces must be >= 0");
        }

        // Using BigDecimal to ensure that the rounding is correct
        BigDecimal bd = new BigDecimal(Double.toString(input));
        bd = bd.setScale(numberOfDecimalPlaces, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    /**
     * Returns the integer {@code number} clamped between the two integers {@code min} and {@code max}.
     */
    public static int clamp(int number, int min, int max) {
        // If min is greater than max, min wins: clamp(5, 10, 0) returns 10.
        return Math.max(min, Math.min(number, max));
    }

    /**
     * Returns the float {@code number} clamped between the two floats {@code min} and {@code max}.
     */
    public static float clamp(float number, float min, float max) {
        return Math.max(min, Math.min(number, max));
    }

    /**
     * Returns whether or not {@code value} is between the two floats {@code min} and {@code max} (inclusive or exclusive).
     */
    public static boolean isValueBetween(float value, float min, float max, boolean inclusive) {
        return inclusive ? (value >= min && value <= max) : (value > min && value < max);
    }

    /**
     * Checks whether or not a given {@code (x, y)} point is inside an {@link android.graphics.RectF}.
     */
    public static boolean rectContains(final RectF rect, final float x, final float y) {
        // Works for both screen rects (top above bottom numerically smaller) and PDF rects (top
        // larger); left and bottom or top edges are inclusive, right and upper edges exclusive.
        if (rect.bottom > rect.top) {
            return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;
        } else {
            return x >= rect.left && x < rect.right && y >= rect.bottom && y < rect.top;
        }
    }

    /**
     * Returns a union rect of the passed Pdf rects.
     * <p>
     * Coordinates of the returned rect will be organised as follows:
     * <p>                                              top
     * <p>                                            +-----+
     * <p>                                            |     |
     * <p>                                    left    |     |    right
     * <p>                                            |     |
     * <p>                                            +-----+
     * <p>                                           bottom
     *
     * @param pdfRects A collection of Pdf rects. (Must have: right > left and top > bottom)
     * @return The resulting union.
     */
    @NonNull
    public static RectF createPdfRectUnion(List<RectF> pdfRects) {
        if (pdfRects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }

        // Copy the first rect so we can modify it.
        RectF union = new RectF(pdfRects.get(0));

        // Now combine rects with the rest of the list.
        for (int i = 1; i < pdfRects.size(); i++) {
            // Check whether the passed rect is valid:
            final RectF otherRect = pdfRects.get(i);
            // Rects with zero or negative width or height are skipped, so they never enlarge the
            // union.
            if (otherRect.left < otherRect.right && otherRect.bottom < otherRect.top) {
                // If the current union is still empty - just take values from this rect.
                if (union.left >= union.right || union.bottom >= union.top) {
                    union.left = otherRect.left;
                    union.top = otherRect.top;
                    union.right = otherRect.right;
                    union.bottom = otherRect.bottom;
                } else {
                    // Extend the union on every side where the other rect reaches further:
                    if (union.left > otherRect.left) {
                        union.left = otherRect.left;
                    }
                    if (union.top < otherRect.top) {
                        union.top = otherRect.top;
                    }
                    if (union.right < otherRect.right) {
                        union.right = otherRect.right;
                    }
                    if (union.bottom > otherRect.bottom) {
                        union.bottom = otherRect.bottom;
                    }
                }
            }
        }
        return union;
    }

    /**
     * Checks if two pdf rectangles overlap.
     */
    public static Boolean intersectsPdfRect(final RectF rect1, final RectF rect2) {
        // Check if they overlap.
        // The top value in pdf rects represents the top-most point and bottom is the lowest point.
        return (rect1.left < rect2.right && rect2.left < rect1.right && rect1.top > rect2.bottom
                && rect2.top > rect1.bottom);
    }

    /**
     * Returns the distance to the nearest edge, also for points inside the rect; expects screen
     * orientation where top is less than bottom.
     */
    public static float getPointDistanceFromRect(final PointF p, final RectF r) {
        final float diffX = Math.min(Math.abs(p.x - r.left), Math.abs(p.x - r.right));
        final float diffY = Math.min(Math.abs(p.y - r.top), Math.abs(p.y - r.bottom));

        if (r.contains(p.x, p.y)) {
            return Math.min(diffX, diffY);
        } else if (p.x > r.right || p.x < r.left) {
            // The point lies beside the rect within its vertical span, so only the horizontal gap
            // counts; otherwise the distance is to the nearest corner.
            if (p.y > r.top && p.y < r.bottom) {
                return diffX;
            } else {
                return (float) Math.sqrt(diffX * diffX + diffY * diffY);
            }
        } else {
            return diffY;
        }
    }

    /**
     * Perpendicular distance to the infinite line through A and B, not the segment; A equal to B
     * divides by zero and yields NaN or infinity.
     */
    public static float getDistanceBetweenPointAndLine(final float pointX, final float pointY, final float linePointAX,
                                                       final float linePointAY, final float linePointBX, final float linePointBY) {
        return (float) (Math.abs((linePointBY - linePointAY) * pointX - (linePointBX - linePointAX) * pointY
                + linePointBX * linePointAY - linePointBY * linePointAX)
                / (Math.sqrt(Math.pow(linePointBY - linePointAY, 2f) + Math.pow(linePointBX - linePointAX, 2f))));
    }

    /**
     * Squared distance avoids the square root when only comparing distances, e.g. (0,0) to (3,4)
     * gives 25.
     */
    public static float getDistanceBetweenPointsSqr(final float pointAX, final float pointAY,
                                                    final float pointBX, final float pointBY) {
        final float dX = pointAX - pointBX;
        final float dY = pointAY - pointBY;

        return dX * dX + dY * dY;
    }

    public static float getDistanceBetweenPoints(final float pointAX, final float pointAY,
                                                 final float pointBX, final float pointBY) {
        return (float) Math.sqrt(getDistanceBetweenPointsSqr(pointAX, pointAY, pointBX, pointBY));
    }

    /**
     * Intersection of the two infinite lines; parallel or coincident lines make the denominator
     * zero, giving infinite or NaN coordinates.
     */
    @NonNull
    public static PointF getLinesIntersection(final float line1PointAX, final float line1PointAY, final float line1PointBX,
                                              final float line1PointBY, final float line2PointAX, final float line2PointAY,
                                              final float line2PointBX, final float line2PointBY) {
        PointF result = new PointF();
        final float denominator = (line1PointAX - line1PointBX) * (line2PointAY - line2PointBY)
                - (line1PointAY - line1PointBY) * (line2PointAX - line2PointBX);
        result.x = ((line1PointAX * line1PointBY - line1PointAY * line1PointBX)
                * (line2PointAX - line2PointBX)
                - (line1PointAX - line1PointBX)
                * (line2PointAX * line2PointBY - line2PointAY * line2PointBX))
                / denominator;
        result.y = ((line1PointAX * line1PointBY - line1PointAY * line1PointBX)
                * (line2PointAY - line2PointBY)
                - (line1PointAY - line1PointBY)
                * (line2PointAX * line2PointBY - line2PointAY * line2PointBX))
                / denominator;

        return result;
    }

    /**
     * Finds and returns the smallest float out of all passed floats.
     *
     * @param floats List of floats to check.
     * @return Smallest float.
     */
    public static float min(float... floats) {
        // With no arguments the result is Float.MAX_VALUE; NaN values are never picked since
        // comparisons with NaN are false.
        float currentMin = Float.MAX_VALUE;
        for (float value : floats) {
            if (value < currentMin) {
                currentMin = value;
            }
        }
        return currentMin;
    }

    /**
     * Finds and returns the smallest integer from all passed integers.
     * See: {@link #min(float...)}
     */
    public static int min(int... ints) {
        // With no arguments the result is Integer.MAX_VALUE.
        int currentMin = Integer.MAX_VALUE;
        for (int value : ints) {
            if (value < currentMin) {
                currentMin = value;
            }
        }
        return currentMin;
    }

    /**
     * Finds and returns the largest float out of all passed floats.
     *
     * @param floats List of floats to check.
     * @return Largest float.
     */
    public static float max(float... floats) {
        // -Float.MAX_VALUE is the most negative finite float; Float.MIN_VALUE would be the
        // smallest positive one. With no arguments this is returned.
        float currentMax = -Float.MAX_VALUE;
        for (float value : floats) {
            if (value > currentMax) {
                currentMax = value;
            }
        }
        return currentMax;
    }

    /**
     * Finds and returns the largest integer from all passed integers.
     * See: {@link #max(float...)}.
     */
    public static int max(int... ints) {
        // With no arguments the result is Integer.MIN_VALUE.
        int currentMax = Integer.MIN_VALUE;
        for (int value : ints) {
            if (value > currentMax) {
                currentMax = value;
            }
        }
        return currentMax;
    }

    /**
     * Ceil the given int to the next power of two.
     * E.g 0x3000 (12288) would be rounded up to 0x4000 (16384).
     * Values are always rounded up, so if the given value is already a power of two, the value is returned untouched (e.g.: 16 results in 16).
     */
    public static int ceilToPowerOf2(int n) {
        // For 0 this returns 0; for values above 2^30 doubling overflows to a negative number, and
        // negative input also overflows.
        int s = Integer.highestOneBit(n);
        if (s != n) {
            return s * 2;
        }
        return n;
    }

    /**
     * Returns a size, calculated to hold the rotated view of the given dimensions.
     */
    public static Size getRotatedSize(final Size size, final float angle) {
        // Bounding box of the rotated rect, e.g. 100x50 rotated 90 degrees gives about 50x100, and
        // at 45 degrees about 106x106.
        double radP = Math.toRadians(angle);

        // Calculate the size of the rotated rect.
        float actualWidth = (float) (Math.abs(((float) size.width) * Math.cos(radP))
                + Math.abs(((float) size.height) * Math.sin(radP)));
        float actualHeight = (float) (Math.abs(((float) size.width) * Math.sin(radP))
                + Math.abs(((float) size.height) * Math.cos(radP)));

        return new Size(actualWidth, actualHeight);
    }

    /**
     * Requires a non-empty list; an empty list throws. The points are treated as a closed polygon,
     * last joined to first.
     */
    public static boolean isPointInsidePolygon(final PointF point,
                                               final List<PointF> points) {
        double minX = points.get(0).x;
        double maxX = points.get(0).x;
        double minY = points.get(0).y;
        double maxY = points.get(0).y;

        for (int i = 1; i < points.size(); i++) {
            final PointF q = points.get(i);
            minX = Math.min(q.x, minX);
            maxX = Math.max(q.x, maxX);
            minY = Math.min(q.y, minY);
            maxY = Math.max(q.y, maxY);
        }

        // Cheap bounding box rejection before the ray casting loop.
        if (point.x < minX || point.x > maxX || point.y < minY || point.y > maxY) {
            return false;
        }

        boolean inside = false;
        // Even-odd rule: j trails i so each edge is checked once, including the closing edge from
        // last to first point.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            final PointF p1 = points.get(i);
            final PointF p2 = points.get(j);

            // The first condition guarantees p1.y differs from p2.y, so the division below never
            // divides by zero.
            if ((p1.y > point.y) != (p2.y > point.y) &&
                    (point.x < (p2.x - p1.x) * (point.y - p1.y) / (p2.y - p1.y) + p1.x)) {
                inside = !inside;
            }
        }

        return inside;
    }

    /**
     * Corners are relative to the rect centre at the origin, ordered TL, TR, BR, BL; opposite
     * corners are negations of each other.
     */
    public static List<PointF> getCornersOfRotatedRect(final Size rectSize, final float rectRotation) {
        final double angleInRD = Math.toRadians(rectRotation);

        final double diagonal = Math.sqrt(Math.pow(rectSize.width / 2.0, 2f) + Math.pow(rectSize.height / 2.0, 2f));
        final double halfDiagonalAngle = Math.atan2(rectSize.height / 2.0, rectSize.width / 2.0);

        final float FTcornerX = (float) (diagonal * Math.cos(angleInRD - Math.PI + halfDiagonalAngle));
        final float FTcornerY = (float) (diagonal * Math.sin(angleInRD - Math.PI + halfDiagonalAngle));

        final float FRcornerX = (float) (diagonal * Math.cos(angleInRD - halfDiagonalAngle));
        final float FRcornerY = (float) (diagonal * Math.sin(angleInRD - halfDiagonalAngle));

        List<PointF> cornerPoints = new ArrayList<>();
        PointF TL = new PointF(FTcornerX, FTcornerY);
        cornerPoints.add(TL);

        PointF TR = new PointF(FRcornerX, FRcornerY);
        cornerPoints.add(TR);

        PointF BR = new PointF(-FTcornerX, -FTcornerY);
        cornerPoints.add(BR);

        PointF BL = new PointF(-FRcornerX, -FRcornerY);
        cornerPoints.add(BL);

        return cornerPoints;
    }

    /**
     * Returns the point b moved towards the point a, so that the returned line 'ab' is shorter than the original
     * line by {@code length}.
     *
     * @param a original point that stays intact
     * @param bToReduce modified point
     * @param length amount by which the line is shortened
     * @return reduced point, i.e. transformed bToReduce
     */
    public static Point reduceLine(@NonNull final Point a, @NonNull final Point bToReduce, final double length) {
        // If length exceeds the original length the point ends up past a; if a equals bToReduce
        // the division yields NaN and the result coordinates become 0.
        if (length < 0) {
            throw new IllegalArgumentException("Length must be a non-negative value, was: " + length);
        }

        double originalLength = PointF.length(bToReduce.x - a.x, bToReduce.y - a.y);
        double reduceAmount = originalLength - length;

        // Linear interpolation with t = (original - length) / original, e.g. a=(0,0), b=(10,0),
        // length 4 gives t 0.6 and (6,0); casting truncates toward zero.
        int reducedPointX = (int) (a.x * (1 - reduceAmount / originalLength) + bToReduce.x * (reduceAmount / originalLength));
        int reducedPointY = (int) (a.y * (1 - reduceAmount / originalLength) + bToReduce.y * (reduceAmount / originalLength));

        return new Point(reducedPointX, reducedPointY);
    }
}
