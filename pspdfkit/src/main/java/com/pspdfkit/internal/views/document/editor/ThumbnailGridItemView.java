/*
 * Builds one grid item as a vertical stack: a thumbnail image above a centred text label. The
 * image's background is a GradientDrawable whose fill stays transparent and whose stroke colour
 * refreshBorder sets. setHighlighted, setActivated and refreshSelectableState each store or apply
 * their state and then call refreshBorder. The drag callbacks only scale the whole item up and
 * back.
 */
package com.pspdfkit.internal.views.document.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * One page of the thumbnail grid: the page thumbnail with its label below. The thumbnail gets a
 * border in the accent color while the page is selected (activated) and while it is the viewer's
 * current page (highlighted); a dragged page is shown slightly enlarged.
 */
public class ThumbnailGridItemView extends LinearLayout {

    /**
     * Converted to pixels once in the constructor and used both as the stroke width and as the
     * image padding.
     */
    private static final int BORDER_DP = 3;
    /**
     * Scales the item by 5 percent while dragged; for example, a 120 px wide item is drawn 126 px
     * wide.
     */
    private static final float DRAG_SCALE = 1.05f;

    @NonNull private final ImageView thumbnailView;
    @NonNull private final TextView labelView;
    @NonNull private final GradientDrawable border = new GradientDrawable();
    private final int borderWidth;
    private boolean highlighted;
    private boolean selectable;

    public ThumbnailGridItemView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        borderWidth = ViewUtils.dpToPx(context, BORDER_DP);

        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The padding equals the stroke width, so the stroke lies in the padding around the bitmap
        // instead of over it.
        thumbnailView.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        // With a transparent fill, only the stroke of the background can ever be seen.
        border.setColor(Color.TRANSPARENT);
        thumbnailView.setBackground(border);
        addView(thumbnailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the initial, transparent stroke; later state changes only change its colour.
        refreshBorder();
    }

    @NonNull
    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    @Nullable
    public Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }

    public void setThumbnailDrawable(@Nullable Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    public void setItemLabelText(@Nullable String text) {
        labelView.setText(text);
    }

    public void setItemLabelStyle(@StyleRes int styleRes) {
        // Zero means no style resource was given, so the label keeps its current text appearance.
        if (styleRes != 0) {
            TextViewCompat.setTextAppearance(labelView, styleRes);
        }
    }

    public void setItemLabelBackground(@DrawableRes int drawableRes) {
        labelView.setBackgroundResource(drawableRes);
    }

    /** Marks the page that the viewer shows. */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refreshBorder();
    }

    @Override
    public void setActivated(boolean activated) {
        // The superclass call comes first so that isActivated() inside refreshBorder reads the new
        // state.
        super.setActivated(activated);
        refreshBorder();
    }

    /** Whether taps select the page; only then does the selection border show. */
    public void refreshSelectableState(boolean selectable) {
        this.selectable = selectable;
        refreshBorder();
    }

    public void onItemStartDragging() {
        setScaleX(DRAG_SCALE);
        setScaleY(DRAG_SCALE);
    }

    public void onItemStopDragging() {
        setScaleX(1f);
        setScaleY(1f);
    }

    private void refreshBorder() {
        // The current page always gets the border; an activated page gets it only while pages are
        // selectable, so activated but not selectable shows none.
        final boolean showBorder = highlighted || (selectable && isActivated());
        // The accent colour is read from the theme on every refresh rather than cached.
        final int color = showBorder ? ThemeUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorAccent) : Color.TRANSPARENT;
        border.setStroke(borderWidth, color);
    }
}
