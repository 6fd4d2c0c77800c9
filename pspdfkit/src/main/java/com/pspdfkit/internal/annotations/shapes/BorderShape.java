package com.pspdfkit.internal.annotations.shapes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/** Shape with a border style: solid, dashed or with a cloudy border effect. */
public abstract class BorderShape extends BaseShape {

    @NonNull private BorderStyle borderStyle;
    @NonNull private BorderEffect borderEffect;
    private float borderEffectIntensity;
    @Nullable private List<Integer> dashArray;

    /** Stroke width in view units at page scale 1. */
    protected float unscaledStrokeWidth;
    /** Border effect intensity in view units at page scale 1. */
    protected float unscaledBorderEffectIntensity;

    BorderShape(@ColorInt int pathColor,
                @ColorInt int fillColor,
                float strokeWidth,
                float alpha,
                @NonNull BorderStylePreset borderStylePreset) {
        super(pathColor, fillColor, strokeWidth, alpha);
        this.borderStyle = borderStylePreset.getBorderStyle();
        this.borderEffect = borderStylePreset.getBorderEffect();
        this.borderEffectIntensity = borderStylePreset.getBorderEffectIntensity();
        this.dashArray = borderStylePreset.getDashArray();
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    @NonNull
    public BorderEffect getBorderEffect() {
        return borderEffect;
    }

    public void setBorderEffect(@NonNull BorderEffect borderEffect) {
        this.borderEffect = borderEffect;
    }

    public float getBorderEffectIntensity() {
        return borderEffectIntensity;
    }

    public void setBorderEffectIntensity(float borderEffectIntensity) {
        if (this.borderEffectIntensity != borderEffectIntensity) {
            this.borderEffectIntensity = borderEffectIntensity;
            calculateDrawingParams();
        }
    }

    @Nullable
    public List<Integer> getDashArray() {
        return dashArray;
    }

    public void setDashArray(@Nullable List<Integer> dashArray) {
        this.dashArray = dashArray;
    }

    /** @return {@code true} if the outline of this shape is drawn. */
    public boolean hasBorder() {
        return borderStyle != BorderStyle.NONE;
    }

    /** @return {@code true} if the outline is drawn as a cloud. */
    public boolean hasCloudyBorderEffect() {
        return borderEffect == BorderEffect.CLOUDY && borderEffectIntensity > 0;
    }

    @Override
    protected void calculateDrawingParams() {
        super.calculateDrawingParams();
        if (currentPageScale <= 0) {
            return;
        }
        unscaledStrokeWidth = TransformationUtils.getUnscaledViewSizeFromPdfPoints(
                getStrokeWidth(), pdfPointsToPageViewTransformation, currentPageScale);
        unscaledBorderEffectIntensity = TransformationUtils.getUnscaledViewSizeFromPdfPoints(
                borderEffectIntensity, pdfPointsToPageViewTransformation, currentPageScale);
    }

    @Override
    protected void updatePaint(@NonNull Paint paint, @Nullable Paint fillPaint, float renderScale) {
        super.updatePaint(paint, fillPaint, renderScale);
        final List<Integer> dashes = dashArray;
        if (borderStyle == BorderStyle.DASHED && dashes != null && !dashes.isEmpty()) {
            // Dash lengths are multiples of the line width; an odd list is repeated to pair up.
            final int count = dashes.size() % 2 == 1 ? dashes.size() * 2 : dashes.size();
            final float[] intervals = new float[count];
            final float width = Math.max(paint.getStrokeWidth(), 1f);
            for (int i = 0; i < count; i++) {
                intervals[i] = dashes.get(i % dashes.size()) * width;
            }
            paint.setPathEffect(new DashPathEffect(intervals, 0f));
        } else {
            paint.setPathEffect(null);
        }
    }
}
