package com.pspdfkit.internal.views.page.handler.utils;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;

/**
 * Responsible for drawing and snapping drawing points to a matching guide, if they are close
 * enough.
 */
public class DrawingResizeGuidesController {

    private final float guideSnapAllowance;
    private final float guideIncrease;
    @NonNull private final Paint guidePaint;
    @NonNull private final Path guidePath = new Path();

    public DrawingResizeGuidesController(@NonNull PdfConfiguration configuration) {
        AnnotationThemeConfiguration themeConfiguration =
                ConfigurationUtils.getAnnotationThemeConfiguration();
        // The snap allowance is in view units and is divided by the scale factor when snapping.
        guideSnapAllowance = configuration.getResizeGuideSnapAllowance();
        guideIncrease = themeConfiguration.guideLineIncrease;

        guidePaint = new Paint();
        guidePaint.setColor(themeConfiguration.guideLineColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(themeConfiguration.guideLineWidth);

        // The configured intervals become DashPathEffect's on/off lengths; DashPathEffect needs an
        // even count of at least two.
        float[] pathEffectParams = new float[configuration.getGuideLineIntervals().size()];
        for (int i = 0; i < pathEffectParams.length; i++) {
            pathEffectParams[i] = configuration.getGuideLineIntervals().get(i);
        }

        guidePaint.setPathEffect(new DashPathEffect(pathEffectParams, 0f));
    }

    /** Hides the existing visual guides. */
    public void hideGuides() {
        guidePath.reset();
    }

    /**
     * Snaps the drawing point to the next guide, if close enough and draws the corresponding
     * guidelines.
     *
     * @param fromX The starting anchor point for the guide.
     * @param fromY The starting anchor point for the guide.
     * @param to A new point to be snapped to a guide. This point is modified in place if close
     *     enough to a guide, and returned.
     * @param scaleFactor The current view to PDF scaling.
     * @return The new snapped point to be used to draw the resized shape.
     */
    @NonNull
    public PointF snapToGuides(
            final float fromX,
            final float fromY,
            @NonNull final PointF to,
            final float scaleFactor) {
        // Converts the view-space allowance to PDF space, so snapping feels the same at any zoom;
        // an allowance of zero turns snapping off and leaves the point untouched.
        final float allowance = guideSnapAllowance / scaleFactor;
        if (allowance == 0) {
            return to;
        }

        // Calculate delta from the anchor point.
        float deltaX = to.x - fromX;
        float deltaY = to.y - fromY;

        // Snaps only when the drag is close to a 45-degree diagonal, i.e. |dx| and |dy| differ by
        // less than the allowance.
        if (Math.abs(Math.abs(deltaX) - Math.abs(deltaY)) < allowance) {
            // Snap to the same path.
            float maxDelta = Math.max(Math.abs(deltaX), Math.abs(deltaY));
            // Both deltas take the larger magnitude with their own sign, e.g. dx=10, dy=-9 gives
            // (10, -10); a zero delta counts as negative.
            to.x = fromX + maxDelta * (deltaX > 0 ? 1 : -1);
            to.y = fromY + maxDelta * (deltaY > 0 ? 1 : -1);

            // Set guide path
            calculateGuidePath(fromX, fromY, to.x, to.y, scaleFactor);
        } else {
            // Reset guide path
            guidePath.reset();
        }

        return to;
    }

    private void calculateGuidePath(
            float fromX,
            float fromY,
            float toX,
            float toY,
            final float scaleFactor) {
        // The guide extends past both ends by a fixed view distance, converted to PDF units by the
        // scale.
        float guideIncrease = this.guideIncrease / scaleFactor;
        if (guideIncrease > 0) {
            float direction = fromX < toX ? 1 : -1;
            // Each end moves outward along its axis, so the line overshoots the anchor and the
            // snapped point.
            fromX -= guideIncrease * direction;
            toX += guideIncrease * direction;

            direction = fromY < toY ? 1 : -1;
            fromY -= guideIncrease * direction;
            toY += guideIncrease * direction;
        }
        guidePath.reset();
        guidePath.moveTo(fromX, fromY);
        guidePath.lineTo(toX, toY);
    }

    /** Draws the current guidelines, if any. */
    public void onDraw(@NonNull Canvas canvas) {
        if (guidePath.isEmpty()) {
            return;
        }
        canvas.drawPath(guidePath, guidePaint);
    }
}
