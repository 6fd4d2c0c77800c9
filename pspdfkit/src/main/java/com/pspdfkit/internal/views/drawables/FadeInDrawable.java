/*
 * Shows a bitmap as the second layer of a two-layer transition, cross-faded in over a placeholder
 * in 200 ms, or shown at once when fadeIn is false.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows a bitmap, fading in over a placeholder when asked to.
 */
public class FadeInDrawable extends TransitionDrawable {
    private static final int FADE_DURATION_MS = 200;

    public FadeInDrawable(@NonNull Resources resources, @NonNull Bitmap bitmap, @Nullable Drawable placeholder, boolean fadeIn) {
        // Without a placeholder, the bitmap fills both layers, so the fade changes nothing
        // visible.
        super(new Drawable[] {placeholder != null ? placeholder : new BitmapDrawable(resources, bitmap), new BitmapDrawable(resources, bitmap)});
        setCrossFadeEnabled(true);
        // A duration of zero jumps straight to the bitmap layer.
        startTransition(fadeIn ? FADE_DURATION_MS : 0);
    }
}
