package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;

import java.util.EnumSet;

/**
 * Settings derived from the viewer configuration.
 */
public final class ConfigurationUtils {

    private static AnnotationThemeConfiguration annotationThemeConfiguration;

    private ConfigurationUtils() {
    }

    /** Rendering settings for pages of the document shown with this configuration. */
    @NonNull
    public static PageRenderConfiguration getPageRenderConfiguration(@NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
        return new PageRenderConfiguration.Builder()
            .invertColors(configuration.isInvertColors())
            .toGrayscale(configuration.isToGrayscale())
            .showSignHereOverlay(configuration.showSignHereOverlay())
            .build();
    }

    /** The annotation types the configuration keeps from being rendered, as a set. */
    @NonNull
    public static EnumSet<AnnotationType> getExcludedAnnotationTypes(@NonNull PdfConfiguration configuration) {
        final EnumSet<AnnotationType> excludedTypes = EnumSet.noneOf(AnnotationType.class);
        excludedTypes.addAll(configuration.getExcludedAnnotationTypes());
        return excludedTypes;
    }

    /** The annotation theme of the application context, read once and then shared. */
    @NonNull
    public static synchronized AnnotationThemeConfiguration getAnnotationThemeConfiguration() {
        if (annotationThemeConfiguration == null) {
            annotationThemeConfiguration = new AnnotationThemeConfiguration(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return annotationThemeConfiguration;
    }
}
