/*
 * Tracks the annotations selected for editing and turns selection changes into entered, changed
 * and exited events on the dispatcher, creating a fresh property edit recorder for each new
 * selection. Callers feed selections through selectAnnotationForEditing. Property recording,
 * z-index edits and deletions all report to the same edit-recorded listener, and deletions are
 * grouped into one compound edit. An inspector controller can be bound at any time, and a picker
 * query made before binding makes that later bind send a mode-changed event. Sound annotations are
 * handed to the audio mode manager only when exactly one is selected.
 */
package com.pspdfkit.internal.specialMode.handler

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.undo.annotations.AnnotationZIndexEdit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.document.SpecialModeManager
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * The fragment is cast to SpecialModeManager, so a fragment that does not implement it throws
 * ClassCastException at construction.
 */
internal class AnnotationEditingSpecialModeHandler(
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val audioModeManager: AudioModeManager,
    override val fragment: PdfFragment,
    private val documentView: DocumentView,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(
    fragment.requireContext(),
    fragment as SpecialModeManager,
    onEditRecordedListener,
),
    AnnotationEditingController {
    /**
     * This live list is returned as it is by getCurrentlySelectedAnnotations, so anyone holding it
     * sees the later clears and refills.
     */
    private val currentlySelectedAnnotations: MutableList<Annotation> = ArrayList()
    /**
     * Null while nothing is selected, which makes startRecording and stopRecording no-ops.
     */
    private var recorder: AnnotationPropertyEditRecorder? = null
    private var inspectorController: AnnotationInspectorController? = null
    /**
     * Read once at construction and then served by getConfiguration.
     */
    private val pdfConfiguration: PdfConfiguration = fragment.configuration

    /**
     * Set when a picker query finds no inspector bound, and cleared by the next bind after it has
     * sent mode-changed.
     */
    private var notifyBindAnnotationInspectorController = false

    fun selectAnnotationForEditing(annotations: List<Annotation>?) {
        val newAnnotations = annotations?.takeIf { it.isNotEmpty() }

        // Read before the list is cleared below, because it decides between a changed event and an
        // entered event when one selection replaces another.
        val wasEditingBeforeSelection = hasCurrentlySelectedAnnotations()
        if (currentlySelectedAnnotations.isEmpty() && newAnnotations.isNullOrEmpty()) {
            // No previous special mode — no selected annotation and no new selected annotation.
            return
        }

        // The lists are compared by size and containment, so order is ignored: with current [A, B]
        // and new [B, A] the method returns here with no event and keeps the same recorder.
        if (annotations != null &&
            annotations.size == currentlySelectedAnnotations.size &&
            currentlySelectedAnnotations.containsAll(annotations)
        ) {
            // The selection hasn't changed.
            return
        }

        currentlySelectedAnnotations.clear()
        if (newAnnotations == null) {
            // An empty annotation selection is interpreted as deselection.
            annotationEventDispatcher.notifyAnnotationEditingModeExited(this)
            recorder = null
        } else {
            // The recorder is bound to the new annotations, so it is rebuilt on every real
            // selection change.
            recorder = AnnotationPropertyEditRecorder.forAnnotations(newAnnotations, onEditRecordedListener)
            currentlySelectedAnnotations.addAll(newAnnotations)

            if (wasEditingBeforeSelection) {
                annotationEventDispatcher.notifyAnnotationEditingModeChanged(this)
            } else {
                annotationEventDispatcher.notifyAnnotationEditingModeEntered(this)
            }
        }
    }

    override fun getCurrentlySelectedAnnotations(): List<Annotation> {
        return currentlySelectedAnnotations
    }

    override fun getAnnotationManager(): AnnotationManager {
        // The dispatcher object itself is returned, so a dispatcher that does not implement
        // AnnotationManager throws ClassCastException here.
        return annotationEventDispatcher as AnnotationManager
    }

    override fun saveCurrentlySelectedAnnotations() {
        // Nothing is synchronized or notified while the fragment is detached from its activity.
        fragment.activity ?: return

        // Annotation changes require explicit synchronization to the native model.
        for (annotation in currentlySelectedAnnotations) {
            annotation.internal.synchronizeToNativeObjectIfAttached()
            fragment.notifyAnnotationHasChanged(annotation)
        }
    }

    override fun getConfiguration(): PdfConfiguration = pdfConfiguration

    override fun startRecording() {
        recorder?.startRecording()
    }

    override fun stopRecording() {
        recorder?.stopRecording()
    }

    /**
     * This goes straight to the listener rather than through the recorder, so it is recorded even
     * when nothing is selected.
     */
    override fun recordAnnotationZIndexEdit(annotation: Annotation, oldZIndex: Int, newZIndex: Int) {
        getOnEditRecordedListener().onEditRecorded(
            AnnotationZIndexEdit(annotation.pageIndex, annotation.objectNumber, oldZIndex, newZIndex),
        )
    }

    override fun deleteCurrentlySelectedAnnotations() {
        // The selection is cleared first, as the page editor does; the live list empties with it.
        val annotations = currentlySelectedAnnotations.toList()
        documentView.clearSelectedAnnotations()
        deleteAnnotations(annotations)
    }

    override fun isDeleteEnabled(annotations: List<Annotation>?): Boolean {
        // A null list gives false, while an empty list gives true, because all holds on no
        // elements.
        return annotations?.all { isDeleteEnabled(it) } ?: false
    }

    private fun isDeleteEnabled(annotation: Annotation): Boolean {
        // Annotations that carry instant comments, and locked annotations, are never deletable
        // here.
        return !annotation.internal.hasInstantComments() && !annotation.isLocked
    }

    fun deleteAnnotations(annotations: List<Annotation>) {
        // An empty list, a detached fragment or a missing document each skip everything, and no
        // edit is recorded.
        if (annotations.isNotEmpty() && fragment.activity != null) {
            val document = documentView.document
            if (document != null) {
                val annotationProvider = document.annotationProvider
                // All deletions are recorded as a single compound edit.
                annotationProvider.createCompoundEditForAction(onEditRecordedListener) {
                    // Annotations that cannot be deleted are dropped without notice. Each removed
                    // annotation sends its own analytics event, so deleting three gives three
                    // events.
                    annotations.filter { isDeleteEnabled(it) }.forEach { annotation: Annotation ->
                        annotationProvider.removeAnnotationFromPage(annotation)
                        Modules.getAnalytics().event("delete_annotation")
                            .addAnnotationData(annotation)
                            .send()
                    }
                }
            }
        }
    }

    override fun isCopyEnabled(annotations: List<Annotation>?): Boolean {
        // Both the configuration switch and the clipboard check must pass.
        return configuration.isCopyPasteEnabled &&
            Modules.getAnnotationClipboard().canAnnotationsBeCopied(annotations)
    }

    override fun toggleAnnotationInspector() {
        // Does nothing while no inspector is bound.
        if (inspectorController != null) {
            inspectorController?.toggleAnnotationInspector(true)
        }
    }

    override fun showAnnotationEditor(annotation: Annotation) {
        annotationEditorController.showAnnotationEditor(annotation, false)
    }

    override fun shouldDisplayPicker(): Boolean {
        // When no inspector is bound, this answers false and marks a pending bind, so the next
        // bindAnnotationInspectorController sends mode-changed.
        return if (inspectorController != null) inspectorController?.hasAnnotationInspector() == true else run {
            notifyBindAnnotationInspectorController = true
            false
        }
    }

    override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
        // Rebinding over an existing controller always re-sends the mode-changed event, even if no
        // query came first. The flag is reset after notifying, so only a pending bind notifies.
        if (inspectorController != null) {
            notifyBindAnnotationInspectorController = true
        }
        inspectorController = annotationInspectorController

        // Notifying annotation editing mode changed to indicate that the inspector controller has been bound.
        if (notifyBindAnnotationInspectorController) {
            notifyBindAnnotationInspectorController = false
            annotationEventDispatcher.notifyAnnotationEditingModeChanged(this)
        }
    }

    override fun unbindAnnotationInspectorController() {
        inspectorController = null
    }

    override fun enterAudioPlaybackMode() {
        // Acts only when exactly one sound annotation is selected: [sound, ink] plays that sound,
        // while [sound, sound] or a selection with no sound returns without action.
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().singleOrNull() ?: return
        audioModeManager.enterAudioPlaybackMode(soundAnnotation)
    }

    override fun enterAudioRecordingMode() {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().singleOrNull() ?: return
        audioModeManager.enterAudioRecordingMode(soundAnnotation)
    }

    override fun shouldDisplayPlayAudioButton(): Boolean {
        // Same single-sound rule; without exactly one sound annotation this reports false.
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().singleOrNull() ?: return false
        return audioModeManager.canPlay(soundAnnotation)
    }

    override fun shouldDisplayRecordAudioButton(): Boolean {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().singleOrNull() ?: return false
        return audioModeManager.canRecord(soundAnnotation)
    }

    override fun showEditedAnnotationPositionOnThePage(pageIndex: Int) {
        // Null when that page has no laid-out child view, in which case nothing happens.
        val selectedPageLayout = documentView.getChildWithPageIndex(pageIndex)
        selectedPageLayout
            ?.takeIf { it.pageEditor.hasSelection() }
            ?.let { pageLayout ->
                val selectedAnnotation = pageLayout.pageEditor.getSelectedAnnotations().first()
                if (pageLayout.annotationRenderingCoordinator.isAnnotationOverlayEnabled(selectedAnnotation)) {
                    // Overlaid annotations get their selected views returned to the page temporarily.
                    pageLayout.pageEditor.returnSelectedAnnotationViewsTemporarily()
                }
            }
    }
}
