package com.pspdfkit.internal.utilities;

import android.graphics.Color;
import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Colour arithmetic used by the UI.
 */
public final class ColorUtils {

    /** Value factor used by {@link #darkenColor(int)}. */
    private static final float DEFAULT_DARKEN_FACTOR = 0.8f;
    /** Share of white mixed in by {@link #brightenColor(int)}. */
    private static final float DEFAULT_BRIGHTEN_FACTOR = 0.4f;

    private ColorUtils() {
    }

    /** Colours the status bar of the window; a null window is ignored. */
    public static void setStatusBarColor(@Nullable Window window, @ColorInt int color) {
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    @ColorInt
    public static int darkenColor(@ColorInt int color) {
        return darkenColor(color, DEFAULT_DARKEN_FACTOR);
    }

    /**
     * Multiplies the HSV value (brightness) of the colour by the factor, keeping hue, saturation and
     * alpha.
     */
    @ColorInt
    public static int darkenColor(@ColorInt int color, float factor) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @ColorInt
    public static int brightenColor(@ColorInt int color) {
        return lightenColor(color, DEFAULT_BRIGHTEN_FACTOR);
    }

    /**
     * Mixes white into the colour: 0 keeps it, 1 gives white. Alpha is kept.
     */
    @ColorInt
    public static int lightenColor(@ColorInt int color, float factor) {
        final float clamped = Math.max(0f, Math.min(1f, factor));
        return Color.argb(
            Color.alpha(color),
            Math.round(Color.red(color) + (255 - Color.red(color)) * clamped),
            Math.round(Color.green(color) + (255 - Color.green(color)) * clamped),
            Math.round(Color.blue(color) + (255 - Color.blue(color)) * clamped));
    }

    /** The colour with its alpha replaced (0-255). */
    @ColorInt
    public static int getColorWithAlpha(@ColorInt int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** Fully opaque, or exactly {@link Color#TRANSPARENT}, which stands for "no colour". */
    public static boolean isFullyOpaque(@ColorInt int color) {
        return color == Color.TRANSPARENT || Color.alpha(color) == 255;
    }

    public static boolean areFullyOpaque(@NonNull List<Integer> colors) {
        for (Integer color : colors) {
            if (!isFullyOpaque(color)) {
                return false;
            }
        }
        return true;
    }
}
