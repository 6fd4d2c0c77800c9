package com.pspdfkit.internal.views.utils.recyclerview;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose column count follows its width: as many columns of the given item width as fit,
 * but never fewer than the given minimum.
 */
public class AutoSpanGridLayoutManager extends GridLayoutManager {

    private final int minColumns;
    private final int itemWidth;

    public AutoSpanGridLayoutManager(@NonNull Context context, @IntRange(from = 1) int minColumns, @IntRange(from = 1) int itemWidth) {
        super(context, minColumns);
        this.minColumns = minColumns;
        this.itemWidth = itemWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (availableWidth > 0) {
            setSpanCount(Math.max(minColumns, availableWidth / itemWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
