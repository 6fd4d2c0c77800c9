/*
 * A vertical view that shows an icon above a centered label, with setters that pass their values
 * straight to the two child views. Disabling it dims it to half opacity, and enabling it restores
 * full opacity.
 */
package com.pspdfkit.internal.views.utils.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An item of a grid list: an icon above its label. A disabled item is dimmed. */
public class GridListItem extends LinearLayout {

    /** Alpha of a disabled item. */
    private static final float DISABLED_ALPHA = 0.5f;

    @NonNull private final ImageView iconView;
    @NonNull private final TextView labelView;

    public GridListItem(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        // Centering the text keeps a label that wraps onto several lines aligned under the icon.
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(@Nullable String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(@ColorInt int color) {
        labelView.setTextColor(color);
    }

    public void setIcon(@Nullable Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setIconBackground(@Nullable Drawable background) {
        iconView.setBackground(background);
    }

    public void setIconPadding(int padding) {
        // The same padding on all four sides shrinks the drawable inside its background.
        iconView.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha is set on the whole item, so the icon and the label dim together, and enabling
        // resets it to 1.
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
