// Stand-in for the native PDF core: snaps points to the corners of a page's crop box.
package com.pspdfkit.internal.jni;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativePDFSnapper {
    @NonNull private final RectF cropBox;
    @Nullable private NativeSnapperConfiguration configuration;

    private NativePDFSnapper(@NonNull NativePage page) {
        cropBox = page.getBox(NativePDFBoxType.CROPBOX);
    }

    @NonNull
    public static NativePDFSnapper create(@NonNull NativePage page) {
        return new NativePDFSnapper(page);
    }

    public void setConfiguration(@NonNull NativeSnapperConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The nearest corner within the threshold; no snap point when none is that near or corners are not asked for. */
    @NonNull
    public NativeSnapResult snap(@NonNull PointF point) {
        if (configuration == null || !configuration.getSnapPointTypes().contains(NativeSnapPointType.CORNER)) {
            return new NativeSnapResult(false, null, null);
        }
        float thresholdX = configuration.getThreshold().width;
        float thresholdY = configuration.getThreshold().height;
        PointF nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (float x : new float[] {cropBox.left, cropBox.right}) {
            for (float y : new float[] {cropBox.top, cropBox.bottom}) {
                double distance = Math.hypot(x - point.x, y - point.y);
                if (Math.abs(x - point.x) <= thresholdX && Math.abs(y - point.y) <= thresholdY
                        && distance < nearestDistance) {
                    nearest = new PointF(x, y);
                    nearestDistance = distance;
                }
            }
        }
        return new NativeSnapResult(false, null,
                nearest == null ? null : new NativeSnapPoint(nearest, NativeSnapPointType.CORNER));
    }
}
