package com.pspdfkit.internal.views.inspector.contentediting

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.annotation.ColorInt
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.ui.fonts.SystemFontManager
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.contentediting.ContentEditingFormatter
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ContentEditingFontNamesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingFontSizesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.special_mode.controller.ContentEditingController

class ContentEditingInspectorFactory(val controller: ContentEditingController) {
    /**
     * requireContext throws if the fragment is not attached, so the factory must be created while
     * it is attached.
     */
    private val context: Context = controller.fragment.requireContext()
    private val configuration: ContentEditingFillColorConfiguration = controller.fragment.getContentEditingConfiguration()
    private val fontManager: SystemFontManager = Modules.getSystemFontManager()

    /**
     * Returns font picker view for the content editing inspector.
     *
     * @param faceListEntries the list of [FaceListEntry] objects for which the font picker will be displayed.
     * @param currentFormatter the [ContentEditingFormatter] instance to handle font changes.
     * @param preselectStyle the preselected style. Keep in mind this may not always be one of the provided [faceListEntries].
     *
     * @see [StyleInfo]
     * @see [FaceListEntry]
     * @see [ContentEditingFormatter]
     *
     * @return the font picker view.
     */
    fun getContentEditingFontPickerView(
        faceListEntries: List<FaceListEntry>,
        currentFormatter: ContentEditingFormatter,
        preselectStyle: StyleInfo?
    ): View {
        return contentEditingFontPickerView(faceListEntries, { font: Font ->
            currentFormatter.setFaceName(font.name)
        }, preselectStyle)
    }

    /**
     * Returns font size picker view for the content editing inspector.
     *
     * @param currentFormatter the [ContentEditingFormatter] instance to handle font size changes.
     * @param preselectStyle the preselected style. This style will be used to determine if the style's point size is presented by the default set of font sizes.
     *                  If it's not, it will be used as a non-standard value.
     *
     * @see [ContentEditingFormatter]
     * @see [StyleInfo]
     *
     * @return the font size picker view.
     */
    fun getContentEditingFontSizePickerView(
        currentFormatter: ContentEditingFormatter,
        preselectStyle: StyleInfo?
    ): View {
        val fontSizes = currentFormatter.availableFontSizes
        // Sizes are matched by their string form against the style's formatted point size, so a
        // size is only preselected when both render identically.
        val currentFontSize = fontSizes.firstOrNull { it.toString() == preselectStyle?.formattedPointSize }
        // A point size that matches no available size is passed on separately so the picker can
        // still show it; when there is no style, both values are null.
        val unsupportedCurrentValue = if (currentFontSize == null) preselectStyle?.formattedPointSize else null
        return ContentEditingFontSizesPickerView(context, fontSizes, currentFontSize, unsupportedCurrentValue) {
            currentFormatter.setFontSize(it)
        }
    }

    /**
     * Returns line spacing picker view for the content editing inspector.
     *
     * @param currentFormatter the [ContentEditingFormatter] instance to handle line spacing changes.
     * @param preselectLineSpacing the preselected line spacing. This value will be used to determine if the line spacing is presented by the default set of line spacings.
     *                            If it's not, it will be used as a non-standard value.
     *
     * @see [ContentEditingFormatter]
     *
     * @return the line spacing picker view.
     */
    fun getContentEditingLineSpacingPickerView(
        currentFormatter: ContentEditingFormatter,
        preselectLineSpacing: Float?
    ): View {
        // Fixed presets; unlike font sizes, these do not come from the formatter.
        val lineSpacings = listOf<Float>(1.0f, 1.15f, 1.5f, 2.0f)
        // Matching goes through MathUtils.equal rather than ==, so a stored spacing that differs
        // slightly from a preset still selects it.
        val currentLineSpacing = preselectLineSpacing?.let { current -> lineSpacings.firstOrNull { MathUtils.equal(it, current) } }
        // A spacing outside the four presets, for example 1.3, is kept as the non-standard value;
        // a null spacing leaves both values null.
        val unsupportedCurrentValue = if (currentLineSpacing == null) preselectLineSpacing else null
        return ContentEditingLineSpacingPickerView(context, lineSpacings, currentLineSpacing, unsupportedCurrentValue) {
            currentFormatter.setLineSpacing(it)
        }
    }

