package com.pspdfkit.configuration.settings;

/** Items of the settings menu. */
public enum SettingsMenuItemType {
    PRESETS, PAGE_TRANSITION, PAGE_LAYOUT, SCROLL_DIRECTION, THEME, SCREEN_AWAKE
}
