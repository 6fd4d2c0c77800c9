package com.pspdfkit.configuration.page;

/** Direction in which pages flow. */
public enum PageScrollDirection {
    HORIZONTAL, VERTICAL
}
