package com.pspdfkit.contentediting.defaults;

import androidx.annotation.ColorInt;

/**
 * Interface for managing content editing preferences.
 */
public interface ContentEditingPreferencesManager {

    /**
     * Stores the value for the fill color.
     *
     * @param fillColor value for the fill color.
     */
    void setFillColor(@ColorInt int fillColor);

    /**
     * Retrieves the stored fill color.
     *
     * @return the fill color.
     */
    @ColorInt
    int getFillColor();
}
