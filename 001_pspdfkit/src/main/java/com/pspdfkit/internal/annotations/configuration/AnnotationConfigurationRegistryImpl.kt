package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The annotation configurations of a fragment: each tool gets the configuration built from the
 * tool's defaults on first use. Tools without a configuration give `null`.
 */
internal class AnnotationConfigurationRegistryImpl(private val context: Context) : AnnotationConfigurationRegistry {

    private val configurations = HashMap<AnnotationTool, AnnotationConfiguration>()

    private fun configurationFor(annotationTool: AnnotationTool): AnnotationConfiguration? =
        configurations[annotationTool] ?: buildDefaultConfiguration(annotationTool)?.also { configurations[annotationTool] = it }

    private fun buildDefaultConfiguration(annotationTool: AnnotationTool): AnnotationConfiguration? = when (annotationTool) {
        AnnotationTool.NOTE -> NoteAnnotationConfigurationBuilder(context).build()
        AnnotationTool.REDACTION -> RedactionAnnotationConfigurationBuilder(context).build()
        AnnotationTool.SOUND -> SoundAnnotationConfigurationBuilder().build()
        AnnotationTool.STAMP -> StampAnnotationConfigurationBuilder(context).build()
        AnnotationTool.MEASUREMENT_PERIMETER -> MeasurementPerimeterAnnotationConfigurationBuilder(context).build()
        AnnotationTool.SQUARE,
        AnnotationTool.CIRCLE,
        AnnotationTool.POLYGON,
        AnnotationTool.MEASUREMENT_AREA_POLYGON,
        AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
        AnnotationTool.MEASUREMENT_AREA_RECT,
        -> ShapeAnnotationConfigurationBuilder(context, annotationTool).build()
        else -> null
    }

    override fun <T : AnnotationConfiguration> get(annotationType: AnnotationType, type: Class<T>): T? {
        // The first tool of the type is its plain tool, e.g. INK before MAGIC_INK.
        val annotationTool = AnnotationTool.values().firstOrNull { it.toAnnotationType() == annotationType } ?: return null
        return get(annotationTool, type)
    }

    override fun <T : AnnotationConfiguration> get(annotationTool: AnnotationTool, type: Class<T>): T? {
        val configuration = configurationFor(annotationTool) ?: return null
        return if (type.isInstance(configuration)) type.cast(configuration) else null
    }

    override fun <T : AnnotationConfiguration> get(
        annotationTool: AnnotationTool,
        toolVariant: AnnotationToolVariant,
        type: Class<T>,
    ): T? = get(annotationTool, type)

    override fun isAnnotationPropertySupported(
        annotationTool: AnnotationTool,
        toolVariant: AnnotationToolVariant,
        property: AnnotationProperty,
    ): Boolean = configurationFor(annotationTool)?.supportedProperties?.contains(property) == true
}
