package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;
import com.pspdfkit.ui.special_mode.manager.FormManager;

/**
 * Allows to check if user code decides to handle/interfere the form element selection/creation/editing events
 * occurring in the {@link com.pspdfkit.ui.PdfFragment}.
 *
 */
public interface FormEventDispatcher extends FormManager {

    /**
     * Unlike annotation selection, this carries no fromUserInteraction flag.
     */
    @UiThread
    void notifyFormElementSelected(@NonNull FormElement formElement);

    @UiThread
    void notifyFormElementDeselected(@NonNull FormElement formElement, boolean fromUserInteraction);

    /**
     * Reports a change to the form element's value or state.
     */
    @UiThread
    void notifyFormElementUpdated(@NonNull FormElement formElement);

    /**
     * The returned boolean reports whether the click was handled by a listener.
     */
    @UiThread
    boolean notifyFormElementClicked(@NonNull FormElement formElement);

    /**
     * Editing mode callbacks receive the controller for the form element being edited.
     */
    @UiThread
    void notifyFormElementEditingModeEntered(@NonNull FormEditingController formEditingController);

    @UiThread
    void notifyFormElementEditingModeExited(@NonNull FormEditingController formEditingController);

    @UiThread
    void notifyFormElementEditingModeChanged(@NonNull FormEditingController formEditingController);

    /**
     * The error message is passed to listeners alongside the element that failed validation.
     */
    @UiThread
    void notifyFormElementValidationFailed(@NonNull FormElement element, @NonNull String errorMessage);

    /**
     * Validation success is only reported for text form elements.
     */
    @UiThread
    void notifyFormElementValidationSuccess(@NonNull TextFormElement element);

    @UiThread
    void notifyFormElementViewUpdated(@NonNull TextFormElement element);

    /**
     * Allows implementations to reject the request to determine if the user can tap on a form element.
     *
     * @return {@code true} if the form element is clickable, otherwise {@code false}.
     */
    @UiThread
    boolean notifyIsFormElementClickable(@NonNull FormElement formElement);

    /**
     * Allows implementations to reject a selection request due to various reasons.
     *
     * @return {@code true} if selection should proceed, {@code false} if attempt to select should be aborted.
     */
    @UiThread
    boolean notifyPrepareFormElementSelection(@NonNull FormElement formElementToSelect);

}
