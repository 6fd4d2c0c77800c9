package com.pspdfkit.annotations;

/**
 * Border effects of an annotation, stored by ordinal.
 */
public enum BorderEffect {
    NO_EFFECT,
    CLOUDY
}
