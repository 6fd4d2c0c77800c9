/*
 * Lets builders base their defaults on a context and an annotation tool. A subclass calls
 * prepareForBuild in build before wrapping properties. That method stores tool-based colors and
 * border presets only for keys that are still empty, so values set through the setters win. It
 * then always rewrites DEFAULT_THICKNESS, clamped between the minimum and maximum thickness.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Base of the builders whose defaults depend on the tool: [prepareForBuild] fills in the tool's
 * default colors, sizes and styles for every value that was not set.
 */
internal abstract class AnnotationConfigurationBuilderWithContext<T>(
    private val context: Context,
    private val annotationTool: AnnotationTool,
    supportedProperties: Array<AnnotationProperty>,
) : AnnotationConfigurationBuilder<T>(supportedProperties) {

    /**
     * The value comes from a lambda so settings are read only for keys that have no value; a key
     * counts as empty when properties[key] is null.
     */
    private fun <V> putIfMissing(key: AnnotationConfigurationKey<V>, value: () -> V) {
        if (properties[key] == null) properties.put(key, value())
    }

    protected fun prepareForBuild() {
        putIfMissing(AnnotationConfigurationKey.DEFAULT_COLOR) {
            PresentationUtils.getDefaultAnnotationColorSetting(context, annotationTool)
        }
        putIfMissing(AnnotationConfigurationKey.AVAILABLE_COLORS) {
            // The note tool gets its own color palette; every other tool shares the general one.
            if (annotationTool == AnnotationTool.NOTE) PresentationUtils.ANNOTATION_PICKER_DEFAULT_NOTE_COLORS
            else PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS
        }
        putIfMissing(AnnotationConfigurationKey.DEFAULT_FILL_COLOR) {
            PresentationUtils.getDefaultAnnotationFillColorSetting(annotationTool)
        }
        putIfMissing(AnnotationConfigurationKey.AVAILABLE_FILL_COLORS) { PresentationUtils.ANNOTATION_PICKER_DEFAULT_FILL_COLORS }
        putIfMissing(AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS) { PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS }
        putIfMissing(AnnotationConfigurationKey.BORDER_STYLE_PRESETS) {
            listOf(BorderStylePreset.SOLID, BorderStylePreset.DASHED_3_3, BorderStylePreset.CLOUDY)
        }
        // A default outside the allowed range is moved into it.
        val min = properties.get(AnnotationConfigurationKey.MIN_THICKNESS, PresentationUtils.DEFAULT_MIN_THICKNESS_PT)
        val max = properties.get(AnnotationConfigurationKey.MAX_THICKNESS, PresentationUtils.DEFAULT_MAX_THICKNESS_PT)
        // For example, with a minimum of 1, a maximum of 10 and a default of 40, 10 is stored; a
        // minimum above the maximum makes coerceIn throw IllegalArgumentException.
        properties.put(
            AnnotationConfigurationKey.DEFAULT_THICKNESS,
            properties.get(AnnotationConfigurationKey.DEFAULT_THICKNESS, PresentationUtils.DEFAULT_THICKNESS_PT).coerceIn(min, max),
        )
    }
}
