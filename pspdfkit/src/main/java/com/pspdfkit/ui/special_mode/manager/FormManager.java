/*
 * Lets callers subscribe to the form editing mode. Each callback hands over the mode's
 * FormEditingController: on entering, on a change within the mode and on leaving. Listeners are
 * added and removed in pairs.
 */
package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.FormEditingController;

/**
 * Registers listeners of the form editing mode.
 */
public interface FormManager {

    interface OnFormElementEditingModeChangeListener {
        void onEnterFormElementEditingMode(@NonNull FormEditingController controller);

        void onChangeFormElementEditingMode(@NonNull FormEditingController controller);

        void onExitFormElementEditingMode(@NonNull FormEditingController controller);
    }

    void addOnFormElementEditingModeChangeListener(@NonNull OnFormElementEditingModeChangeListener listener);

    void removeOnFormElementEditingModeChangeListener(@NonNull OnFormElementEditingModeChangeListener listener);
}
