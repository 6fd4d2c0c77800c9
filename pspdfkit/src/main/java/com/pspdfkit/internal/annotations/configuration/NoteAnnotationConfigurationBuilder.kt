/*
 * Builds the note configuration for the note tool, with only color and note icon as supported
 * properties. Values set through the inherited setters collect in properties. build runs
 * prepareForBuild first and then passes that map to NoteAnnotationConfigurationImpl, adding no
 * defaults of its own.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** The [NoteAnnotationConfiguration] builder. */
internal class NoteAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<NoteAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.NOTE,
        arrayOf(
            AnnotationProperty.COLOR,
            AnnotationProperty.NOTE_ICON,
        ),
    ),
    NoteAnnotationConfiguration.Builder {

    override fun build(): NoteAnnotationConfiguration {
        prepareForBuild()
        return NoteAnnotationConfigurationImpl(properties)
    }
}
