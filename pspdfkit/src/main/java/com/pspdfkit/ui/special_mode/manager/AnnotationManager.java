package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

import java.util.List;

/**
 * Interface that should be implemented by all special mode managers that handle annotations.
 *
 * @see OnAnnotationSelectedListener
 * @see OnAnnotationDeselectedListener
 * @see OnAnnotationCreationModeChangeListener
 * @see OnAnnotationCreationModeSettingsChangeListener
 * @see OnAnnotationEditingModeChangeListener
 */
public interface AnnotationManager {

    /**
     * Adds a new listener which should be triggered when annotation is selected by user.
     */
    void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener onAnnotationSelectedListener);

    /**
     * Removes the specified listener.
     */
    void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener onAnnotationSelectedListener);

    /**
     * Adds a new listener which should be triggered when annotation is deselected by user.
     */
    void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener onAnnotationDeselectedListener);

    /**
     * Removes the specified listener.
     */
    void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener onAnnotationDeselectedListener);

    /**
     * Adds a new listener which should be triggered when the annotations change.
     */
    void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener onAnnotationUpdatedListener);

    /**
     * Removes the specified listener.
     */
    void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener onAnnotationUpdatedListener);

    /**
     * Adds a new listener, which should be triggered when this special mode manager enters, exits
     * or changes annotation creation mode.
     */
    void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener onAnnotationCreationModeChangeListener);

    /**
     * Removes the specified listener.
     */
    void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener onAnnotationCreationModeChangeListener);

    /**
     * Adds a new listener which should be triggered when annotation creation settings change.
     */
    void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener onAnnotationCreationModeSettingsChangeListener);

    /**
     * Removes the specified listener.
     */
    void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener onAnnotationCreationModeSettingsChangeListener);

    /**
     * Adds a new listener, which should be triggered when this special mode manager enters, exits
     * or changes annotation editing mode.
     */
    void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener onAnnotationEditingModeChangeListener);

    /**
     * Removes the specified listener.
     */
    void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener onAnnotationEditingModeChangeListener);

    /**
     * A listener which holds methods that are called when some annotation is activated on the
     * document.
     *
     * @see #addOnAnnotationSelectedListener(OnAnnotationSelectedListener)
     * @see #removeOnAnnotationSelectedListener(OnAnnotationSelectedListener)
     */
    interface OnAnnotationSelectedListener {

        /**
         * Triggered before an annotation is selected.
         *
         * @param selectionController The selection controller which can be used for additional
         *                            selection calls.
         * @param annotation          The specific annotation that is about to be selected.
         * @param longPress           Whether the selection was caused by a long press.
         * @return true if the selection was handled by the listener, false otherwise.
         */
        boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController selectionController, @NonNull Annotation annotation, boolean longPress);

        /**
         * Triggered when single annotation is selected.
         */
        void onAnnotationSelected(@NonNull Annotation annotation, boolean longPress);

        /**
         * Triggered when the annotation selection is finished. Does nothing by default.
         *
         * @param annotations        annotations that have been selected.
         * @param annotationsCreated whether the selected annotations were created.
         */
        default void onAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean annotationsCreated) {
        }
    }

    /**
     * A listener which holds methods that are called when the annotation is deselected in the
     * document.
     *
     * @see #addOnAnnotationDeselectedListener(OnAnnotationDeselectedListener)
     * @see #removeOnAnnotationDeselectedListener(OnAnnotationDeselectedListener)
     */
    interface OnAnnotationDeselectedListener {

        /**
         * Triggered when single annotation is deselected.
         */
        void onAnnotationDeselected(@NonNull Annotation annotation, boolean longPress);
    }

    /**
     * A listener which holds methods that handle events related to any of the configured annotation
     * creation mode changes set.
     *
     * @see #addOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener)
     * @see #removeOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener)
     */
    interface OnAnnotationCreationModeChangeListener {

        /**
         * Triggered when annotation creation mode is entered.
         *
         * @param annotationCreationController The creation controller that is entered.
         */
        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController);

        /**
         * Triggered when annotation creation mode changes.
         *
         * @param annotationCreationController The creation controller that is changed.
         */
        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController);

        /**
         * Triggered when annotation creation mode is exited.
         *
         * @param annotationCreationController The creation controller that is exited.
         */
        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController);
    }

    /**
     * A listener which holds methods that handle events related to any of the configured annotation
     * creation setting changes.
     *
     * @see #addOnAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener)
     * @see #removeOnAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener)
     */
    interface OnAnnotationCreationModeSettingsChangeListener {

        /**
         * Triggered when the annotation creation settings change.
         */
        void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController annotationCreationController);
    }

    /**
     * A listener which holds methods that handle events related to events from Annotation editing
     * mode in special modes.
     *
     * @see #addOnAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener)
     * @see #removeOnAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener)
     */
    interface OnAnnotationEditingModeChangeListener {

        /**
         * Triggered when special mode enters annotation editing mode.
         *
         * @param annotationEditingController An instance of {@link AnnotationEditingController}
         *                                    for the editing mode.
         */
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController);

        /**
         * Triggered when annotation editing mode changes.
         *
         * @param annotationEditingController An instance of {@link AnnotationEditingController}
         *                                    for the editing mode.
         */
        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController);

        /**
         * Triggered when special mode exits annotation editing mode.
         *
         * @param annotationEditingController An instance of {@link AnnotationEditingController}
         *                                    for the editing mode.
         */
        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController);
    }
}
