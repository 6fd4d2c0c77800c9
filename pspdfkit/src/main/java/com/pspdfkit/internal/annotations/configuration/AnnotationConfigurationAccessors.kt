/*
 * Answers every configuration getter from one AnnotationConfigurationMap, which a configuration
 * builder fills and then hands over in build. Each getter reads a single key and supplies its own
 * fallback for when the key holds nothing: PresentationUtils constants for sizes, alpha and note
 * icons, fixed literals for flags and colors, every LineEndType for line ends, and the system font
 * manager for fonts. Getters never write to the map, so a configuration shows whatever its builder
 * stored, including values that prepareForBuild filled in.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/**
 * Base of the annotation configuration implementations: every getter of the configuration
 * interfaces reads its value from [properties], or gives the SDK default when it was not set.
 */
internal abstract class AnnotationConfigurationAccessors(protected val properties: AnnotationConfigurationMap) {

    /**
     * Returns a fresh EnumSet, so a caller that adds or removes properties on the result leaves
     * the stored set and later calls untouched; when nothing is stored the copy is empty.
     */
    fun getSupportedProperties(): EnumSet<AnnotationProperty> =
        EnumSet.copyOf(properties.get(AnnotationConfigurationKey.SUPPORTED_PROPERTIES, EnumSet.noneOf(AnnotationProperty::class.java)))

    fun shouldForceDefaults(): Boolean = properties.get(AnnotationConfigurationKey.FORCE_DEFAULTS, false)

    fun isZIndexEditingEnabled(): Boolean = properties.get(AnnotationConfigurationKey.Z_INDEX_EDITING_ENABLED, true)

    /**
     * A stored color comes from setDefaultColor or, in builders that run prepareForBuild, from the
     * tool's setting; 0 is the fallback for a map with neither.
     */
    fun getDefaultColor(): Int = properties.get(AnnotationConfigurationKey.DEFAULT_COLOR, 0)

    fun getAvailableColors(): List<Int> = properties.get(AnnotationConfigurationKey.AVAILABLE_COLORS, emptyList())

    fun customColorPickerEnabled(): Boolean = properties.get(AnnotationConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, true)

    fun getDefaultFillColor(): Int = properties.get(AnnotationConfigurationKey.DEFAULT_FILL_COLOR, 0)

    fun getAvailableFillColors(): List<Int> = properties.get(AnnotationConfigurationKey.AVAILABLE_FILL_COLORS, emptyList())

    fun getDefaultOutlineColor(): Int = properties.get(AnnotationConfigurationKey.DEFAULT_OUTLINE_COLOR, 0)

    fun getAvailableOutlineColors(): List<Int> = properties.get(AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS, emptyList())

    /**
     * Read as stored, with no range check here; builders that run prepareForBuild have already
     * moved it between getMinThickness and getMaxThickness, using these same fallbacks for unset
     * bounds.
     */
    fun getDefaultThickness(): Float = properties.get(AnnotationConfigurationKey.DEFAULT_THICKNESS, PresentationUtils.DEFAULT_THICKNESS_PT)

    fun getMinThickness(): Float = properties.get(AnnotationConfigurationKey.MIN_THICKNESS, PresentationUtils.DEFAULT_MIN_THICKNESS_PT)

    fun getMaxThickness(): Float = properties.get(AnnotationConfigurationKey.MAX_THICKNESS, PresentationUtils.DEFAULT_MAX_THICKNESS_PT)

    fun getDefaultTextSize(): Float = properties.get(AnnotationConfigurationKey.DEFAULT_TEXT_SIZE, PresentationUtils.DEFAULT_TEXT_SIZE_PT)

    fun getMinTextSize(): Float = properties.get(AnnotationConfigurationKey.MIN_TEXT_SIZE, PresentationUtils.DEFAULT_MIN_TEXT_SIZE_PT)

    fun getMaxTextSize(): Float = properties.get(AnnotationConfigurationKey.MAX_TEXT_SIZE, PresentationUtils.DEFAULT_MAX_TEXT_SIZE_PT)

    fun getDefaultAlpha(): Float = properties.get(AnnotationConfigurationKey.DEFAULT_ALPHA, PresentationUtils.DEFAULT_ANNOTATION_ALPHA)

