package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

class InkPathInterpolator {

    /** Adds a smooth cubic bezier spline through the given knot points to the specified path. */
    static void addCubicBezierToPath(@NonNull final Path path, @NonNull final List<PointF> points) {
        if (points.size() < 2) {
            throw new IllegalArgumentException(
                    "Error building spline for ink annotation. At least two knot points required.");
        }

        // n is the number of curve segments; every segment between consecutive knots gets one
        // cubic.
        final int n = points.size() - 1;
        final PointF startPoint = points.get(0);
        path.moveTo(startPoint.x, startPoint.y);

        // Calculate first Bezier control points and second Bezier control points.
        if (n == 1) {
            // Special case: only two knots, so the curve is a straight line.
            final float fcpX = (2.0f * points.get(0).x + points.get(1).x) / 3.0f;
            final float fcpY = (2.0f * points.get(0).y + points.get(1).y) / 3.0f;

            // The second control point mirrors the start point around the first control point.
            final float scpX = (2.0f * fcpX - points.get(0).x);
            final float scpY = (2.0f * fcpY - points.get(0).y);

            final PointF endPoint = points.get(1);
            path.cubicTo(fcpX, fcpY, scpX, scpY, endPoint.x, endPoint.y);
        } else {
            // Each array holds one entry per segment, i.e. n values for n+1 knots.
            final double[] rHSX = new double[n];
            final double[] rHSY = new double[n];
            // tmp substitution for control points calculation
            final double[] tmp = new double[n];

            // Calculate first Bezier control points.
            // Right hand side vector for X coordinates
            for (int i = 1; i < n - 1; ++i) {
                rHSX[i] = 4.0f * points.get(i).x + 2.0f * points.get(i + 1).x;
            }
            rHSX[0] = points.get(0).x + 2.0f * points.get(1).x;
            // The last row differs from the inner rows, matching the 3.5 diagonal used for the
            // final row in getFirstControlPoints.
            rHSX[n - 1] = (8.0f * points.get(n - 1).x + points.get(n).x) / 2.0;

            // Get first control points X-values.
            final double[] x = getFirstControlPoints(rHSX, tmp);

            // Right hand side vector for y coordinates
            for (int i = 1; i < n - 1; ++i) {
                rHSY[i] = 4.0f * points.get(i).y + 2.0f * points.get(i + 1).y;
            }
            rHSY[0] = points.get(0).y + 2.0f * points.get(1).y;
            rHSY[n - 1] = (8.0f * points.get(n - 1).y + points.get(n).y) / 2.0;

            // Get first control points Y-values.
            final double[] y = getFirstControlPoints(rHSY, tmp);

            // Fill output arrays.
            for (int i = 0; i < n; ++i) {
                // first control point
                final float fcpX = (float) x[i];
                final float fcpY = (float) y[i];

                // second control point
                final float scpX;
                final float scpY;
                if (i < n - 1) {
                    scpX = (float) (2.0f * points.get(i + 1).x - x[i + 1]);
                    scpY = (float) (2.0f * points.get(i + 1).y - y[i + 1]);
                } else {
                    // The last segment has no following first control point, so its second control
                    // is the midpoint of the end knot and its own first control.
                    scpX = (float) (points.get(n).x + x[n - 1]) / 2.0f;
                    scpY = (float) (points.get(n).y + y[n - 1]) / 2.0f;
                }

                final PointF endPoint = points.get(i + 1);
                path.cubicTo(fcpX, fcpY, scpX, scpY, endPoint.x, endPoint.y);
            }
        }
    }

    @NonNull
    private static double[] getFirstControlPoints(@NonNull double[] rhs, @Nullable double[] tmp) {
        final int n = rhs.length;
        final double[] x = new double[n]; // Solution vector.
        // A null tmp is replaced by a fresh array, so callers may pass null.
        tmp = tmp == null ? new double[n] : tmp;
        double b = 2.0;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) // Decomposition and forward substitution.
        {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
        }
        return x;
    }
}
