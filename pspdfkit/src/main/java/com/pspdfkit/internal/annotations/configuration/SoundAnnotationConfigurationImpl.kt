package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

/** The [SoundAnnotationConfiguration] implementation. */
internal class SoundAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties),
    SoundAnnotationConfiguration
