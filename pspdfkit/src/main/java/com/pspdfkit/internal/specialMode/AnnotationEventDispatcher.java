package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;

/**
 * Allows to check if user code decides to handle/interfere the annotation selection/creation/editing events occurring in
 * the {@link com.pspdfkit.ui.PdfFragment}.
 *
 */
public interface AnnotationEventDispatcher extends AnnotationManager {

    /**
     * Called on the UI thread once a single annotation has become selected; fromUserInteraction
     * separates touch-driven selection from selection made in code.
     */
    @UiThread
    void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUserInteraction);

    /**
     * Reports the whole selection once it is complete, so listeners get the final list rather than
     * one call per annotation.
     */
    @UiThread
    void notifyAnnotationSelectionFinished(@NonNull List<Annotation> selectedAnnotations, boolean fromUserInteraction);

    /**
     * Counterpart of notifyAnnotationSelected for one annotation leaving the selection.
     */
    @UiThread
    void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUserInteraction);

    /**
     * Creation mode callbacks receive the active controller so listeners can query or drive the
     * current tool.
     */
    @UiThread
    void notifyAnnotationCreationModeEntered(@NonNull AnnotationCreationController annotationCreationController);

    @UiThread
    void notifyAnnotationCreationModeChanged(@NonNull AnnotationCreationController annotationCreationController);

    @UiThread
    void notifyAnnotationCreationModeExited(@NonNull AnnotationCreationController annotationCreationController);

    /**
     * Fired when the creation tool's settings change while the mode stays active, which is
     * distinct from a mode change.
     */
    @UiThread
    void notifyAnnotationCreationModeSettingsChanged(@NonNull AnnotationCreationController annotationCreationController);

    /**
     * Editing mode callbacks mirror the creation ones but carry the editing controller.
     */
    @UiThread
    void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController annotationEditingController);

    @UiThread
    void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController annotationEditingController);

    @UiThread
    void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController annotationEditingController);

    /**
     * Allows implementations to reject a selection request due to various reasons.
     *
     * @return {@code true} if selection should proceed, {@code false} if attempt to select should be aborted.
     */
    @UiThread
    boolean notifyPrepareAnnotationSelection(@NonNull AnnotationSelectionController annotationSelectionController, @NonNull Annotation annotationToSelect, boolean fromUserInteraction);
}
