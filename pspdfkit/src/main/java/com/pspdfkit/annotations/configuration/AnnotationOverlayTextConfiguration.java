/*
 * Declares the default overlay text and whether that text repeats, with builder setters for both.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Overlay text of redactions. */
public interface AnnotationOverlayTextConfiguration extends AnnotationConfiguration {
    /**
     * May be null, and setDefaultOverlayText also accepts null.
     */
    @Nullable
    String getDefaultOverlayText();

    boolean getDefaultRepeatOverlayText();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultOverlayText(@Nullable String overlayText);

        @NonNull
        T setDefaultRepeatOverlayText(boolean repeatOverlayText);
    }
}
