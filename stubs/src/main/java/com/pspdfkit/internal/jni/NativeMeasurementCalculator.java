// Stand-in for the native PDF core: lengths and areas of PDF points under a measurement scale.
package com.pspdfkit.internal.jni;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeMeasurementCalculator {
    private NativeMeasurementCalculator() {
    }

    /** The length of the polyline through the points. */
    public static double getMeasurementDistance(@NonNull ArrayList<PointF> points, @NonNull NativeMeasurementScale scale) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += Math.hypot(points.get(i).x - points.get(i - 1).x, points.get(i).y - points.get(i - 1).y);
        }
        return length * factor(scale);
    }

    /** The area of the polygon the points enclose; NaN for fewer than three points. */
    public static double getMeasurementArea(@NonNull ArrayList<PointF> points, @NonNull NativeMeasurementScale scale) {
        if (points.size() < 3) {
            return Double.NaN;
        }
        double twiceArea = 0;
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % points.size());
            twiceArea += (double) a.x * b.y - (double) b.x * a.y;
        }
        double factor = factor(scale);
        return Math.abs(twiceArea) / 2 * factor * factor;
    }

    /** The area of the ellipse of that width and height. */
    public static double getMeasurementCircularArea(double width, double height, @NonNull NativeMeasurementScale scale) {
        double factor = factor(scale);
        return Math.PI * width / 2 * height / 2 * factor * factor;
    }

    /** How many result units one PDF point stands for. */
    private static double factor(@NonNull NativeMeasurementScale scale) {
        double unitsFrom = 1 / 72.0 / inches(scale.getUnitFrom());
        return unitsFrom * scale.getValueTo() / scale.getValueFrom();
    }

    /** The length of a page unit in inches. */
    private static double inches(@NonNull NativeUnitFrom unit) {
        switch (unit) {
            case MM:
                return 1 / 25.4;
            case CM:
                return 1 / 2.54;
            case PT:
                return 1 / 72.0;
            default:
                return 1;
        }
    }
}
