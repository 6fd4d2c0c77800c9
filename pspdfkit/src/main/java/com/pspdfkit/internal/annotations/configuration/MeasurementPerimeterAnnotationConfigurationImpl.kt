package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration

/** The [MeasurementPerimeterAnnotationConfiguration] implementation. */
internal class MeasurementPerimeterAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties),
    MeasurementPerimeterAnnotationConfiguration
