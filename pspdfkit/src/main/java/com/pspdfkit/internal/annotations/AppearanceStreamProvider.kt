package com.pspdfkit.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator
import com.pspdfkit.document.providers.DataProvider
import java.util.EnumSet

/**
 * Supplies annotation appearances from the annotations' own [AppearanceStreamGenerator]s,
 * where they choose to give one.
 */
class AppearanceStreamProvider {

    /** The appearance of the annotation as a one-page PDF, or null to keep the generated one. */
    fun getDataProviderForAnnotation(
        annotation: Annotation,
        options: EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions>,
    ): DataProvider? {
        val generator = annotation.appearanceStreamGenerator ?: return null
        return if (generator.shouldUseGeneratorForAnnotation(annotation)) generator.getDataProviderForAnnotation(annotation, options) else null
    }
}
