package com.pspdfkit.configuration.forms;

/** Orientation of the signature picker. */
public enum SignaturePickerOrientation {
    AUTOMATIC
}
