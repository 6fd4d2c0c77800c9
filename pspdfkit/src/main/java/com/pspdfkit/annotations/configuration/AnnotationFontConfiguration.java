/*
 * Declares the fonts an annotation tool offers and its default font, plus builder setters
 * returning the concrete builder type.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.fonts.Font;

import java.util.List;

/** Fonts offered, and the default one. */
public interface AnnotationFontConfiguration extends AnnotationConfiguration {
    @NonNull
    Font getDefaultFont();

    @NonNull
    List<Font> getAvailableFonts();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultFont(@NonNull Font font);

        @NonNull
        T setAvailableFonts(@NonNull List<Font> fonts);
    }
}
