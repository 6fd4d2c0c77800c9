/*
 * Declares the state a style box card holds: whether it is expanded, the selected icon and color,
 * the text that describes the current style, and the lists of colors and icons offered to pick
 * from.
 */
package com.pspdfkit.internal.annotations.note.mvp.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** The card of the note editor to pick the icon and color of a note. */
public interface NoteEditorStyleBoxCard {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    @Nullable
    String getSelectedIconItem();

    void setSelectedIcon(@Nullable String iconItem);

    @Nullable
    @ColorInt
    Integer getSelectedColor();

    void setSelectedColor(@ColorInt @NonNull Integer color);

    @NonNull
    String getStyleText();

    void setStyleText(@NonNull String text);

    void setPickerColors(@ColorInt List<Integer> colors);

    List<Integer> getPickerColors();

    void setPickerIcons(List<String> icons);

    List<String> getPickerIcons();
}
