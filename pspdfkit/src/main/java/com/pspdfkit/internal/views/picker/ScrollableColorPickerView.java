/*
 * Wraps a ColorPickerView in a horizontal scroll view with its scroll bar hidden, so a row of
 * color blocks wider than the view can be scrolled sideways. The picker is either handed in or,
 * for the attribute-set constructors, built by init with the default annotation colors. On every
 * measure pass the block width is derived from the available width before the scroll view measures
 * its child.
 */
package com.pspdfkit.internal.views.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.PresentationUtils;

/** Color picker that can be scrolled left or right. */
public class ScrollableColorPickerView extends HorizontalScrollView {

    /**
     * Assigned by every constructor, either directly or through init, so it is set before the
     * first measure pass.
     */
    @NonNull private ColorPickerView colorPickerView;

    public ScrollableColorPickerView(@NonNull Context context, @NonNull ColorPickerView colorPickerView) {
        super(context);

        this.colorPickerView = colorPickerView;
        setHorizontalScrollBarEnabled(false);
        this.addView(this.colorPickerView);
    }

    public ScrollableColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScrollableColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);

        colorPickerView = new ColorPickerView(context, PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS, true);
        addView(colorPickerView);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Yields the spec's size for exact or at-most specs, and 0 when the width is unspecified.
        int defaultSize = getDefaultSize(0, widthMeasureSpec);

        // Size the color blocks so that about five and a half of them fit into the available width.
        int blockWidth = (int) ((defaultSize - 10) / 5.5 - 10);
        // Set before super.onMeasure so the child is measured with the new width; for a width of
        // 1000, (990 / 5.5) - 10 gives 170.
        colorPickerView.setBlockWidthDimension(blockWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @NonNull
    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }
}
