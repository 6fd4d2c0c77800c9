/*
 * Abstract text block that answers its page rectangle, text and alignment from its update info and
 * state; the page size given for converting Instant JSON coordinates is remembered so later calls
 * may pass null.
 */
package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.utils.PageRect
import com.pspdfkit.utils.Size
import java.util.UUID

internal abstract class TextBlockBase {
    abstract val id: UUID
    abstract val updateInfo: UpdateInfoBase

    abstract val state: TextBlockStateBase

    /**
     * Transient, so serialization skips this flag and the cached page size.
     */
    @Transient
    var isDeleted: Boolean = false
        set

    @Transient
    private var pageSize: Size? = null

    fun getPageRect(): PageRect {
        return updateInfo.pageRect
    }

    fun calculatePageRectFromInstantJsonCoordinates(pageSize: Size?) {
        // Falls back to the last known page size; does nothing if neither is available.
        val currentPageSize = pageSize ?: this.pageSize ?: return
        // Caching the resolved size lets a later call with null reuse it.
        this.pageSize = currentPageSize
        updateInfo.calculatePageRectFromInstantJsonCoordinates(currentPageSize, state)
    }

    fun isLeftAligned(): Boolean {
        return state.alignment == Alignment.START
    }

    fun getText(): String {
        return updateInfo.text
    }

    /**
     * Counts UTF-16 code units, so a surrogate pair counts as two.
     */
    fun getTextLength(): Int {
        return getText().length
    }
}
