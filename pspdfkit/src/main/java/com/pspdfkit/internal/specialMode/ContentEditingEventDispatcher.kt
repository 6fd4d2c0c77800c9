package com.pspdfkit.internal.specialMode

import androidx.annotation.UiThread
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager
import java.util.UUID

/**
 * Interface for event dispatching between [ContentEditingManager] and [ContentEditingController]. It is expected to be called only from the UI thread.
 */
internal interface ContentEditingEventDispatcher : ContentEditingManager {
    /**
     * Notifies listeners that content editing mode has been entered.
     */
    @UiThread
    fun notifyContentEditingModeEntered(controller: ContentEditingController)

    /**
     * Notifies listeners that content editing mode has been exited.
     */
    @UiThread
    fun notifyContentEditingModeExited(controller: ContentEditingController)

    /**
     * Notifies listeners that the content with the given id has changed.
     */
    @UiThread
    fun notifyContentChanged(contentId: UUID)

    /**
     * Notifies listeners that the selection in the content text has changed.
     */
    @UiThread
    fun notifyContentSelectionChanged(contentId: UUID, selStart: Int, selEnd: Int, styleInfo: StyleInfo, styleWasChanged: Boolean)

    /**
     * Notifies listeners that the content of a text block is being edited.
     */
    @UiThread
    fun notifyStartEditingContentBlock(contentId: UUID)

    /**
     * Notifies listeners that the content of a text block has stopped being edited.
     */
    @UiThread
    fun notifyFinishEditingContentBlock(contentId: UUID)

    /**
     * Notifies listeners that the style of a text block has changed.
     */
    @UiThread
    fun notifyContentTextBlockStyleChanged(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo)
}
