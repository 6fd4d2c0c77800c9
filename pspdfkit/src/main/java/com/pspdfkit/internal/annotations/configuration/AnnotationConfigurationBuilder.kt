/*
 * Collects configuration values for one tool through chainable setters, each of which stores a key
 * in properties and returns the builder as T, the builder interface a subclass implements, so
 * calls chain on that interface. The constructor seeds SUPPORTED_PROPERTIES from the subclass's
 * array, and setSupportedProperties can later replace it. List and set setters store copies, so
 * editing the caller's collection afterwards does not change the configuration; fonts, presets and
 * the line-end pair are stored as given.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import java.util.EnumSet

/**
 * Base of the annotation configuration builders: every setter of the configuration builder
 * interfaces stores its value in [properties] and returns the builder ([T]).
 */
internal abstract class AnnotationConfigurationBuilder<T>(supportedProperties: Array<AnnotationProperty>) {

    /**
     * This map is handed as is to the configuration a subclass builds, so the built configuration
     * reads this same map.
     */
    protected val properties = AnnotationConfigurationMap()

    init {
        // noneOf plus addAll accepts an empty array and yields an empty set, whereas EnumSet.of
        // needs at least one element.
        val supported = EnumSet.noneOf(AnnotationProperty::class.java)
        supported.addAll(supportedProperties)
        properties.put(AnnotationConfigurationKey.SUPPORTED_PROPERTIES, supported)
    }

    /**
     * The cast is unchecked. It holds when a subclass passes as T a builder interface it
     * implements, as FreeTextAnnotationConfigurationBuilder does; otherwise a ClassCastException
     * appears where the returned value is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun getThis(): T = this as T

    /**
     * The key's type parameter makes the value match the key's type at compile time for every
     * setter that uses this.
     */
    private fun <V> set(key: AnnotationConfigurationKey<V>, value: V): T {
        properties.put(key, value)
        return getThis()
    }

    /**
     * The caller's set is copied, so changing it after this call leaves the configuration's
     * supported properties as they were.
     */
    fun setSupportedProperties(supportedProperties: EnumSet<AnnotationProperty>): T =
        set(AnnotationConfigurationKey.SUPPORTED_PROPERTIES, EnumSet.copyOf(supportedProperties))

    fun setForceDefaults(forceDefaults: Boolean): T = set(AnnotationConfigurationKey.FORCE_DEFAULTS, forceDefaults)

    fun setZIndexEditingEnabled(enabled: Boolean): T = set(AnnotationConfigurationKey.Z_INDEX_EDITING_ENABLED, enabled)

    fun setDefaultColor(color: Int): T = set(AnnotationConfigurationKey.DEFAULT_COLOR, color)

    /**
     * Stored as a new ArrayList, so later changes to the caller's list are not seen; the same
     * holds for the other list setters.
     */
    fun setAvailableColors(colors: List<Int>): T = set(AnnotationConfigurationKey.AVAILABLE_COLORS, ArrayList(colors))

    fun setCustomColorPickerEnabled(enabled: Boolean): T = set(AnnotationConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, enabled)

    fun setDefaultFillColor(color: Int): T = set(AnnotationConfigurationKey.DEFAULT_FILL_COLOR, color)

    fun setAvailableFillColors(colors: List<Int>): T = set(AnnotationConfigurationKey.AVAILABLE_FILL_COLORS, ArrayList(colors))

    fun setDefaultOutlineColor(color: Int): T = set(AnnotationConfigurationKey.DEFAULT_OUTLINE_COLOR, color)

    fun setAvailableOutlineColors(colors: List<Int>): T = set(AnnotationConfigurationKey.AVAILABLE_OUTLINE_COLORS, ArrayList(colors))

    fun setDefaultThickness(thickness: Float): T = set(AnnotationConfigurationKey.DEFAULT_THICKNESS, thickness)

    fun setMinThickness(minThickness: Float): T = set(AnnotationConfigurationKey.MIN_THICKNESS, minThickness)

    fun setMaxThickness(maxThickness: Float): T = set(AnnotationConfigurationKey.MAX_THICKNESS, maxThickness)

    fun setDefaultTextSize(textSize: Float): T = set(AnnotationConfigurationKey.DEFAULT_TEXT_SIZE, textSize)

    fun setMinTextSize(minTextSize: Float): T = set(AnnotationConfigurationKey.MIN_TEXT_SIZE, minTextSize)

    fun setMaxTextSize(maxTextSize: Float): T = set(AnnotationConfigurationKey.MAX_TEXT_SIZE, maxTextSize)

    fun setDefaultAlpha(alpha: Float): T = set(AnnotationConfigurationKey.DEFAULT_ALPHA, alpha)

    fun setMinAlpha(minAlpha: Float): T = set(AnnotationConfigurationKey.MIN_ALPHA, minAlpha)

    fun setMaxAlpha(maxAlpha: Float): T = set(AnnotationConfigurationKey.MAX_ALPHA, maxAlpha)

    fun setPreviewEnabled(enabled: Boolean): T = set(AnnotationConfigurationKey.IS_PREVIEW_ENABLED, enabled)

    fun setDefaultBorderStylePreset(preset: BorderStylePreset): T = set(AnnotationConfigurationKey.DEFAULT_BORDER_STYLE, preset)

    fun setBorderStylePresets(presets: List<BorderStylePreset>): T = set(AnnotationConfigurationKey.BORDER_STYLE_PRESETS, ArrayList(presets))

    fun setDefaultLineEnds(lineEnds: Pair<LineEndType, LineEndType>): T = set(AnnotationConfigurationKey.DEFAULT_LINE_ENDS, lineEnds)

    fun setAvailableLineEnds(lineEnds: List<LineEndType>): T = set(AnnotationConfigurationKey.AVAILABLE_LINE_ENDS, ArrayList(lineEnds))

    fun setDefaultFont(font: Font): T = set(AnnotationConfigurationKey.DEFAULT_FONT, font)

    fun setAvailableFonts(fonts: List<Font>): T = set(AnnotationConfigurationKey.AVAILABLE_FONTS, ArrayList(fonts))

    fun setDefaultOverlayText(overlayText: String?): T {
        // A null text is ignored rather than stored, so it leaves any earlier text in place, and
        // getDefaultOverlayText stays null if none was set.
        if (overlayText != null) properties.put(AnnotationConfigurationKey.DEFAULT_OVERLAY_TEXT, overlayText)
        return getThis()
    }

    fun setDefaultRepeatOverlayText(repeatOverlayText: Boolean): T =
        set(AnnotationConfigurationKey.DEFAULT_REPEAT_OVERLAY_TEXT, repeatOverlayText)

    fun setDefaultIconName(iconName: String): T = set(AnnotationConfigurationKey.DEFAULT_ICON_NAME, iconName)

    fun setAvailableIconNames(iconNames: List<String>): T = set(AnnotationConfigurationKey.AVAILABLE_ICON_NAMES, ArrayList(iconNames))

    fun setHorizontalResizingEnabled(enabled: Boolean): T = set(AnnotationConfigurationKey.HORIZONTAL_RESIZING_ENABLED, enabled)

    fun setVerticalResizingEnabled(enabled: Boolean): T = set(AnnotationConfigurationKey.VERTICAL_RESIZING_ENABLED, enabled)
}
