package com.pspdfkit.configuration.activity;

/** When the viewer's user interface is shown. */
public enum UserInterfaceViewMode {
    USER_INTERFACE_VIEW_MODE_AUTOMATIC
}
