package com.pspdfkit.ui.overlay;

import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.PageRect;

/**
 * Layout params of a view laid over a page, placed by a rectangle in PDF coordinates.
 */
public class OverlayLayoutParams extends ViewGroup.LayoutParams {

    /** How the view's size follows its rectangle. */
    public enum SizingMode {
        /** The view keeps its measured size. */
        NONE,
        /** The view is laid out with the size of its rectangle on screen. */
        LAYOUT
    }

    /** Which point of the view is put on its rectangle. */
    public enum LayoutPosition {
        TOP_LEFT, CENTER
    }

    @NonNull public final PageRect pageRect = new PageRect();
    @NonNull public SizingMode sizingMode = SizingMode.LAYOUT;
    @NonNull public LayoutPosition layoutPosition = LayoutPosition.TOP_LEFT;
    /** A no-zoom view keeps its size while the page is zoomed. */
    public boolean noZoom = false;

    public OverlayLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public OverlayLayoutParams(@NonNull RectF pageRect, @NonNull SizingMode sizingMode) {
        this();
        this.pageRect.set(pageRect);
        this.sizingMode = sizingMode;
    }
}
