/*
 * Builds the redaction configuration for the redaction tool, with color, fill and outline color,
 * overlay text and its repeat flag, and the annotation note as supported properties. Values set
 * through the inherited setters collect in properties. build runs prepareForBuild and then wraps
 * that map in RedactionAnnotationConfigurationImpl, filling in no defaults here.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** The [RedactionAnnotationConfiguration] builder. */
internal class RedactionAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<RedactionAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.REDACTION,
        arrayOf(
            AnnotationProperty.COLOR,
            AnnotationProperty.FILL_COLOR,
            AnnotationProperty.OUTLINE_COLOR,
            AnnotationProperty.REPEAT_OVERLAY_TEXT,
            AnnotationProperty.OVERLAY_TEXT,
            AnnotationProperty.ANNOTATION_NOTE,
        ),
    ),
    RedactionAnnotationConfiguration.Builder {

    override fun build(): RedactionAnnotationConfiguration {
        prepareForBuild()
        return RedactionAnnotationConfigurationImpl(properties)
    }
}
