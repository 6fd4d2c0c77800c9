package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration

/** The [NoteAnnotationConfiguration] implementation. */
internal class NoteAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties),
    NoteAnnotationConfiguration
