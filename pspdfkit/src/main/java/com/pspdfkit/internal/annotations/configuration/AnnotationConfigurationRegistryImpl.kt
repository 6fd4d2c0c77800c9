package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import java.util.EnumSet

/**
 * The annotation configurations of a fragment: each tool gets the configuration built from the
 * tool's defaults on first use, unless a caller put one for it. Tools without a configuration give `null`.
 */
internal class AnnotationConfigurationRegistryImpl(private val context: Context) : AnnotationConfigurationRegistry {

    private val configurations = HashMap<AnnotationTool, AnnotationConfiguration>()

    /** The tools whose configuration a caller put; its defaults are those of the tool's next annotations. */
    private val configuredTools = HashSet<AnnotationTool>()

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
        AnnotationTool.FREETEXT,
        AnnotationTool.FREETEXT_CALLOUT,
        -> FreeTextAnnotationConfigurationBuilder(context, annotationTool).build()
        AnnotationTool.MEASUREMENT_DISTANCE -> MeasurementPerimeterAnnotationConfigurationBuilder(context).build()
        // Lines take the line ends of the measurement line's configuration, without its scale and precision.
        AnnotationTool.LINE,
        AnnotationTool.POLYLINE,
        -> MeasurementPerimeterAnnotationConfigurationBuilder(context).setSupportedProperties(
            EnumSet.of(
                AnnotationProperty.COLOR,
                AnnotationProperty.THICKNESS,
                AnnotationProperty.BORDER_STYLE,
                AnnotationProperty.LINE_ENDS,
                AnnotationProperty.LINE_ENDS_FILL_COLOR,
                AnnotationProperty.ANNOTATION_ALPHA,
                AnnotationProperty.ANNOTATION_NOTE,
            ),
        ).build()
        // Ink, markup and the eraser take the shape configuration with the properties they have.
        AnnotationTool.INK,
        AnnotationTool.MAGIC_INK,
        -> shapeConfiguration(annotationTool, AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_ALPHA, AnnotationProperty.ANNOTATION_NOTE)
        AnnotationTool.HIGHLIGHT,
        AnnotationTool.STRIKEOUT,
        AnnotationTool.UNDERLINE,
        AnnotationTool.SQUIGGLY,
        -> shapeConfiguration(annotationTool, AnnotationProperty.COLOR, AnnotationProperty.ANNOTATION_ALPHA, AnnotationProperty.ANNOTATION_NOTE)
        AnnotationTool.ERASER -> shapeConfiguration(annotationTool, AnnotationProperty.THICKNESS)
        else -> null
    }

    private fun shapeConfiguration(annotationTool: AnnotationTool, vararg properties: AnnotationProperty): AnnotationConfiguration =
        ShapeAnnotationConfigurationBuilder(context, annotationTool).setSupportedProperties(EnumSet.copyOf(properties.asList())).build()

    override fun put(annotationTool: AnnotationTool, configuration: AnnotationConfiguration) {
        configurations[annotationTool] = configuration
        configuredTools.add(annotationTool)
    }

    /** The configuration a caller put for the tool, or null while the tool has its built-in one. */
    fun getPutConfiguration(annotationTool: AnnotationTool): AnnotationConfiguration? =
        if (annotationTool in configuredTools) configurations[annotationTool] else null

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
