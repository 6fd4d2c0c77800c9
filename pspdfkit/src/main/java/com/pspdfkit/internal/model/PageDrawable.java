package com.pspdfkit.internal.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Interface for drawables to draw to a page's canvas.
 */
public interface PageDrawable {

    /** Highlight corner radius in dp. */
    int HIGHLIGHT_CORNER_RADIUS_DP = 2;

    /**
     * Updates the drawable with a new matrix for UI rendering.
     *
     * @param displayTransform The new transform.
     */
    void updateDisplay(Matrix displayTransform);

    /**
     * Draws the drawable contents.
     *
     * @param context The context that can be required during drawing.
     * @param canvas  The canvas to draw to.
     */
    void draw(Context context, Canvas canvas);
}
