package com.pspdfkit.configuration.annotations;

/** Whether annotation replies can be shown and written. */
public enum AnnotationReplyFeatures {
    ENABLED, READ_ONLY, DISABLED
}
