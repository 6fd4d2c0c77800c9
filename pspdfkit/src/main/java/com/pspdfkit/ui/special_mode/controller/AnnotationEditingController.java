package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;

/**
 * This class provides basic interface functions for interactions between an annotation controller class
 * and its parent activity/fragment.
 * This interface should be implemented by any class that wants to act as a contextual toolbar for
 * specific annotations.
 */
public interface AnnotationEditingController extends FragmentSpecialModeController {
    /**
     * @return Annotations currently selected in the document view. Cannot be null, but can be empty.
     */
    @NonNull
    List<Annotation> getCurrentlySelectedAnnotations();

    /**
     * @return true if there is at least one annotation currently selected in the document.
     */
    default boolean hasCurrentlySelectedAnnotations() {
        // Depends on the list never being null; an empty list means nothing is selected.
        return !getCurrentlySelectedAnnotations().isEmpty();
    }

    /**
     * Use {@link #getCurrentlySelectedAnnotations()} instead
     * <p>
     * @return The annotation currently selected in the document view or null if none is selected.
     */
    @Deprecated
    @Nullable
    default Annotation getCurrentlySelectedAnnotation() {
        // Relies on the non-null contract of the list; an implementation returning null would
        // throw here instead of yielding null.
        List<Annotation> annotations = getCurrentlySelectedAnnotations();
        if (!annotations.isEmpty()) {
            // With several annotations selected, only the first in list order is returned and the
            // rest are ignored.
            return annotations.get(0);
        }
        return null;
    }

    /**
     * This function will look for exactly one currently selected annotation.
     * It will return the annotation if exactly one is selected and null otherwise.
     * <p>
     * @return The annotation currently selected in the document view or null
     *         if no annotation is selected or more than one annotation is selected.
     */
    @Nullable
    default Annotation getCurrentSingleSelectedAnnotation() {
        List<Annotation> annotations = getCurrentlySelectedAnnotations();
        // Returns null for zero or for two or more selected annotations, so a caller cannot tell
        // an empty selection from a multiple one by this result alone.
        return annotations.size() != 1 ? null : annotations.get(0);
    }

    /**
     * @return The annotation manager which can be used to manipulate annotations for which
     *         this controller is used.
     */
    @NonNull
    AnnotationManager getAnnotationManager();

    /**
     * Save and persist changes made to the currently selected annotations within this controller.
     */
    void saveCurrentlySelectedAnnotations();

    /**
     * Use {@link #saveCurrentlySelectedAnnotations()} instead
     * <p>
     * Save and persist changes made to the currently selected annotation within this controller.
     */
    @Deprecated
    default void saveCurrentlySelectedAnnotation() {
        // Forwards to the plural form, so with several annotations selected all of them are saved,
        // not just one.
        saveCurrentlySelectedAnnotations();
    }

    /**
     * Deletes the currently selected annotations from their documents.
     */
    void deleteCurrentlySelectedAnnotations();

    /**
     * Use {@link #deleteCurrentlySelectedAnnotations()} instead
     * <p>
     * Deletes a currently selected annotation from its document.
     */
    @Deprecated
    default void deleteCurrentlySelectedAnnotation() {
        // Forwards to the plural form, so every selected annotation is deleted even though the
        // name suggests a single one.
        deleteCurrentlySelectedAnnotations();
    }

    /**
     * @return true if a picker should be shown so the user can choose a resource related to the annotation.
     */
    boolean shouldDisplayPicker();

    /**
     * Toggles the annotation inspector.
     */
    void toggleAnnotationInspector();

    /**
     * Binds an instance of {@link AnnotationInspectorController} to this {@link AnnotationEditingController}.
     *
     * @param annotationInspectorController A controller responsible for the UI behaviour of the annotation inspector.
     */
    void bindAnnotationInspectorController(@NonNull AnnotationInspectorController annotationInspectorController);

    /**
     * Removes any bindings with {@link AnnotationInspectorController} previously set with {@link #bindAnnotationInspectorController(AnnotationInspectorController)}.
     */
    void unbindAnnotationInspectorController();

    /** @return The current active {@link PdfConfiguration}. */
    @NonNull
    PdfConfiguration getConfiguration();

    /** Used by child controllers to edit the annotation z-index and support undo/redo. */
    void startRecording();

    /** Used by child controllers to edit the annotation z-index and support undo/redo. */
    void stopRecording();

    /** Used by child controller to edit the annotation z-index and support undo/redo. */
    void recordAnnotationZIndexEdit(@NonNull Annotation annotation, int oldIndex, int newIndex);

    /** Show the annotation editor for given annotation. */
    void showAnnotationEditor(@NonNull Annotation annotation);

    /** Enters the audio playback mode. */
    void enterAudioPlaybackMode();

    /** Enters the audio recording mode. */
    void enterAudioRecordingMode();

    /** Called to check if the toolbar should display the play audio button. */
    boolean shouldDisplayPlayAudioButton();

    /** Called to check if the toolbar should display the record audio button. */
    boolean shouldDisplayRecordAudioButton();

    /** Displays to the user an edited annotation position on a page. */
    void showEditedAnnotationPositionOnThePage(int pageIndex);

    /**
     * @return true if it is possible to currently delete selected annotation(s)
     */
    default boolean isDeleteEnabled() {
        // Forwards the live selection, so an empty selection reaches the list overload as an empty
        // list rather than null.
        return isDeleteEnabled(getCurrentlySelectedAnnotations());
    }

    /**
     * @return true if it is possible to delete selected annotations
     */
    boolean isDeleteEnabled(@Nullable List<Annotation> annotations);

    /**
     * @return true if it is possible to currently copy selected annotation(s)
     */
    default boolean isCopyEnabled() {
        // The copy check runs against whatever is selected at call time; no copy of the list is
        // taken here.
        return isCopyEnabled(getCurrentlySelectedAnnotations());
    }

    /**
     * @return true if it is possible to copy selected annotations
     */
    boolean isCopyEnabled(@Nullable List<Annotation> annotations);

    /**
     * @return true if it is possible to currently cut selected annotation(s)
     */
    default boolean isCutEnabled() {
        // Goes through the list overload, so an implementation that overrides only that overload
        // still changes this result.
        return isCutEnabled(getCurrentlySelectedAnnotations());
    }

    /**
     * @return true if it is possible to cut selected annotations
     */
    default boolean isCutEnabled(@Nullable List<Annotation> annotations) {
        // Cut is allowed only when the same list passes both the copy and the delete check, so
        // narrowing either check also narrows cut.
        return isCopyEnabled(annotations) && isDeleteEnabled(annotations);
    }
}
