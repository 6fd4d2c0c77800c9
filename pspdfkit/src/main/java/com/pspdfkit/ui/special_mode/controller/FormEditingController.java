package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.Nullable;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController;

/**
 * Controls the form editing mode: the element being edited, moving through the elements in tab
 * order, clearing and finishing.
 */
public interface FormEditingController extends FragmentSpecialModeController {

    /** The form element being edited, or null. */
    @Nullable
    FormElement getCurrentlySelectedFormElement();

    /** Edits the next editable element in tab order; returns false when there is none. */
    boolean selectNextFormElement();

    /** Edits the previous editable element in tab order; returns false when there is none. */
    boolean selectPreviousFormElement();

    /** Clears the value of the edited element. */
    void clearFormElement();

    /** Applies the changes of the edited element and leaves the form editing mode. */
    void finishEditing();
}
