/*
 * Builds configurations for the free text tools, passing its own builder interface as T so the
 * inherited setters return FreeTextAnnotationConfiguration.Builder.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** The [FreeTextAnnotationConfiguration] builder, for the free text tool and its callout. */
internal class FreeTextAnnotationConfigurationBuilder(
    context: Context,
    annotationTool: AnnotationTool,
) : AnnotationConfigurationBuilderWithContext<FreeTextAnnotationConfiguration.Builder>(
    context,
    annotationTool,
    arrayOf(
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.TEXT_SIZE,
        AnnotationProperty.FONT,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.ANNOTATION_NOTE,
    ),
),
    FreeTextAnnotationConfiguration.Builder {

    override fun build(): FreeTextAnnotationConfiguration {
        // This must run before the configuration is made, since that configuration wraps this
        // builder's map itself and would otherwise lack the tool defaults.
        prepareForBuild()
        return FreeTextAnnotationConfigurationImpl(properties)
    }
}