    fun getMinAlpha(): Float = properties.get(AnnotationConfigurationKey.MIN_ALPHA, PresentationUtils.DEFAULT_MIN_ANNOTATION_ALPHA)

    fun getMaxAlpha(): Float = properties.get(AnnotationConfigurationKey.MAX_ALPHA, PresentationUtils.DEFAULT_MAX_ANNOTATION_ALPHA)

    fun isPreviewEnabled(): Boolean = properties.get(AnnotationConfigurationKey.IS_PREVIEW_ENABLED, true)

    fun getDefaultBorderStylePreset(): BorderStylePreset =
        properties.get(AnnotationConfigurationKey.DEFAULT_BORDER_STYLE, BorderStylePreset.SOLID)

    fun getBorderStylePresets(): List<BorderStylePreset> = properties.get(AnnotationConfigurationKey.BORDER_STYLE_PRESETS, emptyList())

    fun getDefaultLineEnds(): Pair<LineEndType, LineEndType> =
        properties.get(AnnotationConfigurationKey.DEFAULT_LINE_ENDS, Pair(LineEndType.NONE, LineEndType.NONE))

    /**
     * Without a stored list every LineEndType is offered, in the enum's declaration order.
     */
    fun getAvailableLineEnds(): List<LineEndType> =
        properties.get(AnnotationConfigurationKey.AVAILABLE_LINE_ENDS, LineEndType.values().toList())

    /**
     * With no stored font this asks the system font manager and blocks the calling thread until
     * its result arrives; the result is not written back, so each such call asks again.
     */
    fun getDefaultFont(): Font =
        properties.get(AnnotationConfigurationKey.DEFAULT_FONT) ?: Modules.getSystemFontManager().getDefaultAnnotationFont().blockingGet()

    /**
     * The fallback is a one-item list holding getDefaultFont(), so it can also block on the font
     * manager when no default font is stored.
     */
    fun getAvailableFonts(): List<Font> = properties.get(AnnotationConfigurationKey.AVAILABLE_FONTS) ?: listOf(getDefaultFont())

    /**
     * There is no fallback: this is null when setDefaultOverlayText was never given a non-null
     * text.
     */
    fun getDefaultOverlayText(): String? = properties.get(AnnotationConfigurationKey.DEFAULT_OVERLAY_TEXT)

    fun getDefaultRepeatOverlayText(): Boolean = properties.get(AnnotationConfigurationKey.DEFAULT_REPEAT_OVERLAY_TEXT, false)

    fun getDefaultIconName(): String =
        properties.get(AnnotationConfigurationKey.DEFAULT_ICON_NAME, PresentationUtils.DEFAULT_NOTE_ANNOTATION_ICON_NAME)

    fun getAvailableIconNames(): List<String> =
        properties.get(AnnotationConfigurationKey.AVAILABLE_ICON_NAMES, PresentationUtils.DEFAULT_NOTE_ANNOTATION_ICON_NAMES)

    /**
     * The value is in milliseconds; without a stored value this is 300000.
     */
    fun getAudioRecordingTimeLimit(): Int = properties.get(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, DEFAULT_AUDIO_RECORDING_TIME_LIMIT_MS)

    fun getAudioRecordingSampleRate(): Int = properties.get(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, DEFAULT_AUDIO_SAMPLE_RATE)

    fun getStampsForPicker(): List<StampPickerItem> = properties.get(AnnotationConfigurationKey.STAMP_PICKER_ITEMS, emptyList())

    /**
     * Both resizing flags default to false, so resizing stays off in a direction unless a builder
     * enabled it.
     */
    fun isHorizontalResizingEnabled(): Boolean = properties.get(AnnotationConfigurationKey.HORIZONTAL_RESIZING_ENABLED, false)

    fun isVerticalResizingEnabled(): Boolean = properties.get(AnnotationConfigurationKey.VERTICAL_RESIZING_ENABLED, false)

    private companion object {
        /** Five minutes. */
        const val DEFAULT_AUDIO_RECORDING_TIME_LIMIT_MS = 5 * 60 * 1000
        const val DEFAULT_AUDIO_SAMPLE_RATE = 22050
    }
}
