package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

/**
 * Used to set overridden style attributes from code.
 */
public class ThumbnailGridItemStyleConfiguration {

    /**
     * Overridden style for the page labels.
     */
    @StyleRes
    public int itemLabelTextStyle;

    /**
     * Drawable for the background of page labels. Can be used to style label background color.
     */
    @DrawableRes
    public int itemLabelBackgroundDrawableRes;
}
