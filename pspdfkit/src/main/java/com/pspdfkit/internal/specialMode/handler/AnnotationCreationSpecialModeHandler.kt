/*
 * Tracks which page mode handlers are currently in annotation creation mode and holds the creation
 * settings that the controller interface exposes. Page handlers call onEnterAnnotationCreationMode
 * when they start. The call either adds them to the already active mode, or replaces the active
 * list and loads that tool's stored preferences into Settings, then fires an entered or changed
 * event through the AnnotationEventDispatcher. Every settings setter notifies listeners only when
 * the stored value really changes and no preference load is running. Exit and recycle remove
 * handlers and clear the active tool once the list is empty; recycle defers that step through the
 * Handler so that handlers recreated for a new page can register first. Inspector binding, picker
 * queries and scale picking go through an optional AnnotationInspectorController.
 */
package com.pspdfkit.internal.specialMode.handler

import android.content.Context
import android.os.Handler
import androidx.annotation.ColorInt
import androidx.core.util.Pair
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.BorderStyle
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.measurements.TheSelectedMeasurementValueConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.SpecialModeManager
import com.pspdfkit.internal.views.magnifier.MagnifierManager
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * This handler is special in that it's an aggregate of different handlers that all enter the
 * annotation creation mode.
 */
internal class AnnotationCreationSpecialModeHandler(
    val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    /** The manager for playing and recording audio. */
    val audioModeManager: AudioModeManager,
    override val fragment: PdfFragment,
    override val annotationPreferences: AnnotationPreferencesManager,
    private val pspdfKitPreferences: PSPDFKitPreferences,
    freeTextAnnotationFont: Font,
    private val handler: Handler,
    onEditRecordedListener: OnEditRecordedListener,
    val magnifierManager: MagnifierManager)
  : SpecialModeHandler(fragment.requireContext(), (fragment as SpecialModeManager), onEditRecordedListener), AnnotationCreationController {

  // Page mode handlers that are currently in annotation creation mode.
  val activePageModeHandlers: MutableList<AnnotationPageModeHandler> = ArrayList(5)
  /**
   * Seeded only with the free text font; every other field keeps the Settings defaults until a
   * licensed enter loads the tool's preferences.
   */
  private val settings: Settings = Settings(freeTextAnnotationFont)

  /**
   * Set together with the variant and activePageModeHandlerType, either when the first handler
   * registers or when a handler for a different mode replaces the list, and reset to null when the
   * list empties.
   */
  override var activeAnnotationTool: AnnotationTool? = null
    private set

  override var activeAnnotationToolVariant: AnnotationToolVariant? = null
    private set

  /**
   * One of the three values hasActiveHandler compares; null means no creation mode is active.
   */
  private var activePageModeHandlerType: PageModeHandlerType? = null
  /**
   * Returns the dispatcher itself, so listeners added through this manager receive the notify
   * calls made in this class.
   */
  override val annotationManager: AnnotationManager
    get() = annotationEventDispatcher

  /**
   * Read once at construction; later changes to the fragment's configuration are not seen here.
   */
  override val configuration: PdfConfiguration = fragment.configuration

  /**
   * Suppresses settings-changed notifications while [onEnterAnnotationCreationMode] applies the
   * stored preferences.
   */
  private var handlerBeingInitialized = false

  /**
   * Null until bound; toggleAnnotationInspector and displayScalePicker do nothing while it is
   * null.
   */
  private var inspectorController: AnnotationInspectorController? = null

  /**
   * Pending flag set when shouldDisplayPicker finds no inspector, or when a bind replaces an
   * existing one; the next bind consumes it and emits a mode-changed event so the UI can ask
   * again.
   */
  private var notifyBindAnnotationInspectorController = false

  var context: Context
    get() = super.context
    set(value) {
      super.context = value
    }

  /**
   * Delegates to the special mode manager; the page handlers it activates then report back through
   * onEnterAnnotationCreationMode.
   */
  override fun changeAnnotationCreationMode(annotationTool: AnnotationTool, annotationToolVariant: AnnotationToolVariant) {
    specialModeManager.enterAnnotationCreationMode(annotationTool, annotationToolVariant)
  }

  /**
   * Each setter below follows the same pattern: compare, store, then notify unless preferences are
   * being loaded. Setting color to 5 twice sends at most one notification.
   */
  override var color: Int
    @ColorInt get() = settings.color
    set(@ColorInt value) {
      if (settings.color != value) {
        settings.color = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var fillColor: Int
    @ColorInt get() = settings.fillColor
    set(@ColorInt value) {
      if (settings.fillColor != value) {
        settings.fillColor = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var outlineColor: Int
    @ColorInt get() = settings.outlineColor
    set(@ColorInt value) {
      if (settings.outlineColor != value) {
        settings.outlineColor = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var thickness: Float
    get() = settings.thickness
    set(value) {
      if (settings.thickness != value) {
        settings.thickness = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var textSize: Float
    get() = settings.textSize
    set(value) {
      if (settings.textSize != value) {
        settings.textSize = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var borderStylePreset: BorderStylePreset
    get() = settings.borderPreset
    set(borderPreset) {
      // Compares references, so a distinct but equal preset instance still counts as a change and
      // notifies.
      if (settings.borderPreset !== borderPreset) {
        settings.borderPreset = borderPreset
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  /**
   * A change in either end replaces the whole pair and sends one notification.
   */
  override fun setLineEnds(lineEnd1: LineEndType, lineEnd2: LineEndType) {
    if (settings.lineEnds.first != lineEnd1 || settings.lineEnds.second != lineEnd2) {
      settings.lineEnds = Pair(lineEnd1, lineEnd2)
      if (!handlerBeingInitialized) {
        annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
      }
    }
  }

  override val lineEnds: Pair<LineEndType, LineEndType>
    get() = settings.lineEnds

  override var alpha: Float
    get() = settings.alpha
    set(value) {
      if (settings.alpha != value) {
        settings.alpha = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var font: Font
    get() = settings.font
    set(font) {
      // Reference comparison, as with the border preset.
      if (settings.font !== font) {
        settings.font = font
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var overlayText: String
    get() = settings.overlayText
    set(overlayText) {
      if (settings.overlayText != overlayText) {
        settings.overlayText = overlayText
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override var repeatOverlayText: Boolean
    get() = settings.repeatOverlayText
    set(value) {
      if (settings.repeatOverlayText != value) {
        settings.repeatOverlayText = value
        if (!handlerBeingInitialized) {
          annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
        }
      }
    }

  override fun setMeasurementValueConfiguration(configuration: MeasurementValueConfiguration?) {
    // The selection lives in the shared TheSelectedMeasurementValueConfiguration object rather
    // than in Settings; setSelected reports whether it changed.
    val changed = TheSelectedMeasurementValueConfiguration.setSelected(configuration)
    if (changed && !handlerBeingInitialized) {
      annotationEventDispatcher.notifyAnnotationCreationModeSettingsChanged(this)
    }
  }

  /**
   * Falls back to the default configuration while nothing is selected.
   */
  override val measurementValueConfiguration: MeasurementValueConfiguration
    get() = TheSelectedMeasurementValueConfiguration.getSelected()
        ?: MeasurementValueConfiguration.defaultConfiguration()

  /**
   * No tool and the calibration tool never show a picker. Otherwise the bound inspector decides;
   * without one, a pending notification is recorded and false is returned, so the later bind fires
   * mode-changed and the caller can ask again.
   */
  override fun shouldDisplayPicker(): Boolean {
    return when (activeAnnotationTool) {
      AnnotationTool.MEASUREMENT_SCALE_CALIBRATION, null -> false
      else -> inspectorController?.hasAnnotationInspector() ?: run { notifyBindAnnotationInspectorController = true; false }
    }
  }

  override fun toggleAnnotationInspector() {
    inspectorController?.toggleAnnotationInspector(true)
  }

  override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
    // Replacing an already bound controller also forces a mode-changed event, even if nothing was
    // pending.
    if (inspectorController != null) {
      notifyBindAnnotationInspectorController = true
    }
    inspectorController = annotationInspectorController
    // The flag is reset after notifying, so only a pending bind sends a mode-changed event.
    if (notifyBindAnnotationInspectorController) {
      notifyBindAnnotationInspectorController = false
      annotationEventDispatcher.notifyAnnotationCreationModeChanged(this)
    }
  }

  override fun unbindAnnotationInspectorController() {
    // Leaves any pending notification flag set for the next bind.
    inspectorController = null
  }

  override fun showAnnotationEditor(annotation: Annotation) {
    annotationEditorController.showAnnotationEditor(annotation, false)
  }

  override fun displayScalePicker() {
    inspectorController?.displayScalePicker(true)
  }

  @JvmOverloads
  fun onEnterAnnotationCreationMode(modeHandler: AnnotationPageModeHandler, features: Features = Modules.getFeatures()) {
    // Chooses the event sent at the end: changed when another mode was replaced, entered on a
    // first entry.
    var modeChanging = false

    // First handler: it defines the active type, tool and variant.
    if (activePageModeHandlers.isEmpty()) {
      activePageModeHandlerType = modeHandler.pageModeHandlerType
      activeAnnotationTool = modeHandler.annotationTool
      activeAnnotationToolVariant = modeHandler.annotationToolVariant
      activePageModeHandlers.add(modeHandler)
    } else if (hasActiveHandler(modeHandler)) {
      // A handler for a mode that is already active only joins the list, with no preference load
      // and no event. For example, two handlers entering the same tool and variant produce a
      // single entered event.
      activePageModeHandlers.add(modeHandler)
      // The same mode is already active, nothing else to update.
      return
    } else {
      // Another handler is active, disable it and enable the current one.
      activePageModeHandlers.clear()
      // The previous handlers are only dropped from the list; no exit event is sent for them, and
      // a changed event follows instead.
      activePageModeHandlerType = modeHandler.pageModeHandlerType
      activeAnnotationTool = modeHandler.annotationTool
      activeAnnotationToolVariant = modeHandler.annotationToolVariant
      activePageModeHandlers.add(modeHandler)
      modeChanging = true
    }

    // Without the annotation editing license feature the handler stays registered, but no
    // settings are applied and no events are sent.
    if (!features.hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
      // Returning here skips the preference load and every event, while the tool and handler list
      // above stay updated.
      return
    }
    // Raised before the assignments below, so each setter stores its value without notifying; the
    // single entered or changed event at the end covers all of them.
    handlerBeingInitialized = true

    // Store this as the last annotation tool selected by the user.
    val annotationTool = modeHandler.annotationTool
    val annotationToolVariant = modeHandler.annotationToolVariant
    // Persists the tool and variant before their settings are loaded.
    pspdfKitPreferences.setLastAnnotationTool(annotationTool, annotationToolVariant)

    // Update settings:
    color = annotationPreferences.getColor(annotationTool, annotationToolVariant)
    fillColor = annotationPreferences.getFillColor(annotationTool, annotationToolVariant)
    outlineColor = annotationPreferences.getOutlineColor(annotationTool, annotationToolVariant)
    thickness = annotationPreferences.getThickness(annotationTool, annotationToolVariant)
    textSize = annotationPreferences.getTextSize(annotationTool, annotationToolVariant)
    borderStylePreset = annotationPreferences.getBorderStylePreset(annotationTool, annotationToolVariant)
    val lineEnds = annotationPreferences.getLineEnds(annotationTool, annotationToolVariant)
    setLineEnds(lineEnds.first, lineEnds.second)
    alpha = annotationPreferences.getAlpha(annotationTool, annotationToolVariant)
    // Keeps the current font when no stored font is returned; overlay text falls back to an empty
    // string on the next line.
    font = annotationPreferences.getFont(annotationTool, annotationToolVariant) ?: font
    overlayText = annotationPreferences.getOverlayText(annotationTool, annotationToolVariant) ?: ""
    repeatOverlayText = annotationPreferences.getRepeatOverlayText(annotationTool, annotationToolVariant)

    if (modeChanging) {
      annotationEventDispatcher.notifyAnnotationCreationModeChanged(this)
    } else {
      annotationEventDispatcher.notifyAnnotationCreationModeEntered(this)
    }

    // Cleared only after the event, so listeners that read properties during the event do not
    // trigger more notifications.
    handlerBeingInitialized = false
  }

  private fun hasActiveHandler(modeHandler: AnnotationPageModeHandler): Boolean {
    // All three must match. The same tool with a different variant counts as a different mode and
    // takes the replacement path.
    return modeHandler.pageModeHandlerType === activePageModeHandlerType &&
        modeHandler.annotationTool === activeAnnotationTool &&
        modeHandler.annotationToolVariant == activeAnnotationToolVariant
  }

  fun onExitAnnotationCreationMode(modeHandler: AnnotationPageModeHandler) {
    // When the list is empty afterwards, including when the handler was never in it, the active
    // mode is cleared and exit is notified again.
    activePageModeHandlers.remove(modeHandler)
    if (activePageModeHandlers.isEmpty()) {
      activePageModeHandlerType = null
      activeAnnotationTool = null
      activeAnnotationToolVariant = null

      // Only notify the exit if this is the last handler for this mode.
      annotationEventDispatcher.notifyAnnotationCreationModeExited(this)
    }
  }

  fun onRecycleAnnotationCreationMode(modeHandler: AnnotationPageModeHandler) {
    // The list is checked again inside the post, so any handler added before the post runs keeps
    // the mode active.
    activePageModeHandlers.remove(modeHandler)
    if (activePageModeHandlers.isEmpty()) {
      // Since page mode handlers are recycled, on a page change they will be removed and recreated.
      // While the old handlers are removed, the new will be created before our post gets executed.
      // In that case the post should not set activeAnnotationTool to null.
      handler.post {
        if (activePageModeHandlers.isEmpty()) {
          activePageModeHandlerType = null
          activeAnnotationTool = null
          activeAnnotationToolVariant = null

          // Only notify the exit if this is the last handler for this mode.
          annotationEventDispatcher.notifyAnnotationCreationModeExited(this@AnnotationCreationSpecialModeHandler)
        }
      }
    }
  }

  /**
   * Applies the creator name and the active tool variant to a newly created annotation.
   */
  fun applyAnnotationDefaults(newAnnotation: Annotation) {
    // The variant is null when no creation mode is active.
    PresentationUtils.applyAnnotationCreator(annotationPreferences, newAnnotation)
    newAnnotation.getInternal().setVariant(activeAnnotationToolVariant)
  }

  /** Holds the current annotation creation settings. */
  private class Settings {
    /**
     * Backed by _font, which has no default of its own and is set only by the constructor and this
     * setter.
     */
    var font: Font
      get() = _font
      set(value) {
        _font = value
      }

    /**
     * Colors stay 0 until a licensed enter loads them from the tool's preferences.
     */
    @ColorInt
    var color = 0
    @ColorInt
    var fillColor = 0
    @ColorInt
    var outlineColor = 0
    /** Line thickness. */
    var thickness = 40f
    /** Text size. */
    var textSize = 18f
    /** Border style and preset. */
    var borderPreset = BorderStylePreset(BorderStyle.SOLID)
    /** Start and end line segment types. */
    var lineEnds = Pair(LineEndType.NONE, LineEndType.NONE)
    /**
     * Fully opaque until preferences override it.
     */
    var alpha = 1f
    /** Watermark text. */
    var overlayText: String = ""
    /** Flag indicating if the watermark should be repeated or not. */
    var repeatOverlayText = false

    /** Current font for [AnnotationTool.FREETEXT]. */
    private var _font: Font

    /**
     * The font is taken from the outer class's freeTextAnnotationFont argument.
     */
    constructor(font: Font) {
      _font = font
    }
  }
}
