package com.pspdfkit.configuration.signatures;

/** When a newly created signature is stored. */
public enum SignatureSavingStrategy {
    ALWAYS_SAVE, NEVER_SAVE, SAVE_IF_SELECTED
}
