/*
 * Builds the ordered list of property inspector views shown while a new annotation is being
 * created with a given tool and variant. For each property, getInspectorViews asks the inherited
 * annotationConfiguration whether that property is supported for the tool and variant. When it is,
 * it fetches the matching configuration object and hands it to an inherited builder of the same
 * name, which returns a view or null; null results are dropped. Each picker's listener writes the
 * chosen value into annotationPreferences for that tool and variant, and then onto the controller,
 * except the scale picker, which only sets the controller. hasInspectorViews answers whether any
 * supported, inspector-capable property exists without building views.
 */
package com.pspdfkit.internal.views.inspector

import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationAlphaConfiguration
import com.pspdfkit.annotations.configuration.AnnotationBorderStyleConfiguration
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFillColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationFontConfiguration
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOutlineColorConfiguration
import com.pspdfkit.annotations.configuration.AnnotationOverlayTextConfiguration
import com.pspdfkit.annotations.configuration.AnnotationPreviewConfiguration
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.AnnotationTextSizeConfiguration
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isMeasurementTool
import com.pspdfkit.internal.ui.inspector.InspectorViewDivider
import com.pspdfkit.internal.ui.inspector.InspectorViewSpacer
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.EraserPreviewInspectorView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.RedactionAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView
import com.pspdfkit.ui.inspector.views.TextInputInspectorView
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Overrides controller with the creation controller, so the base class and every listener here
 * read current values from it and write picked values back to it.
 */
