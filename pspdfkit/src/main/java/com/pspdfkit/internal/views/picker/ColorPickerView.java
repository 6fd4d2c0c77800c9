/*
 * Shows a list of colours as clickable blocks and reports the one that is clicked. The constructor
 * builds one block per colour, either side by side at a fixed width or in weighted rows, and keeps
 * them in blocks in the same order as colors. A click marks the block's colour as selected and
 * then notifies the listener. refreshBlocks repaints every block from colors, selectedColor and
 * showSelectionIndicator, and it runs after each change to the last two.
 */
package com.pspdfkit.internal.views.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour blocks to pick a colour from: in one row, or wrapped into rows of {@link #COLUMNS}
 * blocks that share the width.
 */
public class ColorPickerView extends LinearLayout {

    /** Blocks per row when the blocks are not in a single row. */
    private static final int COLUMNS = 6;
    private static final int BLOCK_MARGIN_DP = 5;

    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView view, @ColorInt int color);
    }

    @NonNull private final List<Integer> colors;
    @NonNull private final List<View> blocks = new ArrayList<>();
    private final boolean singleRow;
    @Nullable private OnColorPickedListener listener;
    @ColorInt private int selectedColor = Color.TRANSPARENT;
    private boolean showSelectionIndicator;

    public ColorPickerView(@NonNull Context context, @NonNull List<Integer> colors, boolean singleRow) {
        super(context);
        this.colors = colors;
        this.singleRow = singleRow;
        setOrientation(singleRow ? HORIZONTAL : VERTICAL);
        int margin = ViewUtils.dpToPx(context, BLOCK_MARGIN_DP);
        LinearLayout row = this;
        for (int i = 0; i < colors.size(); i++) {
            // In grid mode a new row starts at every sixth colour, and each block, with weight 1
            // out of COLUMNS, takes a sixth of the row, even in a short last row. For example, 8
            // colours give rows of 6 and 2, and the 2 blocks fill a third of the width.
            if (!singleRow && i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int color = colors.get(i);
            View block = new View(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Square blocks: as high as they are wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            block.setOnClickListener(v -> {
                setSelectedColor(color);
                if (listener != null) listener.onColorPicked(this, color);
            });
            // A block in a single row is a fixed 40 dp wide. A grid block gets width 0 and takes
            // its width from its weight.
            LayoutParams params = singleRow
                ? new LayoutParams(ViewUtils.dpToPx(context, 40), LayoutParams.WRAP_CONTENT)
                : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(margin, margin, margin, margin);
            row.addView(block, params);
            blocks.add(block);
        }
        refreshBlocks();
    }

    /** Sets the width of every block, for blocks in a single row. */
    public void setBlockWidthDimension(int blockWidth) {
        // In grid mode the widths come from the weights, so this call does nothing there.
        if (!singleRow) return;
        for (View block : blocks) {
            LayoutParams params = (LayoutParams) block.getLayoutParams();
            params.width = blockWidth;
            block.setLayoutParams(params);
        }
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        refreshBlocks();
    }

    public void setShowSelectionIndicator(boolean showSelectionIndicator) {
        this.showSelectionIndicator = showSelectionIndicator;
        refreshBlocks();
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    private void refreshBlocks() {
        int stroke = ViewUtils.dpToPx(getContext(), 3);
        for (int i = 0; i < blocks.size(); i++) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(colors.get(i));
            background.setCornerRadius(stroke);
            // The selected block gets a frame in a colour that stands out against it.
            if (showSelectionIndicator && colors.get(i) == selectedColor) {
                background.setStroke(stroke, isDark(selectedColor) ? Color.LTGRAY : Color.DKGRAY);
            }
            blocks.get(i).setBackground(background);
        }
    }

    private static boolean isDark(@ColorInt int color) {
        // This gives a weighted brightness from 0 to 255 and compares it with the midpoint. For
        // example, pure red gives 255 * 299 / 1000 = 76, which is dark and gets a light gray
        // frame, while white gives 255, which is light and gets a dark gray frame.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
    }
}
