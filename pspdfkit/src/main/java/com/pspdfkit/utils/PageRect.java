package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * A rectangle on a page, kept both in PDF coordinates ({@link #pageRect}, top above bottom) and
 * in screen coordinates ({@link #screenRect}). The two are brought in line through the
 * page-to-screen matrix.
 */
public class PageRect {

    @NonNull public final RectF pageRect = new RectF();
    @NonNull public final RectF screenRect = new RectF();

    private final Matrix inverse = new Matrix();

    public PageRect() {
    }

    public PageRect(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    public void set(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    public void set(float left, float top, float right, float bottom) {
        pageRect.set(left, top, right, bottom);
    }

    public void set(@NonNull PageRect other) {
        pageRect.set(other.pageRect);
        screenRect.set(other.screenRect);
    }

    @NonNull
    public RectF getPageRect() {
        return pageRect;
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    /** Recomputes the screen rect from the page rect. */
    public void updateScreenRect(@NonNull Matrix pageToScreenMatrix) {
        pageToScreenMatrix.mapRect(screenRect, pageRect);
    }

    /** Recomputes the page rect from the screen rect. */
    public void updatePageRect(@NonNull Matrix pageToScreenMatrix) {
        pageToScreenMatrix.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
        // mapRect sorts the edges (top below bottom); PDF rects keep the top edge above.
        pageRect.set(pageRect.left, pageRect.bottom, pageRect.right, pageRect.top);
    }
}
