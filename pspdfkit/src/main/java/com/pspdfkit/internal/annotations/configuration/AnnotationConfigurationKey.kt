package com.pspdfkit.internal.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet
import kotlin.jvm.JvmField

/**
 * This class represents the key of a configuration property.
 * It is also generically typed to make the API that uses it more type safe.
 */
class AnnotationConfigurationKey<T> {

    /**
     * The cast is unchecked because of erasure, so a wrong-typed object passes here and fails with
     * ClassCastException only where the caller uses the result as T. Type safety rests on values
     * entering the map only through the typed put.
     */
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T {
        // The class overrides neither equals nor hashCode, so each key is equal only to itself.
        // Two keys created with the same type parameter are still distinct map entries.
        return obj as T
    }

    /**
     * These instances are the only shared keys, and their identity is what a map looks up by. A
     * new setting needs a new field here, since a key created elsewhere never matches one of
     * these.
     */
    companion object {
        /** Controls which properties should be shown. */
        @JvmField
        val SUPPORTED_PROPERTIES = AnnotationConfigurationKey<EnumSet<AnnotationProperty>>()

        /** Controls whether default values should be used instead of initial ones. Works only with properties that support default values. */
        @JvmField
        val FORCE_DEFAULTS = AnnotationConfigurationKey<Boolean>()

        /** Controls whether z-index editing should be allowed. */
        @JvmField
        val Z_INDEX_EDITING_ENABLED = AnnotationConfigurationKey<Boolean>()

        /** Default color associated with the [AnnotationProperty.COLOR]. */
        @JvmField
        val DEFAULT_COLOR = AnnotationConfigurationKey<Int>()

        /** Available colors that should be presented in the color pickers. */
        @JvmField
        val AVAILABLE_COLORS = AnnotationConfigurationKey<List<Int>>()

        /** Default **fill** color associated with the [AnnotationProperty.COLOR]. */
        @JvmField
        val DEFAULT_FILL_COLOR = AnnotationConfigurationKey<Int>()

        /** **Fill** colors associated with the [AnnotationProperty.COLOR] that should be presented in the color pickers. */
        @JvmField
        val AVAILABLE_FILL_COLORS = AnnotationConfigurationKey<List<Int>>()

        /** Default **outline** color associated with the [AnnotationProperty.COLOR]. */
        @JvmField
        val DEFAULT_OUTLINE_COLOR = AnnotationConfigurationKey<Int>()

        /** **Outline** colors associated with the [AnnotationProperty.COLOR] that should be presented in the color pickers. */
        @JvmField
        val AVAILABLE_OUTLINE_COLORS = AnnotationConfigurationKey<List<Int>>()

        /** Controls whether the user should be able to choose their own custom color using dedicated picker. */
        @JvmField
        val CUSTOM_COLOR_PICKER_ENABLED = AnnotationConfigurationKey<Boolean>()

        /** Default thickness associated with the [AnnotationProperty.THICKNESS]. */
        @JvmField
        val DEFAULT_THICKNESS = AnnotationConfigurationKey<Float>()

        /** Minimum thickness associated with the [AnnotationProperty.THICKNESS]. */
        @JvmField
        val MIN_THICKNESS = AnnotationConfigurationKey<Float>()

        /** Maximum thickness associated with the [AnnotationProperty.THICKNESS]. */
        @JvmField
        val MAX_THICKNESS = AnnotationConfigurationKey<Float>()

        /** Default text size associated with the [AnnotationProperty.TEXT_SIZE]. */
        @JvmField
        val DEFAULT_TEXT_SIZE = AnnotationConfigurationKey<Float>()

        /** Minimum text size associated with the [AnnotationProperty.TEXT_SIZE]. */
        @JvmField
        val MIN_TEXT_SIZE = AnnotationConfigurationKey<Float>()

        /** Maximum text size associated with the [AnnotationProperty.TEXT_SIZE]. */
        @JvmField
        val MAX_TEXT_SIZE = AnnotationConfigurationKey<Float>()

        /** Default alpha associated with the [AnnotationProperty.ALPHA]. */
        @JvmField
        val DEFAULT_ALPHA = AnnotationConfigurationKey<Float>()

        /** Minimum alpha associated with the [AnnotationProperty.ALPHA]. */
        @JvmField
        val MIN_ALPHA = AnnotationConfigurationKey<Float>()

        /** Maximum alpha associated with the [AnnotationProperty.ALPHA]. */
        @JvmField
        val MAX_ALPHA = AnnotationConfigurationKey<Float>()

        /** Controls whether the preview is enabled. */
        @JvmField
        val IS_PREVIEW_ENABLED = AnnotationConfigurationKey<Boolean>()

        /** The aggregation strategy. */
        @JvmField
        val AGGREGATION_STRATEGY = AnnotationConfigurationKey<AnnotationAggregationStrategy>()

        /** Default border style preset associated with the [AnnotationProperty.BORDER_STYLE]. */
        @JvmField
        val DEFAULT_BORDER_STYLE = AnnotationConfigurationKey<BorderStylePreset>()

        /** Border style presets associated with the [AnnotationProperty.BORDER_STYLE] that should be presented in the border style pickers. */
        @JvmField
        val BORDER_STYLE_PRESETS = AnnotationConfigurationKey<List<BorderStylePreset>>()

        /** Default line ends. */
        @JvmField
        val DEFAULT_LINE_ENDS = AnnotationConfigurationKey<Pair<LineEndType, LineEndType>>()

        /** Line end types associated with the [AnnotationProperty.LINE_ENDS]. */
        @JvmField
        val AVAILABLE_LINE_ENDS = AnnotationConfigurationKey<List<LineEndType>>()

        /** Controls the default font associated with the [AnnotationProperty.FONT]. */
        @JvmField
        val DEFAULT_FONT = AnnotationConfigurationKey<Font>()

        /** Controls the available fonts associated with the [AnnotationProperty.FONT] that should be presented in the font pickers. */
        @JvmField
        val AVAILABLE_FONTS = AnnotationConfigurationKey<List<Font>>()

        /** Controls which stamps are shown to the user in the stamp picker. */
        @JvmField
        val STAMP_PICKER_ITEMS = AnnotationConfigurationKey<List<StampPickerItem>>()

        /** Controls the default value of the overlay text repeat mode. */
        @JvmField
        val DEFAULT_REPEAT_OVERLAY_TEXT = AnnotationConfigurationKey<Boolean>()

        /** Controls the default overlay text. */
        @JvmField
        val DEFAULT_OVERLAY_TEXT = AnnotationConfigurationKey<String>()

        /** Controls the default icon name. */
        @JvmField
        val DEFAULT_ICON_NAME = AnnotationConfigurationKey<String>()

        /** Available icon names. */
        @JvmField
        val AVAILABLE_ICON_NAMES = AnnotationConfigurationKey<List<String>>()

        /** Controls the audio duration limit used during audio annotation recording. */
        @JvmField
        val AUDIO_RECORDING_TIME_LIMIT = AnnotationConfigurationKey<Int>()

        /** Controls the audio sample rate used during audio annotation recording. */
        @JvmField
        val AUDIO_RECORDING_SAMPLE_RATE = AnnotationConfigurationKey<Int>()

        /** Controls whether an annotation can be vertically resized. */
        @JvmField
        val VERTICAL_RESIZING_ENABLED = AnnotationConfigurationKey<Boolean>()

        /** Controls whether an annotation can be horizontally resized. */
        @JvmField
        val HORIZONTAL_RESIZING_ENABLED = AnnotationConfigurationKey<Boolean>()

        /** Default annotation scale. */
        @JvmField
        val DEFAULT_SCALE = AnnotationConfigurationKey<Scale>()

        /** Default measurement precision. */
        @JvmField
        val DEFAULT_MEASUREMENT_PRECISION = AnnotationConfigurationKey<MeasurementPrecision>()
    }
}
