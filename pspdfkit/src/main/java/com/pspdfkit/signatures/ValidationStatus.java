package com.pspdfkit.signatures;

/**
 * Overall result of validating a digital signature.
 */
public enum ValidationStatus {
    VALID, WARNING, ERROR
}
