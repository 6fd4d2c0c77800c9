package com.pspdfkit.configuration.signatures;

/** Ways of creating an electronic signature. */
public enum SignatureCreationMode {
    DRAW, IMAGE, TYPE
}
