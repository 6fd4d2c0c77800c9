package com.pspdfkit.ui.special_mode.controller;

/**
 * Each constant names one button of the content editing styling bar.
 */
public enum ContentEditingStylingBarItem {
    /** Font name button. */
    FONT_NAME,
    /** Font size button. */
    FONT_SIZE,
    /** Font color button. */
    FONT_COLOR,
    /** Line spacing button. */
    LINE_SPACING
}
