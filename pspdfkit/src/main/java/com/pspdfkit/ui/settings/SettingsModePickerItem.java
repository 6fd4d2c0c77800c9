/*
 * Builds one selectable option of the settings mode picker: a focusable layout holding an icon and
 * a text label, configured from styled attributes. The constructors resolve those attributes
 * against the pspdf__settingsModePickerItemStyle theme attribute (or a caller-supplied one) and
 * hand them to init. There, a single color state list is chosen and applied to both the icon tint
 * and the label text color, so activated and enabled states recolor the two together. Later icon
 * swaps through setIcon reuse that same list.
 */
package com.pspdfkit.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pspdfkit.R;
import com.pspdfkit.ui.LocalizedTextView;

public class SettingsModePickerItem extends RelativeLayout {

    /**
     * Assigned once in init, from the item's pspdf__itemTint attribute or else the default color
     * resource, and read again by setIcon.
     */
    private ColorStateList colorStateList;
    private ImageView icon;
    private LocalizedTextView label;

    public SettingsModePickerItem(@NonNull Context context) {
        super(context, null, R.attr.pspdf__settingsModePickerItemStyle);
        // With no AttributeSet, every value comes from the style referenced by the theme
        // attribute.
        init(context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__SettingsModePickerItem,
                R.attr.pspdf__settingsModePickerItemStyle, 0));
    }

    public SettingsModePickerItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.attr.pspdf__settingsModePickerItemStyle);
        init(context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__SettingsModePickerItem,
                R.attr.pspdf__settingsModePickerItemStyle, 0));
    }

    public SettingsModePickerItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__SettingsModePickerItem,
                defStyleAttr, 0));
    }

    private void init(TypedArray typedArray) {
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__view_settings_mode_picker_item, this, true);
        icon = findViewById(R.id.pspdf__icon);
        label = findViewById(R.id.pspdf__label);

        // Makes the item able to take focus even though it is a plain layout.
        setFocusable(true);

        boolean ignoreTint = typedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__ignoreTint,
                false);
        boolean activated = typedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__activated,
                false);
        setActivated(activated);
        ColorStateList colorStateList = typedArray
                .getColorStateList(R.styleable.pspdf__SettingsModePickerItem_pspdf__itemTint);
        if (colorStateList != null) {
            this.colorStateList = colorStateList;
        } else {
            this.colorStateList = ContextCompat.getColorStateList(getContext(),
                    R.color.pspdf__settings_mode_picker_item);
        }

        // -1 means no pspdf__buttonIcon was given; the image view then stays empty, which
        // SettingsModePicker checks before installing its generated theme circles.
        int icon = typedArray.getResourceId(R.styleable.pspdf__SettingsModePickerItem_pspdf__buttonIcon, -1);
        if (icon != -1) {
            Drawable iconDrawable = AppCompatResources.getDrawable(getContext(), icon);

            if (iconDrawable != null) {
                if (!ignoreTint) {
                    // Mutating first keeps the tint from leaking into other drawables loaded from
                    // the same resource, which share constant state.
                    iconDrawable.mutate();
                    iconDrawable = DrawableCompat.wrap(iconDrawable);
                    DrawableCompat.setTintList(iconDrawable, this.colorStateList);
                    this.icon.setImageDrawable(iconDrawable);
                } else {
                    this.icon.setImageDrawable(iconDrawable);
                }
            }
        }
        label.setTextColor(this.colorStateList);

        CharSequence labelText = typedArray.getText(R.styleable.pspdf__SettingsModePickerItem_pspdf__label);
        boolean showLabel = typedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__showLabel,
                true);
        if (labelText != null) {
            label.setText(labelText);
        }
        // pspdf__showLabel defaults to true, so the label is hidden only when it is explicitly
        // false; its text is still set.
        if (!showLabel) {
            label.setVisibility(GONE);
        }

        // Every attribute must be read before this, since the array cannot be used after
        // recycling.
        typedArray.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children carry their own enabled state, so they are set explicitly for their
        // state-based tint and text color to follow.
        icon.setEnabled(enabled);
        label.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public ImageView getIcon() {
        return icon;
    }

    public CharSequence getLabelText() {
        return label.getText();
    }

    /**
     * Always tints the new drawable, whatever pspdf__ignoreTint was, so a swapped icon matches the
     * label's state colors.
     */
    public void setIcon(@NonNull Drawable icon) {
        icon.mutate();
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTintList(icon, colorStateList);
        this.icon.setImageDrawable(icon);
    }
}
