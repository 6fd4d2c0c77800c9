package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

/** The [ShapeAnnotationConfiguration] implementation. */
internal class ShapeAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties),
    ShapeAnnotationConfiguration