    /**
     * Returns color picker view for the content editing inspector.
     *
     * @param currentFormatter the [ContentEditingFormatter] instance to handle color changes.
     * @param preselectStyle the preselected style. If it's not null, this style's color wil be used as the selected color in the standard colors of the picker.
     *
     * Keep in mind that the ability to use a custom color picker depends on the [ContentEditingFillColorConfiguration].
     *
     * @return the color picker view.
     */
    fun getContentEditingColorPicker(currentFormatter: ContentEditingFormatter, preselectStyle: StyleInfo?): View {
        val useCustomColorPicker = configuration.customColorPickerEnabled()
        val availableColors = configuration.availableFillColors
        // The style's own color takes precedence over the configured default fill color when a
        // style is present.
        val defaultFillColor = preselectStyle?.colorInt ?: configuration.defaultFillColor

        // Every pick is forwarded straight to the formatter as the new font color.
        val colorPicker = createColorPickerDetailView(useCustomColorPicker, availableColors, defaultFillColor).apply {
            setOnColorPickedListener { _, color: Int ->
                currentFormatter.setFontColor(color)
            }
        }

        return colorPicker.view
    }

    /**
     * @param useCustomColorPicker Whether to use the custom color picker or not.
     * @param availableColors Colors we want present by default before opening color picker.
     * @param defaultFillColor Default color.
     * @return [ColorPickerInspectorView.ColorPickerDetailView]
     */
    @Suppress("SameParameterValue")
    private fun createColorPickerDetailView(
        useCustomColorPicker: Boolean,
        availableColors: List<Int>,
        @ColorInt defaultFillColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        // The configuration decides which detail view is built; both receive the same colors and
        // initial selection.
        return if (useCustomColorPicker) {
            CustomColorPickerInspectorDetailView(context, availableColors, defaultFillColor)
        } else {
            ColorPickerInspectorDetailView(context, availableColors, defaultFillColor, false)
        }
    }

    private fun contentEditingFontPickerView(
        faceListEntries: List<FaceListEntry>,
        fontPickerListener: FontPickerInspectorView.FontPickerListener,
        preselectFont: StyleInfo?
    ): View {
        // Blacklisted families are dropped. For each remaining family, the first variant whose
        // file the system font manager can load supplies the typeface; otherwise an internal font
        // of that name is used, and finally the family name with Typeface.DEFAULT, so every kept
        // entry yields exactly one Font.
        val availableFonts = faceListEntries.asSequence().filterNot { SystemFontManager.isBlacklistedFont(it.family) }.map { faceListEntry ->
            faceListEntry
                .variants.asSequence().map {
                    fontManager.getFontByFileName(it.fontFilePath)?.defaultTypeface?.let { typeFace -> Font(faceListEntry.family, typeFace) }
                }
                .firstOrNull { it != null }
                ?: InternalFont.getByName(faceListEntry.family)
                ?: Font(faceListEntry.family, Typeface.DEFAULT)
        }.toList()
        val fonts: List<Font>
        val defaultSelectedFont: Font
        // We use resolved flag as an indication that the font was actually matched to list of fonts and not just created as a fallback custom font.
        // Custom fonts are displayed at the very beginning.
        if (preselectFont != null && !preselectFont.isFontResolved) {
            // The unresolved font is shown under its display name and placed first, ahead of every
            // available font, so the current style stays visible even though it matches no listed
            // font.
            defaultSelectedFont = Font(preselectFont.getFontNameForDisplay(context))
            fonts = mutableListOf(defaultSelectedFont).also {
                it.addAll(availableFonts)
            }
        } else {
            fonts = availableFonts
            // When nothing matches the display name (or no style was given), the first entry is
            // selected; this throws if faceListEntries is empty or every family was filtered out.
            defaultSelectedFont = fonts.firstOrNull { it.name == preselectFont?.getFontNameForDisplay(context) } ?: fonts.first()
        }
        return ContentEditingFontNamesPickerView(context, fonts, defaultSelectedFont, fontPickerListener)
    }
}
