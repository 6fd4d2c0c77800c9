/*
 * Builds a shape configuration for whatever annotation tool the caller passes in, so the one class
 * serves each shape tool it is created with. Each of these tools gets the same six supported
 * properties.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** The [ShapeAnnotationConfiguration] builder. */
internal class ShapeAnnotationConfigurationBuilder(
    context: Context,
    annotationTool: AnnotationTool,
) : AnnotationConfigurationBuilderWithContext<ShapeAnnotationConfiguration.Builder>(
    context,
    annotationTool,
    arrayOf(
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA,
    ),
),
    ShapeAnnotationConfiguration.Builder {

    override fun build(): ShapeAnnotationConfiguration {
        // Unlike the perimeter builder, this one inserts no max thickness default, so
        // prepareForBuild receives the map exactly as the caller left it.
        prepareForBuild()
        return ShapeAnnotationConfigurationImpl(properties)
    }
}
