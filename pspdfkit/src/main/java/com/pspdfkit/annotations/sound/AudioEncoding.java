package com.pspdfkit.annotations.sound;

/** Encodings of sound annotation samples; stored by ordinal. */
public enum AudioEncoding {
    RAW,
    SIGNED,
    MU_LAW,
    A_LAW
}
