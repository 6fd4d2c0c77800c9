/*
 * Holds one border look as an immutable value made of style, effect, effect intensity and dash
 * array. The constructor keeps a dash array only for dashed borders, so equality and hashing,
 * which cover all four fields, treat a non-dashed preset built with a dash array as equal to one
 * built without. The constants are ready-made presets for the picker.
 */
package com.pspdfkit.ui.inspector.views;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A border look offered by the border style picker: a border style, a border effect with its
 * intensity, and a dash array for dashed borders.
 */
public class BorderStylePreset {

    public static final BorderStylePreset SOLID = new BorderStylePreset(BorderStyle.SOLID);
    /**
     * Uses a solid style with the cloud effect at intensity 1; the null dash array is what any
     * non-dashed preset ends up with anyway.
     */
    public static final BorderStylePreset CLOUDY = new BorderStylePreset(BorderStyle.SOLID, BorderEffect.CLOUDY, 1.0f, null);
    public static final BorderStylePreset DASHED_3_3 = new BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, Arrays.asList(3, 3));

    @NonNull private final BorderStyle borderStyle;
    @NonNull private final BorderEffect borderEffect;
    private final float borderEffectIntensity;
    /**
     * Null unless the style is DASHED and a list was given; when kept, it is an unmodifiable view
     * of the caller's list, so later changes to that list still show through.
     */
    @Nullable private final List<Integer> dashArray;

    public BorderStylePreset(@NonNull BorderStyle borderStyle) {
        this(borderStyle, BorderEffect.NO_EFFECT, 0f, null);
    }

    public BorderStylePreset(@NonNull BorderStyle borderStyle,
                             @NonNull BorderEffect borderEffect,
                             float borderEffectIntensity,
                             @Nullable List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        this.borderEffect = borderEffect;
        this.borderEffectIntensity = borderEffectIntensity;
        // Only dashed borders keep a dash array.
        this.dashArray = borderStyle == BorderStyle.DASHED && dashArray != null
            ? Collections.unmodifiableList(dashArray) : null;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    @NonNull
    public BorderEffect getBorderEffect() {
        return borderEffect;
    }

    public float getBorderEffectIntensity() {
        return borderEffectIntensity;
    }

    @Nullable
    public List<Integer> getDashArray() {
        return dashArray;
    }

    /** @return {@code true} when a border is drawn with this preset. */
    public boolean hasBorder() {
        // NONE is the only style that counts as no border; the effect is not consulted.
        return borderStyle != BorderStyle.NONE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BorderStylePreset)) return false;
        BorderStylePreset that = (BorderStylePreset) o;
        // Float.compare is used instead of ==, so two NaN intensities count as equal while 0.0 and
        // -0.0 do not, matching how the boxed Float in hashCode behaves.
        return Float.compare(that.borderEffectIntensity, borderEffectIntensity) == 0
            && borderStyle == that.borderStyle
            && borderEffect == that.borderEffect
            && Objects.equals(dashArray, that.dashArray);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal presets share a hash and work
        // as map keys.
        return Objects.hash(borderStyle, borderEffect, borderEffectIntensity, dashArray);
    }
}
