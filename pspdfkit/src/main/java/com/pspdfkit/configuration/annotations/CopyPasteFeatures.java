package com.pspdfkit.configuration.annotations;

/** Copy and paste sources that can be enabled. */
public enum CopyPasteFeatures {
    ;
}
