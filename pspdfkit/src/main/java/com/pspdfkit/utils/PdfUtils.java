package com.pspdfkit.utils;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Geometry helpers for PDF coordinates.
 */
public final class PdfUtils {

    private PdfUtils() {
    }

    /**
     * The bounding box, in PDF coordinates (top above bottom), of the given lines drawn with
     * {@code lineWidth}; empty when there are no points.
     */
    @NonNull
    public static RectF boundingBoxFromLines(@NonNull List<List<PointF>> lines, float lineWidth) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        boolean any = false;
        for (List<PointF> line : lines) {
            for (PointF p : line) {
                any = true;
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
        }
        if (!any) return new RectF();
        final float half = lineWidth / 2f;
        return new RectF(minX - half, maxY + half, maxX + half, minY - half);
    }
}
