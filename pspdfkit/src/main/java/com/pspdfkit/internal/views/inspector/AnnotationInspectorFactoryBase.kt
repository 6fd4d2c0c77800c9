/*
 * Builds the property-inspector rows that edit annotation properties, such as colors, sliders,
 * line ends, fonts and measurement scales. Most row builders take a configuration object, a
 * starting value and a listener. Shared state is read through getters on the controller's
 * fragment, so each access gets the fragment's current context, preferences, configuration
 * registry and measurement editor. Many builders return null when their configuration is absent or
 * offers nothing to choose, so callers can skip that row. Built views get a fixed resource id. The
 * color pickers share one sequence: presence check, opacity check, localized title, and then a
 * detail view chosen by whether custom colors are enabled.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context

import androidx.annotation.ColorInt

import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.annotations.measurements.ScaleAndPrecision
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView.BorderStylePickerListener
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView.ColorPickerListener
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView.FontPickerListener
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView.LineEndTypePickerListener
import com.pspdfkit.ui.inspector.views.MeasurementValueConfigurationPickerListener
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView
import com.pspdfkit.ui.inspector.views.PrecisionPickerInspectorView.PrecisionPickerListener
import com.pspdfkit.ui.inspector.views.ScaleCalibrationPickerInspectorView
import com.pspdfkit.ui.inspector.views.ScaleCalibrationPickerInspectorView.CalibrationPickerListener
import com.pspdfkit.ui.inspector.views.ScaleNameInspectorView
import com.pspdfkit.ui.inspector.views.ScalePickerInspectorView
import com.pspdfkit.ui.inspector.views.ScalePickerInspectorView.ScalePickerListener
import com.pspdfkit.ui.inspector.views.ScaleSelectPickerInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView.SliderPickerListener
import com.pspdfkit.ui.inspector.views.SwitchInspectorView
import com.pspdfkit.ui.inspector.views.SwitchInspectorView.SwitchListener
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView.TextInputListener
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView.TogglePickerListener
import com.pspdfkit.ui.inspector.views.UnitsPickerInspectorView
import com.pspdfkit.ui.inspector.views.UnitsPickerInspectorView.UnitPickerListener
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView
import com.pspdfkit.ui.inspector.views.ZIndexInspectorView.ZIndexChangeListener
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/**
 * Base for factories that assemble inspector rows; subclasses call the protected builders and
 * decide which rows to show. The controller is the only stored state, and everything else is
 * derived from its fragment on demand.
 */
internal abstract class AnnotationInspectorFactoryBase(protected open val controller: FragmentSpecialModeController) {
    /**
     * Calls requireContext on every access, so any builder that touches this throws
     * IllegalStateException if the fragment is not attached at that moment.
     */
    protected val context: Context
        get() = controller.fragment.requireContext()

    /**
     * Read from the fragment on each access rather than cached, so it reflects the fragment's
     * current preferences manager.
     */
    protected val annotationPreferences: AnnotationPreferencesManager
        get() = controller.fragment.annotationPreferences

    /**
     * The registry from which subclasses obtain the per-property configuration objects passed into
     * the builders below; like the other getters it is re-read on each use.
     */
    protected val annotationConfiguration: AnnotationConfigurationRegistry
        get() = controller.fragment.annotationConfiguration

    /**
     * Public and nullable; when it is null, findMeasurementValueConfiguration falls back to
     * building a new configuration, and createScaleSelectionPicker passes the null straight to its
     * view.
     */
    val measurementValueConfigurationEditor: MeasurementValueConfigurationEditor?
        get() = controller.fragment.measurementValueConfigurationEditor

