/*
 * Relays content-editing events to registered listeners, using two independent listener
 * collections. Mode enter and exit notifications go only to mode-change listeners, and all other
 * notifications go only to content-change listeners. Each notify method loops over its collection
 * and calls every listener synchronously on the caller's thread before returning.
 */
package com.pspdfkit.internal.views.document

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.specialMode.ContentEditingEventDispatcher
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingContentChangeListener
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener
import java.util.UUID

@StabilityInferred(parameters = 0)
internal class ContentEditorListenersCollection : ContentEditingEventDispatcher {
    /**
     * Only notifyContentEditingModeEntered and notifyContentEditingModeExited read this
     * collection.
     */
    private val contentEditingModeChangeListeners = ListenerCollection<OnContentEditingModeChangeListener>()
    /**
     * Every notify method except mode enter and exit iterates this collection.
     */
    private val contentEditingContentChangeListeners = ListenerCollection<OnContentEditingContentChangeListener>()

    override fun notifyContentEditingModeEntered(controller: ContentEditingController) {
        for (listener in contentEditingModeChangeListeners) {
            listener.onEnterContentEditingMode(controller)
        }
    }

    override fun notifyContentEditingModeExited(controller: ContentEditingController) {
        for (listener in contentEditingModeChangeListeners) {
            listener.onExitContentEditingMode(controller)
        }
    }

    override fun notifyContentChanged(contentId: UUID) {
        for (listener in contentEditingContentChangeListeners) {
            listener.onContentChange(contentId)
        }
    }

    /**
     * All five arguments reach each listener unchanged, and nothing here checks that selStart is
     * not greater than selEnd.
     */
    override fun notifyContentSelectionChanged(contentId: UUID, selStart: Int, selEnd: Int, styleInfo: StyleInfo, styleWasChanged: Boolean) {
        for (listener in contentEditingContentChangeListeners) {
            listener.onContentSelectionChange(contentId, selStart, selEnd, styleInfo, styleWasChanged)
        }
    }

    /**
     * Start and finish are separate calls, and this class keeps no state pairing them, so
     * listeners see exactly the sequence callers send.
     */
    override fun notifyStartEditingContentBlock(contentId: UUID) {
        for (listener in contentEditingContentChangeListeners) {
            listener.onStartEditingContentBlock(contentId)
        }
    }

    override fun notifyFinishEditingContentBlock(contentId: UUID) {
        for (listener in contentEditingContentChangeListeners) {
            listener.onFinishEditingContentBlock(contentId)
        }
    }

    override fun notifyContentTextBlockStyleChanged(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo) {
        for (listener in contentEditingContentChangeListeners) {
            listener.onTextBlockStyleChange(contentId, textBlockStyleInfo)
        }
    }

    /**
     * A listener added here gets only mode enter and exit events. To also get content events, it
     * must be registered through addOnContentEditingContentChangeListener.
     */
    override fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener) {
        contentEditingModeChangeListeners.add(listener)
    }

    override fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener) {
        contentEditingModeChangeListeners.remove(listener)
    }

    override fun addOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener) {
        contentEditingContentChangeListeners.add(listener)
    }

    /**
     * Removing from one collection leaves a listener registered in the other collection untouched.
     */
    override fun removeOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener) {
        contentEditingContentChangeListeners.remove(listener)
    }
}
