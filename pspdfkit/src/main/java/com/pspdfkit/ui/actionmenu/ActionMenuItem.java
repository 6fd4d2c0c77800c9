/*
 * Holds the fixed id, type, icon and label of one action menu entry plus a mutable enabled flag
 * that starts true; only that flag can change after construction.
 */
package com.pspdfkit.ui.actionmenu;

import android.graphics.drawable.Drawable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/** An entry of an action menu: an icon with a label. */
public class ActionMenuItem {

    /** Fixed items are shown in their own panel above the standard items. */
    public enum MenuItemType {
        STANDARD,
        FIXED
    }

    @IdRes private final int itemId;
    @NonNull private final MenuItemType itemType;
    @NonNull private final Drawable icon;
    @NonNull private final String label;
    private boolean enabled = true;

    /**
     * Nothing is checked here; the non-null contract of the type, icon and label rests on the
     * callers.
     */
    public ActionMenuItem(@IdRes int itemId, @NonNull MenuItemType itemType, @NonNull Drawable icon, @NonNull String label) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.icon = icon;
        this.label = label;
    }

    @IdRes
    public int getItemId() {
        return itemId;
    }

    @NonNull
    public MenuItemType getItemType() {
        return itemType;
    }

    @NonNull
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
