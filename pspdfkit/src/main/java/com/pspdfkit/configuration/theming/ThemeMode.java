package com.pspdfkit.configuration.theming;

/** Theme of the viewer. */
public enum ThemeMode {
    DEFAULT, NIGHT
}
