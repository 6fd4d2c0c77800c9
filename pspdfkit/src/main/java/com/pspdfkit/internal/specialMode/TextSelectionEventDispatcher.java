package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/**
 * Allows to check if user code decides to handle/interfere the text selection events occurring in the {@link com.pspdfkit.ui.PdfFragment}.
 *
 */
public interface TextSelectionEventDispatcher extends TextSelectionManager {

    /**
     * Notifies text selection mode was entered.
     *
     * @param textSelectionController The {@link TextSelectionController} that managed or will manage the text selection.
     */
    @UiThread
    void notifyTextSelectionModeEntered(@NonNull TextSelectionController textSelectionController);

    /**
     * Notifies text selection mode was exited.
     *
     * @param textSelectionController The {@link TextSelectionController} that managed or will manage the text selection.
     */
    @UiThread
    void notifyTextSelectionModeExited(@NonNull TextSelectionController textSelectionController);

    /**
     * Allows to check if a progress text selection can be modified.
     *
     * <p>Progress text selections are modified while the user is trying to change a selection. For example when selecting by swiping from
     * <it>A</it> to <it>B</it>, both <it>A</it> and <it>B</it> are valid points where the user might currently be, yet the selection
     * ranging from point <it>A</it> to the device's touch point is still in progress and being finalized.
     *
     * <p>Progress text selections will trigger a call of this method, but only {@link #notifyAfterTextSelectionChanged(TextSelection, TextSelection)} will
     * follow if the selection is finalized.
     *
     * @param oldTextSelection The old text selection.
     * @param newTextSelection The proposed new text selection.
     * @return boolean If {@code true}, progress selection can happen, {@code false} otherwise.
     */
    @UiThread
    boolean notifyBeforeTextSelectionChanged(@Nullable TextSelection oldTextSelection, @Nullable TextSelection newTextSelection);

    /**
     * Notifies a text selection was changed.
     *
     * @param oldTextSelection The old text selection.
     * @param newTextSelection The text selection after changes.
     */
    @UiThread
    void notifyAfterTextSelectionChanged(@Nullable TextSelection oldTextSelection, @Nullable TextSelection newTextSelection);
}
