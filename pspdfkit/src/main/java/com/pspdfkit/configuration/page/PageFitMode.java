package com.pspdfkit.configuration.page;

/** How a page is fitted into the viewport. */
public enum PageFitMode {
    FIT_TO_WIDTH, FIT_TO_SCREEN
}