internal class AnnotationCreationInspectorFactory(override val controller: AnnotationCreationController) : AnnotationInspectorFactoryBase(controller) {
    /**
     * Stops at the first property that passes both checks: the property must be one the inspector
     * can present, and it must be supported for this tool and variant. For SIGNATURE or NOTE it
     * returns false before any property is examined.
     */
    fun hasInspectorViews(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant): Boolean {
        if (!hasInspector(annotationTool)) return false
        return AnnotationProperty.values().any { property -> PresentationUtils.isSupportedByAnnotationInspector(property) &&
                annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, property) }
    }

    /**
     * Only the signature and note tools are excluded here; every other tool passes, and the
     * per-property support checks decide what appears.
     */
    private fun hasInspector(tool: AnnotationTool): Boolean {
        return tool != AnnotationTool.SIGNATURE && tool != AnnotationTool.NOTE
    }

    /**
     * The order of the additions below is the on-screen order: spacer, preview, scale, divider,
     * font, overlay text, repeat overlay text, color, outline, fill, thickness, text size, border
     * style, line ends, and alpha last. Later code relies on list positions, so reordering changes
     * behaviour.
     */
    fun getInspectorViews(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant
    ): List<PropertyInspectorView> {
        // Returns an empty list rather than null, so callers can iterate without a check.
        if (!hasInspector(annotationTool)) return emptyList()
        val inspectorViews: ArrayList<PropertyInspectorView> = ArrayList()
        // The spacer goes in before the preview, so for measurement tools it sits at index 0 and
        // the list already has one entry before any picker is added.
        if (annotationTool.isMeasurementTool) {
            // Add padding for measurement tools
            inspectorViews.add(InspectorViewSpacer(context))
        }

        // The configuration may be null; comparing with true treats a missing preview
        // configuration the same as a disabled preview.
        val previewConfiguration = annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationPreviewConfiguration::class.java)
        // Only the shape preview views use this converted type; the other preview views are built
        // from the controller alone.
        val annotationType = annotationTool.toAnnotationType()

        if (previewConfiguration?.isPreviewEnabled == true) {
            // Add preview picker. Its creation depends on the tool being used.
            when (annotationTool) {
                AnnotationTool.FREETEXT -> {
                    inspectorViews.add(FreeTextAnnotationPreviewInspectorView(context, controller))
                }
                AnnotationTool.INK -> {
                    inspectorViews.add(InkAnnotationPreviewInspectorView(context, controller))
                }
                // Magic ink reuses the ink preview view, so both tools show the same kind of
                // preview.
                AnnotationTool.MAGIC_INK -> {
                    inspectorViews.add(InkAnnotationPreviewInspectorView(context, controller))
                }
                AnnotationTool.LINE -> {
                    // The line, square, circle, polygon and polyline branches all build the same
                    // shape preview class, differing only in the annotationType passed in.
                    inspectorViews.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                }
                AnnotationTool.SQUARE -> {
                    inspectorViews.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                }
                AnnotationTool.CIRCLE -> {
                    inspectorViews.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                }
                AnnotationTool.POLYGON -> {
                    inspectorViews.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                }
                AnnotationTool.POLYLINE -> {
                    inspectorViews.add(ShapeAnnotationPreviewInspectorView(context, annotationType, controller))
                }
                AnnotationTool.REDACTION -> {
                    inspectorViews.add(RedactionAnnotationPreviewInspectorView(context, controller))
                }
                AnnotationTool.ERASER -> {
                    // The eraser preview needs the thickness configuration, which is fetched here
                    // separately from the thickness picker.
                    val thicknessConfiguration: AnnotationThicknessConfiguration? =
                        annotationConfiguration.get(annotationTool, annotationToolVariant,
                            AnnotationThicknessConfiguration::class.java)
                    // With no thickness configuration, the eraser gets no preview even when
                    // preview is enabled, and the when falls through with nothing added.
                    if (thicknessConfiguration != null) {
                        inspectorViews.add(EraserPreviewInspectorView(context, controller, thicknessConfiguration))
                    }
                }
                else -> {}
            }
        }

        // Local helper so each create call can be appended directly. A null picker means the
        // property is unsupported or the builder declined, and it is skipped.
        fun ArrayList<PropertyInspectorView>.addPicker(picker: PropertyInspectorView?) {
            if (picker != null) add(picker)
        }

        // The initial value comes from the currently selected measurement value configuration, not
        // from the controller. The listener turns a null selection into the default configuration,
        // so the controller always receives a non-null value. This picker does not write to
        // annotationPreferences.
        if (annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.SCALE)) {
            inspectorViews.addPicker(createScaleSelectionPicker(
                TheSelectedMeasurementValueConfiguration.getSelected(), { configuration ->
                    controller.setMeasurementValueConfiguration(configuration ?: MeasurementValueConfiguration.defaultConfiguration())
                },
            ))
        }

        // Placed after the scale picker, the divider separates the measurement scale section from
        // the style pickers that follow.
        if (annotationTool.isMeasurementTool) {
            // Add a divider for measurement tools
            inspectorViews.add(InspectorViewDivider(context))
        }

        // Starts from controller.font. A picked font is stored in preferences for this tool and
        // variant before the controller is updated.
        inspectorViews.addPicker(
            createFontPicker(annotationTool, annotationToolVariant, controller.font) { font ->
                annotationPreferences.setFont(annotationTool, annotationToolVariant, font)
                controller.font = font
            },
        )

        // Overlay text may be null initially; the picked value goes to both preferences and the
        // controller.
        inspectorViews.addPicker(
            createOverlayTextPicker(annotationTool, annotationToolVariant, controller.overlayText) { annotationPreviewView, value ->
                annotationPreferences.setOverlayText(annotationTool, annotationToolVariant, value)
                controller.overlayText = value
            },
        )

        // The toggle state is seeded from controller.repeatOverlayText and written back the same
        // way as the overlay text.
        inspectorViews.addPicker(
            createRepeatOverlayTextPicker(annotationTool, annotationToolVariant, controller.repeatOverlayText) { annotationPreviewView, value ->
                annotationPreferences.setRepeatOverlayText(annotationTool, annotationToolVariant, value)
                controller.repeatOverlayText = value
            },
        )

        // Records whether the compact color picker was added. The check after the line-end pickers
        // uses it to decide whether that picker can be swapped for the detailed one.
        var maybeCreateDetailedColorPicker = false
        // Add color picker.
        val colorPickerView = createForegroundColorPicker(annotationTool, annotationToolVariant, controller.color) { annotationPreviewView, color ->
            onForegroundColorPicked(annotationTool, annotationToolVariant, color)
        }
        // The color picker is added without addPicker because the flag must be set only when a
        // picker actually exists.
        if (colorPickerView != null) {
            inspectorViews.add(colorPickerView)
            maybeCreateDetailedColorPicker = true
        }

        // Outline color has its own preference and controller property, separate from the
        // foreground color.
        inspectorViews.addPicker(createOutlineColorPicker(annotationTool, annotationToolVariant, controller.outlineColor) { annotationPreviewView, value ->
            annotationPreferences.setOutlineColor(annotationTool, annotationToolVariant, value)
            controller.outlineColor = value
        })

        // This fill picker and the line-end fill picker below both write setFillColor and
        // controller.fillColor, so they share one value.
        inspectorViews.addPicker(createFillColorPicker(annotationTool, annotationToolVariant, controller.fillColor) { annotationPreviewView, value ->
            annotationPreferences.setFillColor(annotationTool, annotationToolVariant, value)
            controller.fillColor = value
        })

        // The slider value is converted to Float for both the preference and the controller; the
        // same conversion is used for text size below.
        inspectorViews.addPicker(createThicknessPicker(annotationTool, annotationToolVariant, controller.thickness) { annotationPreviewView, value ->
            annotationPreferences.setThickness(annotationTool, annotationToolVariant, value.toFloat())
            controller.thickness = value.toFloat()
        })

        inspectorViews.addPicker(createTextSizePicker(annotationTool, annotationToolVariant, controller.textSize) { annotationPreviewView, value ->
            annotationPreferences.setTextSize(annotationTool, annotationToolVariant, value.toFloat())
            controller.textSize = value.toFloat()
        })

        // The border style preset is stored as-is, with no conversion between the picker and the
        // controller.
        inspectorViews.addPicker(createBorderStylePicker(annotationTool, annotationToolVariant, controller.borderStylePreset) { annotationPreviewView, value ->
            annotationPreferences.setBorderStylePreset(annotationTool, annotationToolVariant, value)
            controller.borderStylePreset = value
        })

        // Line-end pickers are added only for these tools. createLineEndPicker still checks
        // LINE_ENDS support, so a tool listed here may get none.
        when (annotationTool) {
            // Start and end pickers are seeded from controller.lineEnds.first and .second. The
            // line-end fill color reuses the fill preference and controller.fillColor instead of
            // having a separate value.
            AnnotationTool.LINE, AnnotationTool.POLYLINE,
            AnnotationTool.MEASUREMENT_DISTANCE, AnnotationTool.MEASUREMENT_PERIMETER,
            -> {
                // Add picker for line end start type.
                inspectorViews.addPicker(createLineEndPicker(annotationTool, annotationToolVariant, controller.lineEnds.first, true, false))
                // Add picker for line end end type.
                inspectorViews.addPicker(createLineEndPicker(annotationTool, annotationToolVariant, controller.lineEnds.second, false, false))
                // Add picker for line end fill color.
                inspectorViews.addPicker(createLineEndFillColorPicker(annotationTool, annotationToolVariant, controller.fillColor) { annotationPreviewView, value ->
                    annotationPreferences.setFillColor(annotationTool, annotationToolVariant, value)
                    controller.fillColor = value
                })
            }
            // A callout gets one picker with isLineStart=false and flipValuePosition=true. It
            // therefore carries the line-end label but, through the listener's flip test, changes
            // lineEnds.first. Its initial value is also first.
            AnnotationTool.FREETEXT_CALLOUT -> {
                // Add picker for line end start type.
                inspectorViews.addPicker(createLineEndPicker(annotationTool, annotationToolVariant, controller.lineEnds.first, false, true))
            }
            else -> { /* Do nothing. */ }
        }

        // Create detailed color picker if it is the only option.
        if (maybeCreateDetailedColorPicker && inspectorViews.size == 1) {
            // We checked above that inspectorViews.size == 1, so we know it is not empty.
            createDetailedForegroundColorPicker(annotationTool, annotationToolVariant, controller.color) { annotationPreviewView, color ->
                onForegroundColorPicked(annotationTool, annotationToolVariant, color)
            }?.let { inspectorViews[0] = it }
        }

        // Add a picker for annotation alpha.
        inspectorViews.addPicker(createAlphaPicker(annotationTool, annotationToolVariant, controller.alpha) { annotationPreviewView, value ->
            val alpha = value / 100.0f
            // Dividing by 100 maps the slider value to a fraction, e.g. 50 becomes 0.5f. The same
            // fraction goes to preferences and the controller.
            annotationPreferences.setAlpha(annotationTool, annotationToolVariant, alpha)
            controller.alpha = alpha
        })

        // The detailed-color swap ran before alpha was added. A tool whose only views are color
        // and alpha therefore still gets the detailed picker at index 0, with the alpha slider
        // after it. Any spacer, preview or other picker makes the size exceed 1 and keeps the
        // compact picker.
        return inspectorViews
    }

    /**
     * Returns null when COLOR is unsupported. A missing configuration is passed on as null to the
     * inherited overload, which decides how to handle it.
     */
    private fun createForegroundColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            return null
        }

        val configuration: AnnotationColorConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java)

        // Text size support is used as the signal that this color applies to text. For such tools,
        // the inherited builder receives true for isTextColor.
        val isTextColor = annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE)
        return createForegroundColorPicker(configuration, color, isTextColor, listener)
    }

    /**
     * Shared by the compact and detailed color pickers, so both store the color in preferences and
     * on the controller the same way.
     */
    private fun onForegroundColorPicked(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, @ColorInt value: Int) {
        annotationPreferences.setColor(annotationTool, annotationToolVariant, value)
        controller.color = value
    }

    /**
     * Gated on FILL_COLOR and fed AnnotationFillColorConfiguration; returns null when unsupported.
     */
    private fun createFillColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, @ColorInt color: Int, listener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FILL_COLOR)) {
            return null
        }

        val configuration: AnnotationFillColorConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java)

        return createFillColorPicker(configuration, color, listener)
    }

    /**
     * Gated on OUTLINE_COLOR; the configuration object may be null and is forwarded unchanged.
     */
    private fun createOutlineColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OUTLINE_COLOR)) {
            return null
        }

        val configuration: AnnotationOutlineColorConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOutlineColorConfiguration::class.java)

        return createOutlineColorPicker(configuration, color, listener)
    }

    /**
     * Gated on THICKNESS; the current controller thickness becomes the slider's starting value.
     */
    private fun createThicknessPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, thickness: Float, listener: SliderPickerInspectorView.SliderPickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.THICKNESS)) {
            return null
        }

        val configuration: AnnotationThicknessConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationThicknessConfiguration::class.java)

        return createThicknessPicker(configuration, thickness, listener)
    }

    /**
     * Gated on TEXT_SIZE, the same property that marks the foreground color as a text color.
     */
    private fun createTextSizePicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, textSize: Float, listener: SliderPickerInspectorView.SliderPickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.TEXT_SIZE)) {
            return null
        }

        val configuration: AnnotationTextSizeConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationTextSizeConfiguration::class.java)

        return createTextSizePicker(configuration, textSize, listener)
    }

    /**
     * Gated on BORDER_STYLE; the controller's current preset is forwarded as the starting
     * selection.
     */
    private fun createBorderStylePicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        borderStyle: BorderStylePreset,
        listener: BorderStylePickerInspectorView.BorderStylePickerListener,
    ): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.BORDER_STYLE)) {
            return null
        }
        val configuration: AnnotationBorderStyleConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationBorderStyleConfiguration::class.java)
        return createBorderStylePicker(configuration, borderStyle, listener)
    }

    /**
     * Gated on LINE_ENDS_FILL_COLOR but reads AnnotationFillColorConfiguration, the same
     * configuration class the ordinary fill picker uses.
     */
    private fun createLineEndFillColorPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, @ColorInt color: Int, listener: ColorPickerInspectorView.ColorPickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS_FILL_COLOR)) {
            return null
        }

        val configuration: AnnotationFillColorConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFillColorConfiguration::class.java)

        return createLineEndFillColorPicker(configuration, color, listener)
    }

    /**
     * Same COLOR gate and configuration as the compact color picker. getInspectorViews calls it
     * only when the compact picker is the sole view.
     */
    private fun createDetailedForegroundColorPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        @ColorInt color: Int,
        listener: ColorPickerInspectorView.ColorPickerListener,
    ): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.COLOR)) {
            return null
        }

        val configuration: AnnotationColorConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationColorConfiguration::class.java)

        return createDetailedForegroundColorPicker(configuration, color, listener)
    }

    /**
     * isLineStart chooses the label and is forwarded to the inherited builder. Together with
     * flipValuePosition, it decides which element of the line-ends pair a pick replaces.
     */
    private fun createLineEndPicker(
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
        value: LineEndType,
        isLineStart: Boolean,
        flipValuePosition: Boolean,
    ): PropertyInspectorView? {
        // Returns null when LINE_ENDS is unsupported, even for tools that getInspectorViews routes
        // here.
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.LINE_ENDS)) {
            return null
        }

        val configuration: AnnotationLineEndsConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationLineEndsConfiguration::class.java)

        // The label follows isLineStart alone, so the callout picker, which passes false, shows
        // the line-end string resource.
        val label = LocalizationUtils.getString(context, if (isLineStart) R.string.pspdf__picker_line_start else R.string.pspdf__picker_line_end)

        // Trace: LINE start (true, false) and callout (false, true) satisfy the test and replace
        // first; LINE end (false, false) fails it and replaces second.
        return createLineEndPicker(configuration, value, label, isLineStart) { annotationPreviewView, lineEndType ->
            // With flipValuePosition set, a picker labelled as line end sets the line start instead
            // (used for free text callouts).
            if (isLineStart && !flipValuePosition || !isLineStart && flipValuePosition) {
                // Keeps the controller's current second element so only the start changes.
                // Preferences and the controller receive the same pair.
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, lineEndType, controller.lineEnds.second)
                controller.setLineEnds(lineEndType, controller.lineEnds.second)
            } else {
                // Mirror case: the current first element is kept and only the end is replaced.
                annotationPreferences.setLineEnds(annotationTool, annotationToolVariant, controller.lineEnds.first, lineEndType)
                controller.setLineEnds(controller.lineEnds.first, lineEndType)
            }
        }
    }

    /**
     * Gated on ANNOTATION_ALPHA; the controller's alpha is forwarded as the starting value, and
     * the listener in getInspectorViews divides picks by 100.
     */
    private fun createAlphaPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, alpha: Float, listener: SliderPickerInspectorView.SliderPickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.ANNOTATION_ALPHA)) {
            return null
        }

        val configuration: AnnotationAlphaConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationAlphaConfiguration::class.java)

        return createAlphaPicker(configuration, alpha, listener)
    }

    /**
     * Gated on FONT; the controller's current font is the initial selection.
     */
    private fun createFontPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, font: Font, listener: FontPickerInspectorView.FontPickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.FONT)) {
            return null
        }

        val configuration: AnnotationFontConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationFontConfiguration::class.java)

        return createFontPicker(configuration, font, listener)
    }

    /**
     * Gated on OVERLAY_TEXT; a null current text is forwarded unchanged.
     */
    private fun createOverlayTextPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, overlayText: String?, listener: TextInputInspectorView.TextInputListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.OVERLAY_TEXT)) {
            return null
        }

        val configuration: AnnotationOverlayTextConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java)

        return createOverlayTextPicker(configuration, overlayText, listener)
    }

    /**
     * Gated on REPEAT_OVERLAY_TEXT but reads AnnotationOverlayTextConfiguration, the same
     * configuration the overlay text picker uses.
     */
    private fun createRepeatOverlayTextPicker(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant, isEnabled: Boolean, listener: TogglePickerInspectorView.TogglePickerListener): PropertyInspectorView? {
        if (!annotationConfiguration.isAnnotationPropertySupported(annotationTool, annotationToolVariant, AnnotationProperty.REPEAT_OVERLAY_TEXT)) {
            return null
        }

        val configuration: AnnotationOverlayTextConfiguration? =
            annotationConfiguration.get(annotationTool, annotationToolVariant, AnnotationOverlayTextConfiguration::class.java)

        return createRepeatOverlayTextPicker(configuration, isEnabled, listener)
    }
}
