package com.pspdfkit.annotations.appearance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.providers.DataProvider;

import java.util.EnumSet;

/**
 * Supplies the appearance of annotations as PDF content, instead of the appearance the core
 * generates.
 */
public interface AppearanceStreamGenerator {

    /** Options of appearance stream generation; the order matches the native options. */
    enum AppearanceStreamGenerationOptions {
    }

    /** Whether this generator supplies the appearance of the given annotation. */
    boolean shouldUseGeneratorForAnnotation(@NonNull Annotation annotation);

    /** A single-page PDF whose page content is the annotation's appearance, or null. */
    @Nullable
    DataProvider getDataProviderForAnnotation(@NonNull Annotation annotation,
                                              @NonNull EnumSet<AppearanceStreamGenerationOptions> options);
}
