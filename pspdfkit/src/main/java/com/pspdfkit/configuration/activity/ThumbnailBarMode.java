package com.pspdfkit.configuration.activity;

/** Position and kind of the thumbnail bar. */
public enum ThumbnailBarMode {
    THUMBNAIL_BAR_MODE_FLOATING
}
