package com.pspdfkit.configuration.page;

/** How many pages are shown side by side. */
public enum PageLayoutMode {
    SINGLE, DOUBLE, AUTO
}
