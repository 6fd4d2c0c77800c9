/*
 * Builds the perimeter measurement configuration for the line tool, passing the base class eight
 * supported properties, among them scale and measurement precision. Values set through the
 * inherited setters collect in properties. build then fills in a missing max thickness, runs
 * prepareForBuild and wraps the map in the implementation.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** The [MeasurementPerimeterAnnotationConfiguration] builder. */
internal class MeasurementPerimeterAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementPerimeterAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        arrayOf(
            AnnotationProperty.COLOR,
            AnnotationProperty.THICKNESS,
            AnnotationProperty.ANNOTATION_ALPHA,
            AnnotationProperty.SCALE,
            AnnotationProperty.MEASUREMENT_PRECISION,
            AnnotationProperty.BORDER_STYLE,
            AnnotationProperty.LINE_ENDS,
            AnnotationProperty.LINE_ENDS_FILL_COLOR,
        ),
    ),
    MeasurementPerimeterAnnotationConfiguration.Builder {

    override fun build(): MeasurementPerimeterAnnotationConfiguration {
        // Fall back to a default max thickness when none was configured.
        if (properties[AnnotationConfigurationKey.MAX_THICKNESS] == null) {
            // Only an absent entry is replaced, so an explicit value such as 5f survives. This put
            // runs before prepareForBuild, so that step already finds the key set.
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }

        prepareForBuild()

        return MeasurementPerimeterAnnotationConfigurationImpl(properties)
    }
}