    /**
     * Returns null unless a configuration exists and its color list is non-empty. isTextColor only
     * switches the title between the text color and plain color strings; the picker, ids and
     * listener are otherwise identical.
     */
    protected fun createForegroundColorPicker(
        colorConfiguration: AnnotationColorConfiguration?,
        @ColorInt defaultColor: Int,
        isTextColor: Boolean,
        listener: ColorPickerListener?
    ): PropertyInspectorView? {
        return if (colorConfiguration != null && hasColors(colorConfiguration.availableColors)) {
            val availableColors = colorConfiguration.availableColors
            // Runs before any view is built, so a translucent default or palette entry throws
            // IllegalArgumentException instead of producing a picker.
            checkColorsAreFullyOpaque(defaultColor, availableColors)
            val title =
                if (isTextColor)
                    LocalizationUtils.getString(context, R.string.pspdf__edit_menu_text_color)
                else
                    LocalizationUtils.getString(context, R.string.pspdf__edit_menu_color)
            // Decides whether the expandable detail view is the custom picker or the plain palette
            // view, through createColorPickerDetailView.
            val customColorPickerEnabled = colorConfiguration.customColorPickerEnabled()
            val inspectorView = ColorPickerInspectorView(
                context,
                title,
                availableColors,
                defaultColor,
                createColorPickerDetailView(customColorPickerEnabled, colorConfiguration.availableColors, defaultColor),
                listener
            )
            // The same id is used by createDetailedForegroundColorPicker, so lookups by this id
            // find whichever of the two was built.
            inspectorView.id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * Same flow as the foreground picker, but it reads availableFillColors and always uses the
     * fill color title and id; a null or empty fill list yields null.
     */
    protected fun createFillColorPicker(
        colorConfiguration: AnnotationFillColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerListener?
    ): PropertyInspectorView? {
        return if (colorConfiguration != null && hasColors(colorConfiguration.availableFillColors)) {
            val availableFillColors = colorConfiguration.availableFillColors
            checkColorsAreFullyOpaque(defaultColor, availableFillColors)
            val title = LocalizationUtils.getString(context, R.string.pspdf__edit_menu_fill_color)
            val customColorPickerEnabled = colorConfiguration.customColorPickerEnabled()
            val inspectorView = ColorPickerInspectorView(
                context,
                title,
                availableFillColors,
                defaultColor,
                createColorPickerDetailView(customColorPickerEnabled, colorConfiguration.availableFillColors, defaultColor),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_fill_color_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * Same flow as the fill picker, applied to the outline color list, with its own title and id.
     */
    protected fun createOutlineColorPicker(
        colorConfiguration: AnnotationOutlineColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerListener?
    ): PropertyInspectorView? {
        return if (colorConfiguration != null && hasColors(colorConfiguration.availableOutlineColors)) {
            val availableOutlineColors = colorConfiguration.availableOutlineColors
            checkColorsAreFullyOpaque(defaultColor, availableOutlineColors)
            val title =
                LocalizationUtils.getString(context, R.string.pspdf__edit_menu_outline_color)
            val customColorPickerEnabled = colorConfiguration.customColorPickerEnabled()
            val inspectorView = ColorPickerInspectorView(
                context,
                title,
                availableOutlineColors,
                defaultColor,
                createColorPickerDetailView(customColorPickerEnabled, colorConfiguration.availableOutlineColors, defaultColor),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_outline_color_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * The configuration is only checked for presence and none of its values are read; a null
     * configuration means no row.
     */
    protected fun createOverlayTextPicker(
        textConfiguration: AnnotationOverlayTextConfiguration?,
        defaultOverlayText: String?,
        listener: TextInputListener?
    ): PropertyInspectorView? {
        // A null starting text becomes an empty string, so the input view always receives a
        // non-null value.
        val textValue = defaultOverlayText ?: ""
        return if (textConfiguration != null) {
            val inspectorView = TextInputInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__edit_menu_overlay_text),
                textValue,
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_overlay_text_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * Uses the overlay text configuration only as a presence check, like createOverlayTextPicker,
     * and passes two empty strings to the toggle view along with the starting state.
     */
    protected fun createRepeatOverlayTextPicker(
        repeatConfiguration: AnnotationOverlayTextConfiguration?,
        defaultRepeatState: Boolean,
        listener: TogglePickerListener?
    ): PropertyInspectorView? {
        return if (repeatConfiguration != null) {
            val inspectorView = TogglePickerInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__edit_menu_repeat_overlay_text),
                "",
                "",
                defaultRepeatState,
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_repeat_overlay_text_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * Returns the concrete ZIndexInspectorView type so callers can use its specific API. Null
     * unless the configuration exists and enables z-index editing.
     */
    protected fun createZIndexPicker(
        annotationConfiguration: AnnotationConfiguration?,
        listener: ZIndexChangeListener?
    ): ZIndexInspectorView? {
        return if (annotationConfiguration != null && annotationConfiguration.isZIndexEditingEnabled) {
            val inspectorView = ZIndexInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__z_index_order),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_z_index_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * Null when there is no configuration or when min is not below max, since the slider would
     * have no range. Bounds and default are truncated with toInt: min 1.5, max 40.9 and default
     * 3.7 give a slider from 1 to 40 starting at 3.
     */
    protected fun createThicknessPicker(
        thicknessConfiguration: AnnotationThicknessConfiguration?,
        defaultThickness: Float,
        listener: SliderPickerListener?
    ): PropertyInspectorView? {
        return if (
            thicknessConfiguration == null ||
            thicknessConfiguration.minThickness >= thicknessConfiguration.maxThickness
        ) {
            null
        } else {
            val inspectorView = SliderPickerInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__picker_thickness),
                LocalizationUtils.getString(context, R.string.pspdf__unit_pt),
                thicknessConfiguration.minThickness.toInt(),
                thicknessConfiguration.maxThickness.toInt(),
                defaultThickness.toInt(),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_thickness_picker
            // The cast only widens the slider to the declared return type.
            inspectorView as PropertyInspectorView
        }
    }

    /**
     * Same rules as the thickness picker but for text size. For example, min 8.0, max 72.0 and
     * default 12.5 produce a 8 to 72 slider starting at 12.
     */
    protected fun createTextSizePicker(
        textSizeConfiguration: AnnotationTextSizeConfiguration?,
        defaultTextSize: Float,
        listener: SliderPickerListener?
    ): PropertyInspectorView? {
        return if (
            textSizeConfiguration == null ||
            textSizeConfiguration.minTextSize >= textSizeConfiguration.maxTextSize
        ) {
            null
        } else {
            val inspectorView = SliderPickerInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__size),
                LocalizationUtils.getString(context, R.string.pspdf__unit_pt),
                textSizeConfiguration.minTextSize.toInt(),
                textSizeConfiguration.maxTextSize.toInt(),
                defaultTextSize.toInt(),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_text_size_picker
            inspectorView as PropertyInspectorView
        }
    }

    /**
     * An absent configuration or an empty preset list gives null, which also guarantees index 0
     * exists below.
     */
    protected fun createBorderStylePicker(
        borderStyleConfiguration: AnnotationBorderStyleConfiguration?,
        defaultBorderStylePreset: BorderStylePreset,
        listener: BorderStylePickerListener?
    ): PropertyInspectorView? {
        if (borderStyleConfiguration == null || borderStyleConfiguration.borderStylePresets.isEmpty()) {
            return null
        }
        val borderStylePresets = borderStyleConfiguration.borderStylePresets
        // The same list object read on the line above is handed to the view, only typed as a list
        // of nullable presets.
        val presetsList: MutableList<BorderStylePreset?> = borderStylePresets
        // The default preset is matched by equality. For example, with presets [solid, dashed] and
        // a default that is in neither, the first entry, solid, is selected.
        val defaultPreset = borderStylePresets.firstOrNull { p: BorderStylePreset? -> p == defaultBorderStylePreset }
            ?: borderStyleConfiguration.borderStylePresets[0]
        val inspectorView = BorderStylePickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_line_style),
            presetsList,
            defaultPreset,
            listener
        )
        inspectorView.id = R.id.pspdf__annotation_inspector_view_border_style_picker
        return inspectorView as PropertyInspectorView
    }

    /**
     * Mirrors createFillColorPicker on the same fill color list, differing only in the line ends
     * fill title and its own id, so both rows can coexist.
     */
    protected fun createLineEndFillColorPicker(
        colorConfiguration: AnnotationFillColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerListener?
    ): PropertyInspectorView? {
        return if (colorConfiguration != null && hasColors(colorConfiguration.availableFillColors)) {
            val availableFillColors = colorConfiguration.availableFillColors
            checkColorsAreFullyOpaque(defaultColor, availableFillColors)
            val title =
                LocalizationUtils.getString(context, R.string.pspdf__picker_line_ends_fill_color)
            val customColorPickerEnabled = colorConfiguration.customColorPickerEnabled()
            val inspectorView = ColorPickerInspectorView(
                context,
                title,
                availableFillColors,
                defaultColor,
                createColorPickerDetailView(customColorPickerEnabled, colorConfiguration.availableFillColors, defaultColor),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * With custom colors enabled, the detail view is the custom picker seeded with the palette;
     * otherwise it is the palette-only detail view with its last flag false.
     */
    private fun createColorPickerDetailView(
        customColorPickerEnabled: Boolean, availableColors: List<Int>,
        @ColorInt defaultColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView =
        if (customColorPickerEnabled)
            CustomColorPickerInspectorDetailView(context, availableColors, defaultColor)
        else
            ColorPickerInspectorDetailView(context, availableColors, defaultColor, false)

    /**
     * Returns the bare detail view instead of wrapping it in a ColorPickerInspectorView, and it
     * ignores customColorPickerEnabled. The listener is non-null here and is attached through
     * setOnColorPickedListener instead of a constructor argument.
     */
    protected fun createDetailedForegroundColorPicker(
        colorConfiguration: AnnotationColorConfiguration?,
        @ColorInt defaultColor: Int,
        listener: ColorPickerListener
    ): PropertyInspectorView? {
        return if (colorConfiguration != null && hasColors(colorConfiguration.availableColors)) {
            // Validates opacity before reading the list into a local; the order has no effect
            // because both read the same property.
            checkColorsAreFullyOpaque(defaultColor, colorConfiguration.availableColors)
            val availableColors = colorConfiguration.availableColors
            val inspectorView = ColorPickerInspectorDetailView(context, availableColors, defaultColor, false)
            inspectorView.setOnColorPickedListener(listener)
            inspectorView.id = R.id.pspdf__annotation_inspector_view_foreground_color_picker
            inspectorView
        } else {
            null
        }
    }

    /**
     * Null when there is no configuration or it lists no line ends. The caller supplies the label,
     * and isLineStart picks between the start and end ids, so one configuration can serve both
     * ends.
     */
    protected fun createLineEndPicker(
        defaults: AnnotationLineEndsConfiguration?,
        defaultType: LineEndType,
        label: String,
        isLineStart: Boolean,
        listener: LineEndTypePickerListener?
    ): PropertyInspectorView? {
        return if (defaults == null || defaults.availableLineEnds.isEmpty()) {
            null
        } else {
            val inspectorView: PropertyInspectorView = LineEndTypePickerInspectorView(
                context,
                label,
                defaults.availableLineEnds,
                defaultType,
                isLineStart,
                listener
            )
            inspectorView.id = if (isLineStart) {
                R.id.pspdf__annotation_inspector_view_line_start_picker
            } else {
                R.id.pspdf__annotation_inspector_view_line_end_picker
            }
            inspectorView
        }
    }

    /**
     * Unlike the thickness and text size pickers, this uses a strict greater-than, so equal min
     * and max still produce a one-value slider. Fractions become percentages by multiplying by 100
     * and truncating: min 0.1, max 1.0 and default 0.25 give 10 to 100 starting at 25.
     */
    protected fun createAlphaPicker(
        alphaConfiguration: AnnotationAlphaConfiguration?,
        defaultAlpha: Float,
        listener: SliderPickerListener?
    ): PropertyInspectorView? {
        return if (alphaConfiguration == null || alphaConfiguration.minAlpha > alphaConfiguration.maxAlpha) {
            null
        } else {
            // The unit argument is a format pattern that places the value before a literal percent
            // sign, not a plain unit string like pt.
            val inspectorView = SliderPickerInspectorView(
                context,
                LocalizationUtils.getString(context, R.string.pspdf__picker_opacity),
                "%1\$s %%",
                (alphaConfiguration.minAlpha * 100).toInt(),
                (alphaConfiguration.maxAlpha * 100).toInt(),
                (defaultAlpha * 100).toInt(),
                listener
            )
            inspectorView.id = R.id.pspdf__annotation_inspector_view_alpha_picker
            inspectorView as PropertyInspectorView
        }
    }

    /**
     * Null for a missing configuration or an empty font list. A null starting font falls back to
     * the configuration's own default font.
     */
    protected fun createFontPicker(
        fontConfiguration: AnnotationFontConfiguration?,
        defaultFont: Font?,
        listener: FontPickerListener
    ): PropertyInspectorView? =
        when {
            fontConfiguration == null -> null
            fontConfiguration.availableFonts.isEmpty() -> null
            else -> {
                val fontToShow = defaultFont ?: fontConfiguration.defaultFont
                val inspectorView: PropertyInspectorView = FontPickerInspectorView(
                    context,
                    fontConfiguration.availableFonts,
                    fontToShow,
                    listener
                )
                inspectorView.id = R.id.pspdf__annotation_inspector_view_font_picker
                inspectorView
            }
        }

    /**
     * Public and never null: the precision row is always built, with the target unit passed
     * through so the view can relate precision to it.
     */
    fun createPrecisionPicker(
        defaultPrecision: MeasurementPrecision,
        unitTo: UnitTo,
        listener: PrecisionPickerListener?
    ): PrecisionPickerInspectorView {
        val precisionView = PrecisionPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_precision),
            defaultPrecision,
            unitTo,
            listener
        )
        precisionView.id = R.id.pspdf__annotation_inspector_view_precision_picker
        return precisionView
    }

    /**
     * Hands this factory and the current measurement editor, which may be null, to the view. No id
     * is assigned here, unlike most builders.
     */
    fun createScaleSelectionPicker(
        defaultScale: MeasurementValueConfiguration?,
        listener: MeasurementValueConfigurationPickerListener?
    ): PropertyInspectorView {
        return ScaleSelectPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            defaultScale,
            this,
            measurementValueConfigurationEditor,
            listener
        )
    }

    /**
     * Thin wrapper that only supplies the context; no id is assigned.
     */
    fun createScaleNameInspectorView(
        initialName: String?,
        listener: ScaleNameInspectorView.NameChangeListener
    ): ScaleNameInspectorView {
        return ScaleNameInspectorView(context, initialName, listener)
    }

    /**
     * Always builds the picker with the given scale and tags it with the scale picker id.
     */
    fun createScalePicker(defaultScale: Scale, listener: ScalePickerListener?): ScalePickerInspectorView {
        val picker = ScalePickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__picker_scale),
            defaultScale,
            listener
        )
        picker.id = R.id.pspdf__annotation_inspector_view_scale_picker
        return picker
    }

    /**
     * The context parameter shadows the fragment-derived property, so both the view and its title
     * are built from the caller's context; this builder does not touch requireContext.
     */
    fun createSecondaryUnitsSwitch(
        context: Context,
        defaultValue: Boolean,
        listener: SwitchListener?
    ): SwitchInspectorView {
        val secondaryUnitsInspector = SwitchInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__secondary_units),
            defaultValue,
            listener
        )
        secondaryUnitsInspector.id = R.id.pspdf__measurement_scale_view_secondary_units_switch
        return secondaryUnitsInspector
    }

    /**
     * Always builds the units picker; no id is assigned, so callers needing lookup must tag it
     * themselves.
     */
    fun createSecondaryUnitsPicker(
        defaultValue: UnitTo,
        listener: UnitPickerListener?
    ): UnitsPickerInspectorView {
        return UnitsPickerInspectorView(
            context,
            LocalizationUtils.getString(context, R.string.pspdf__measurement_unit),
            defaultValue,
            listener
        )
    }

    /**
     * Calibration is offered only for line annotations, and any other annotation gives null. A
     * null unit falls back to the unit of the default measurement configuration's scale.
     */
    protected fun createScaleCalibrationPicker(
        annotation: Annotation,
        defaultUnit: UnitTo?,
        focusScaleValue: Boolean,
        listener: CalibrationPickerListener?
    ): ScaleCalibrationPickerInspectorView? {
        return if (annotation is LineAnnotation) {
            ScaleCalibrationPickerInspectorView(
                annotation,
                context,
                LocalizationUtils.getString(context, R.string.pspdf__picker_calibrate),
                defaultUnit ?: MeasurementValueConfiguration.defaultConfiguration().scale.unitTo,
                focusScaleValue,
                listener
            ).also {
                it.id = R.id.pspdf__annotation_inspector_view_scale_calibration_picker
            }
        } else {
            null
        }
    }

    /**
     * Searches the editor's stored configurations for the first whose equals accepts the given
     * scale and precision. With no editor, no configurations or no match, it builds a new
     * configuration with a null id from the same scale and precision.
     */
    protected fun findMeasurementValueConfiguration(scaleAndPrecision: ScaleAndPrecision): MeasurementValueConfiguration =
        measurementValueConfigurationEditor?.configurations?.firstOrNull { it.equals(scaleAndPrecision) }
            ?: MeasurementValueConfiguration(
                id = null,
                scale = scaleAndPrecision.scale,
                precision = scaleAndPrecision.precision
            )

    /**
     * Treats both a null list and an empty list as having no colors, which makes the color
     * builders return null.
     */
    private fun hasColors(availableColors: List<Int>?): Boolean {
        return !availableColors.isNullOrEmpty()
    }

    /**
     * Uses require, so a failure throws IllegalArgumentException with the message below. Every
     * palette entry and the default must pass the ColorUtils opacity checks.
     */
    private fun checkColorsAreFullyOpaque(
        @ColorInt defaultColor: Int,
        availableColors: List<Int>
    ) {
        require(
            ColorUtils.areFullyOpaque(availableColors) && ColorUtils.isFullyOpaque(defaultColor)
        ) { "Annotation inspector does not support transparent colors other than android.graphics.Color.TRANSPARENT" }
    }
}
