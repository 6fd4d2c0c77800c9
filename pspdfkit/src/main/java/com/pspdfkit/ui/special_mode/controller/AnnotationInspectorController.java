package com.pspdfkit.ui.special_mode.controller;

/**
 * This is an interface that allows typical annotation editor controllers to interface with annotation
 * inspector view and control its visibility.
 */
public interface AnnotationInspectorController {
    /** Shows the annotation inspector view. */
    void showAnnotationInspector(boolean showScalePickerInInspector);

    /** Hides the annotation inspector view. */
    void hideAnnotationInspector(boolean showAnnotationEditingToolbar);

    /** Toggles the annotation inspector visibility. */
    void toggleAnnotationInspector(boolean userTriggered);

    /** @return true If annotation inspector view is visible. */
    boolean isAnnotationInspectorVisible();

    /** @return If UI has the annotation inspector view. */
    boolean hasAnnotationInspector();

    /**
     * Display a scale picker inside of inspector view.
     *
     * @param animate If true the transition when opening the scale picker will be animated.
     */
    default void displayScalePicker(boolean animate) {}
}
