/*
 * Mutable state behind the note editor's style box: the colors and icons offered by the pickers,
 * the current color and icon choice, a style label and whether the box is expanded. The pickers'
 * lists are filled by copying into internal lists, and the icon choice is checked against the icon
 * list, so setPickerIcons must run before setSelectedIcon for a choice to stick.
 */
package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;

import java.util.ArrayList;
import java.util.List;

/** Holds the state of the note editor style box: picker colors and icons, selection and expansion. */
public class NoteEditorStyleBoxCardItem implements NoteEditorStyleBoxCard {
    private boolean isExpanded = false;

    @NonNull
    @ColorInt
    private final List<Integer> colorItems = new ArrayList<>();
    private final @NonNull List<String> iconItems = new ArrayList<>();
    private @Nullable String selectedIconItem;
    /**
     * Has no initial value, so getSelectedColor returns null until setSelectedColor has been
     * called.
     */
    private @NonNull Integer displayedColor;
    private @NonNull String styleText = "";

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public @Nullable String getSelectedIconItem() {
        return selectedIconItem;
    }

    /**
     * A null argument is ignored and keeps the previous choice. Otherwise the choice becomes the
     * matching picker icon, or null if none matches: with icons "Note" and "Comment", passing
     * "Comment" selects it, while passing "Key" clears the selection.
     */
    @Override
    public void setSelectedIcon(@Nullable String iconItem) {
        if (iconItem == null) {
            return;
        }
        for (String icon : getPickerIcons()) {
            if (icon.equals(iconItem)) {
                selectedIconItem = icon;
                return;
            }
        }
        selectedIconItem = null;
    }

    @Override
    public @Nullable @ColorInt Integer getSelectedColor() {
        return displayedColor;
    }

    @Override
    public void setSelectedColor(@ColorInt @NonNull Integer color) {
        displayedColor = color;
    }


    @Override
    public @NonNull String getStyleText() {
        return styleText;
    }

    @Override
    public void setStyleText(@NonNull String text) {
        styleText = text;
    }

    @Override
    public void setPickerColors(@ColorInt List<Integer> colors) {
        // Clearing and then copying means later changes to the caller's list do not affect the
        // picker colors.
        colorItems.clear();
        colorItems.addAll(colors);
    }

    @NonNull
    @ColorInt
    @Override
    public List<Integer> getPickerColors() {
        // Returns the internal list, so a caller that edits it changes the picker's colors
        // directly.
        return colorItems;
    }

    @Override
    public void setPickerIcons(List<String> icons) {
        iconItems.clear();
        iconItems.addAll(icons);
    }

    @Override
    public List<String> getPickerIcons() {
        // Returns the live list that setSelectedIcon searches, so changes made through it affect
        // which icons can be selected.
        return iconItems;
    }
}
