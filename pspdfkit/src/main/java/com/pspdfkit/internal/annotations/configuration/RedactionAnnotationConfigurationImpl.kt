package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration

/** The [RedactionAnnotationConfiguration] implementation. */
internal class RedactionAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties),
    RedactionAnnotationConfiguration
