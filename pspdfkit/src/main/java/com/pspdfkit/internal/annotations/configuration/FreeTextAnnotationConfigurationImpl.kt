package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration

/** The [FreeTextAnnotationConfiguration] implementation. */
internal class FreeTextAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties),
    FreeTextAnnotationConfiguration
