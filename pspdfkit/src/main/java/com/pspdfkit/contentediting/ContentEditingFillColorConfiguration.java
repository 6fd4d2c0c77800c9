package com.pspdfkit.contentediting;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.List;

/** A configuration interface for fill color in the content editor panel. */
public interface ContentEditingFillColorConfiguration {
    /**
     * @return the default fill color. ColorInt.
     */
    @ColorInt
    int getDefaultFillColor();

    /**
     * @return true if a custom color picker should be available. False otherwise.
     */
    boolean customColorPickerEnabled();

    /**
     * @return A list of preset fill colors that can be selected by the user.
     */
  @NonNull
    List<Integer> getAvailableFillColors();
}
