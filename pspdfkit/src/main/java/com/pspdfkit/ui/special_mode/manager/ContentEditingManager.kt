/*
 * Lets callers subscribe to two kinds of events. The first is entering and leaving the content
 * editing mode, which hands over the mode's controller. The second is changes inside the edited
 * content, where each event names the text block by its UUID. Each listener kind has its own add
 * and remove pair.
 */
package com.pspdfkit.ui.special_mode.manager

import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import java.util.UUID

/**
 * Registers listeners of the content editing mode and of the edited content.
 */
interface ContentEditingManager {

    interface OnContentEditingModeChangeListener {
        fun onEnterContentEditingMode(controller: ContentEditingController)

        fun onExitContentEditingMode(controller: ContentEditingController)
    }

    interface OnContentEditingContentChangeListener {
        fun onContentChange(contentId: UUID)

        /**
         * Gives the selection range within the block, its style info, and a flag for whether the
         * style changed.
         */
        fun onContentSelectionChange(contentId: UUID, selStart: Int, selEnd: Int, styleInfo: StyleInfo, styleWasChanged: Boolean)

        fun onStartEditingContentBlock(contentId: UUID)

        fun onFinishEditingContentBlock(contentId: UUID)

        fun onTextBlockStyleChange(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo)
    }

    fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)

    fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)

    fun addOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener)

    fun removeOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener)
}
