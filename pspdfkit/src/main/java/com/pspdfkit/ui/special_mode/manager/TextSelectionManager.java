/*
 * Lets callers subscribe to entering and leaving the text selection mode and to changes of the
 * selected text. A selection change listener is asked before the change and told after it, and
 * either selection may be null.
 */
package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/**
 * Registers listeners of the text selection mode and of the selected text.
 */
public interface TextSelectionManager {

    interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(@NonNull TextSelectionController controller);

        void onExitTextSelectionMode(@NonNull TextSelectionController controller);
    }

    interface OnTextSelectionChangeListener {
        /** Returns false to refuse the change. */
        boolean onBeforeTextSelectionChange(@Nullable TextSelection newTextSelection, @Nullable TextSelection currentTextSelection);

        /**
         * Receives the replaced selection as the old one, where the before-callback received it as
         * the current one.
         */
        void onAfterTextSelectionChange(@Nullable TextSelection newTextSelection, @Nullable TextSelection oldTextSelection);
    }

    void addOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);

    void removeOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);

    void addOnTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener);

    void removeOnTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener);
}
