/*
 * Contract for the annotation creation mode of a fragment. It exposes the active tool and variant,
 * the annotation manager, configuration and preferences. It also has read-write style properties
 * for the annotations the tool creates. Its functions switch tool and variant together, set line
 * ends and the measurement configuration, and drive the annotation inspector. The inspector is
 * attached with bindAnnotationInspectorController and detached with
 * unbindAnnotationInspectorController.
 */
package com.pspdfkit.ui.special_mode.controller

import androidx.annotation.ColorInt
import androidx.core.util.Pair
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * Controls the annotation creation mode: the active tool and the properties of new annotations.
 */
interface AnnotationCreationController : FragmentSpecialModeController {
    val activeAnnotationTool: AnnotationTool?
    val activeAnnotationToolVariant: AnnotationToolVariant?
    val annotationManager: AnnotationManager
    val configuration: PdfConfiguration
    val annotationPreferences: AnnotationPreferencesManager

    @get:ColorInt var color: Int
    @get:ColorInt var fillColor: Int
    @get:ColorInt var outlineColor: Int
    var thickness: Float
    var textSize: Float
    var borderStylePreset: BorderStylePreset
    var alpha: Float
    var font: Font
    var overlayText: String
    var repeatOverlayText: Boolean
    /**
     * Read-only here; setLineEnds sets both ends in one call.
     */
    val lineEnds: Pair<LineEndType, LineEndType>
    /**
     * Read as non-null, though setMeasurementValueConfiguration accepts null.
     */
    val measurementValueConfiguration: MeasurementValueConfiguration

    /**
     * Tool and variant change together; this interface has no call taking the tool alone.
     */
    fun changeAnnotationCreationMode(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant)

    fun setLineEnds(lineEnd1: LineEndType, lineEnd2: LineEndType)

    fun setMeasurementValueConfiguration(configuration: MeasurementValueConfiguration?)

    fun shouldDisplayPicker(): Boolean

    fun toggleAnnotationInspector()

    fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController)

    fun unbindAnnotationInspectorController()

    fun showAnnotationEditor(annotation: Annotation)

    fun displayScalePicker()
}
