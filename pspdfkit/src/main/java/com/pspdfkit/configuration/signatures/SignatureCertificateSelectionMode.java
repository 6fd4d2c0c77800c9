package com.pspdfkit.configuration.signatures;

/** When the user is asked to pick a signing certificate. */
public enum SignatureCertificateSelectionMode {
    IF_AVAILABLE
}
