/*
 * Answers each annotation property per tool and variant in three steps. First, a matching
 * configuration registered for the tool is used when it forces its defaults or the user has picked
 * nothing. Next comes the value stored under a key built from tool name, variant name and
 * property. Last comes a built-in fallback. Setters write the stored value under the same key.
 * Border style presets instead live in a map owned by this instance, and the line ends store enum
 * ordinals.
 */
package com.pspdfkit.internal.annotations.preferences

import android.content.Context
import android.graphics.Color
import androidx.core.util.Pair
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.configuration.AnnotationConfigurationRegistryImpl
import com.pspdfkit.internal.annotations.shapes.helpers.isMeasurementTool
import com.pspdfkit.internal.preferences.Preferences
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Keeps the last picked annotation properties per tool and variant in shared preferences (border
 * style presets only for the session). Values never picked give the tool's defaults: those of the
 * configuration a caller put into the fragment's [configurations] for the tool, else the SDK's.
 */
internal class AnnotationPreferencesManagerImpl(
    private val context: Context,
    private val configurations: AnnotationConfigurationRegistry,
) : AnnotationPreferencesManager {

    /**
     * Backing store for every picked value except border style presets.
     */
    private val preferences = Preferences(context, PREFERENCES_NAME)
    /**
     * Keyed like the preferences; lost with this instance.
     */
    private val borderStylePresets = HashMap<String, BorderStylePreset>()

    /**
     * Example: tool INK with a variant named v and property "color" gives "INK_v_color". Getters
     * and setters must pass the same property string to reach the same entry.
     */
    private fun key(tool: AnnotationTool, variant: AnnotationToolVariant, property: String) =
        "${tool.name}_${variant.name}_$property"

    /**
     * The configuration of type [C] a caller put for the tool, when its default of the property is taken: always
     * when it forces its defaults, else while the user picked no value ([picked]).
     */
    private inline fun <reified C : AnnotationConfiguration> configured(
        tool: AnnotationTool,
        variant: AnnotationToolVariant,
        property: String,
        picked: Boolean = preferences.contains(key(tool, variant, property)),
    ): C? {
        // Looked up by tool alone, so every variant of a tool shares it. It is null when the
        // registry is another implementation or the put configuration is not of type C, and the
        // caller then falls through to stored values.
        val configuration = (configurations as? AnnotationConfigurationRegistryImpl)?.getPutConfiguration(tool) as? C ?: return null
        // Example: a non-forcing color configuration is used until setColor stores a color for
        // that key, after which the stored color wins. A forcing one is used regardless.
        return if (configuration.shouldForceDefaults() || !picked) configuration else null
    }

    private fun isHighlighter(variant: AnnotationToolVariant) =
        variant == AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)

    /**
     * Not scoped by tool or variant; null when nothing is stored.
     */
    override fun getAnnotationCreator(): String? = preferences.getString(KEY_ANNOTATION_CREATOR, null)

    override fun getColor(tool: AnnotationTool, variant: AnnotationToolVariant): Int =
        configured<AnnotationColorConfiguration>(tool, variant, "color")?.defaultColor ?: preferences.getInt(key(tool, variant, "color"), PresentationUtils.getDefaultAnnotationColorSetting(context, tool, variant))

    override fun setColor(tool: AnnotationTool, variant: AnnotationToolVariant, color: Int) =
        preferences.edit().putInt(key(tool, variant, "color"), color).apply()

    override fun getFillColor(tool: AnnotationTool, variant: AnnotationToolVariant): Int =
        configured<AnnotationFillColorConfiguration>(tool, variant, "fill_color")?.defaultFillColor ?: preferences.getInt(key(tool, variant, "fill_color"), PresentationUtils.getDefaultAnnotationFillColorSetting(tool))

    override fun setFillColor(tool: AnnotationTool, variant: AnnotationToolVariant, fillColor: Int) =
        preferences.edit().putInt(key(tool, variant, "fill_color"), fillColor).apply()

    override fun getOutlineColor(tool: AnnotationTool, variant: AnnotationToolVariant): Int =
        configured<AnnotationOutlineColorConfiguration>(tool, variant, "outline_color")?.defaultOutlineColor ?: preferences.getInt(key(tool, variant, "outline_color"), Color.RED)

    override fun setOutlineColor(tool: AnnotationTool, variant: AnnotationToolVariant, outlineColor: Int) =
        preferences.edit().putInt(key(tool, variant, "outline_color"), outlineColor).apply()

    override fun getThickness(tool: AnnotationTool, variant: AnnotationToolVariant): Float {
        configured<AnnotationThicknessConfiguration>(tool, variant, "thickness")?.let { return it.defaultThickness }
        val default = when {
            // Checked in order, so the eraser default wins even for a highlighter variant, and
            // measurement tools come before the highlighter check.
            tool == AnnotationTool.ERASER -> PresentationUtils.DEFAULT_THICKNESS_ERASER_PT
            tool.isMeasurementTool -> PresentationUtils.DEFAULT_THICKNESS_MEASUREMENTS_PT
            isHighlighter(variant) -> PresentationUtils.DEFAULT_HIGHLIGHTER_THICKNESS_PT
            else -> PresentationUtils.DEFAULT_THICKNESS_PT
        }
        return preferences.getFloat(key(tool, variant, "thickness"), default)
    }

    override fun setThickness(tool: AnnotationTool, variant: AnnotationToolVariant, thickness: Float) =
        preferences.edit().putFloat(key(tool, variant, "thickness"), thickness).apply()

    override fun getTextSize(tool: AnnotationTool, variant: AnnotationToolVariant): Float =
        configured<AnnotationTextSizeConfiguration>(tool, variant, "text_size")?.defaultTextSize ?: preferences.getFloat(key(tool, variant, "text_size"), PresentationUtils.DEFAULT_TEXT_SIZE_PT)

    override fun setTextSize(tool: AnnotationTool, variant: AnnotationToolVariant, textSize: Float) =
        preferences.edit().putFloat(key(tool, variant, "text_size"), textSize).apply()

    override fun getBorderStylePreset(tool: AnnotationTool, variant: AnnotationToolVariant): BorderStylePreset =
        configured<AnnotationBorderStyleConfiguration>(tool, variant, "border_style", borderStylePresets.containsKey(key(tool, variant, "border_style")))
            ?.defaultBorderStylePreset ?: borderStylePresets[key(tool, variant, "border_style")] ?: BorderStylePreset.SOLID

    override fun setBorderStylePreset(tool: AnnotationTool, variant: AnnotationToolVariant, preset: BorderStylePreset) {
        borderStylePresets[key(tool, variant, "border_style")] = preset
    }

    override fun getLineEnds(tool: AnnotationTool, variant: AnnotationToolVariant): Pair<LineEndType, LineEndType> {
        // Only the first end's key decides whether a value was picked; setLineEnds writes both
        // keys together, so the first stands for the pair.
        configured<AnnotationLineEndsConfiguration>(tool, variant, "line_end_1")?.let { return it.defaultLineEnds }
        val ends = LineEndType.values()
        return Pair(
            ends[preferences.getInt(key(tool, variant, "line_end_1"), LineEndType.NONE.ordinal)],
            ends[preferences.getInt(key(tool, variant, "line_end_2"), LineEndType.NONE.ordinal)],
        )
    }

    override fun setLineEnds(tool: AnnotationTool, variant: AnnotationToolVariant, lineEnd1: LineEndType, lineEnd2: LineEndType) =
        preferences.edit()
            .putInt(key(tool, variant, "line_end_1"), lineEnd1.ordinal)
            .putInt(key(tool, variant, "line_end_2"), lineEnd2.ordinal)
            .apply()

    override fun getAlpha(tool: AnnotationTool, variant: AnnotationToolVariant): Float =
        configured<AnnotationAlphaConfiguration>(tool, variant, "alpha")?.defaultAlpha ?: preferences.getFloat(
            key(tool, variant, "alpha"),
            if (isHighlighter(variant)) PresentationUtils.DEFAULT_HIGHLIGHTER_ALPHA else PresentationUtils.DEFAULT_ANNOTATION_ALPHA,
        )

    override fun setAlpha(tool: AnnotationTool, variant: AnnotationToolVariant, alpha: Float) =
        preferences.edit().putFloat(key(tool, variant, "alpha"), alpha).apply()

    override fun getFont(tool: AnnotationTool, variant: AnnotationToolVariant): Font? =
        configured<AnnotationFontConfiguration>(tool, variant, "font")?.defaultFont ?: preferences.getString(key(tool, variant, "font"), null)?.let { Modules.getSystemFontManager().getFontByName(it) }

    override fun setFont(tool: AnnotationTool, variant: AnnotationToolVariant, font: Font) =
        preferences.edit().putString(key(tool, variant, "font"), font.name).apply()

    override fun getOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant): String? =
        configured<AnnotationOverlayTextConfiguration>(tool, variant, "overlay_text")?.defaultOverlayText ?: preferences.getString(key(tool, variant, "overlay_text"), null)

    override fun setOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant, overlayText: String?) =
        preferences.edit().putString(key(tool, variant, "overlay_text"), overlayText).apply()

    override fun getRepeatOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant): Boolean =
        configured<AnnotationOverlayTextConfiguration>(tool, variant, "repeat_overlay_text")?.defaultRepeatOverlayText ?: preferences.getBoolean(key(tool, variant, "repeat_overlay_text"), false)

    override fun setRepeatOverlayText(tool: AnnotationTool, variant: AnnotationToolVariant, repeatOverlayText: Boolean) =
        preferences.edit().putBoolean(key(tool, variant, "repeat_overlay_text"), repeatOverlayText).apply()

    override fun getNoteAnnotationIcon(tool: AnnotationTool, variant: AnnotationToolVariant): String =
        configured<AnnotationNoteIconConfiguration>(tool, variant, "note_icon")?.defaultIconName ?: preferences.getString(key(tool, variant, "note_icon"), null) ?: PresentationUtils.DEFAULT_NOTE_ANNOTATION_ICON_NAME

    override fun setNoteAnnotationIcon(tool: AnnotationTool, variant: AnnotationToolVariant, iconName: String) =
        preferences.edit().putString(key(tool, variant, "note_icon"), iconName).apply()

    private companion object {
        // Name of the preferences store all tools and variants share.
        const val PREFERENCES_NAME = "annotation_preferences"
        const val KEY_ANNOTATION_CREATOR = "annotation_creator"
    }
}
