/*
 * Builds the picker rows of the style box in code: one clickable icon per name and one colored
 * circle per color, all of the same square size. Clicks are forwarded to the adapter callbacks
 * that are current when the click happens. The icon row is remembered so setSelectedIconItem can
 * find each icon by the name stored in its tag and dim the others. Until createViewsForItems has
 * run, selecting an icon does nothing.
 */
package com.pspdfkit.internal.annotations.note.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.List;

/**
 * The expanded part of the note editor's style box: a row of note icons and a row of colors to pick
 * from. Picks go to the adapter callbacks.
 */
public class NoteEditorStyleBoxDetailsView extends LinearLayout {

    /** Side of an icon or color item, in dp. */
    private static final int ITEM_SIZE_DP = 40;

    @Nullable private NoteEditorContract.AdapterCallbacks adapterCallbacks;
    /**
     * Null until createViewsForItems has run. Each later call points it at the newest row.
     */
    @Nullable private LinearLayout iconsRow;

    public NoteEditorStyleBoxDetailsView(@NonNull Context context) {
        this(context, null);
    }

    public NoteEditorStyleBoxDetailsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Adds one item for each icon and for each color. */
    public void createViewsForItems(@NonNull List<String> iconNames, @NonNull @ColorInt List<Integer> colors) {
        // Converts dp to pixels and rounds. Example: 40 dp at density 2.0 gives 80 px, and at 1.5
        // it gives 60 px.
        final int itemSize = Math.round(ITEM_SIZE_DP * getResources().getDisplayMetrics().density);
        // Each call appends a new icon row and a new color row after any rows already present.
        iconsRow = new LinearLayout(getContext());
        for (String iconName : iconNames) {
            final ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(PresentationUtils.getNoteAnnotationIconRes(iconName));
            // The tag holds the icon name, which setSelectedIconItem matches against.
            iconView.setTag(iconName);
            iconView.setOnClickListener(v -> {
                // The field is read at click time, so callbacks set after the views exist still
                // receive clicks.
                if (adapterCallbacks != null) adapterCallbacks.onStyleBoxIconSelected(iconName);
            });
            iconsRow.addView(iconView, new LayoutParams(itemSize, itemSize));
        }
        addView(iconsRow);

        final LinearLayout colorsRow = new LinearLayout(getContext());
        for (Integer color : colors) {
            final View colorView = new View(getContext());
            final GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The oval drawable filled with the color makes the item show as a colored circle.
            circle.setColor(color);
            colorView.setBackground(circle);
            colorView.setOnClickListener(v -> {
                if (adapterCallbacks != null) adapterCallbacks.onStyleBoxColorSelected(color);
            });
            colorsRow.addView(colorView, new LayoutParams(itemSize, itemSize));
        }
        addView(colorsRow);
    }

    public void setAdapterCallbacks(@Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        this.adapterCallbacks = adapterCallbacks;
    }

    /** Marks the icon with the given name as the selected one. */
    public void setSelectedIconItem(@Nullable String iconName) {
        // No rows yet means there is nothing to mark.
        if (iconsRow == null) return;
        for (int i = 0; i < iconsRow.getChildCount(); i++) {
            final View iconView = iconsRow.getChildAt(i);
            // Exactly the icons whose tag equals the name become selected; a null name selects
            // none. Selected icons are fully opaque, the rest are drawn at half alpha.
            iconView.setSelected(iconView.getTag().equals(iconName));
            iconView.setAlpha(iconView.isSelected() ? 1f : 0.5f);
        }
    }
}
