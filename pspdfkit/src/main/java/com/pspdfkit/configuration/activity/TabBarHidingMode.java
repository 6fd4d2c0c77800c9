package com.pspdfkit.configuration.activity;

/** When the document tab bar is hidden. */
public enum TabBarHidingMode {
    AUTOMATIC
}
