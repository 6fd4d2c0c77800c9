package com.pspdfkit.internal.views.forms;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

import io.reactivex.rxjava3.core.Single;

/**
 * All form element overlay views on top of {@link com.pspdfkit.ui.PdfFragment} when in editing form mode must implement
 * this interface and {@link FormManager.OnFormElementEditingModeChangeListener} to correctly manage state when
 * enabling and disabling form editing.
 */
public interface FormElementView<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {
    /**
     * @return If the form element view is attached to a {@link FormElement} then this method will return
     * the {@link FormElement} otherwise it will return null.
     */
    @Nullable
    T getFormElement();

    /**
     * Will attach the {@link FormElementView} to given {@link T} FormElement type.
     *
     * @param formElement FormElement to attach the {@link FormElementView}.
     */
    void setFormElement(@NonNull final T formElement);

    /**
     * This method is called once form editing state changes to asynchronously disable form editing
     * and finalise all changes made on the view.
     *
     * @return Single that will emit true when the related {@link FormElement} state has been changed.
     */
    @NonNull
    Single<Boolean> disableAndApplyChangesAsync();

    /**
     * @return The Android View that represents this form element view.
     */
    @NonNull
    View asView();

    /**
     * When the view has become part of the view hierarchy.
     */
    void onAttached();

    /**
     * When the view has been removed from the view hierarchy and hence is detached.
     */
    void onDetached();

    /**
     * This method can be used by implementers to handle {@link com.pspdfkit.undo.UndoManager} changes to provide
     * real-time feedback back to the user of their actions or sync UI state to the position of the element on the PdfView.
     */
    void onFormElementUpdated();
}
