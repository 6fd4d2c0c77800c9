/*
 * Holds a free text annotation for the clipboard, either built from pasted text or taken as given,
 * and keeps it current as new text arrives. setText edits the held annotation in place when it
 * can, and updateSystemClipboard pushes its contents and name out. Sources compare by annotation
 * contents alone.
 */
package com.pspdfkit.internal.annotations.clipboard.sources

import android.graphics.RectF
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.ClipboardUtils
import java.util.Objects

/** Implements a [AnnotationClipboardSource] for free text annotations. */
class FreeTextAnnotationClipboardSource : AnnotationClipboardSource {

    constructor(text: String) : super() {
        currentAnnotation = createAnnotationForText(text)
    }

    constructor(annotation: FreeTextAnnotation) : super() {
        currentAnnotation = annotation
    }

    /**
     * Keeps the same annotation object and only swaps its contents; a new one is built only when
     * none is held, for example after reset.
     */
    fun setText(text: String) {
        (currentAnnotation as? FreeTextAnnotation)?.let { existingAnnotation ->
            existingAnnotation.contents = text
            return
        }
        currentAnnotation = createAnnotationForText(text)
    }

    private fun createAnnotationForText(text: String): FreeTextAnnotation {
        // New annotations go on page index 0 with a 100 by 100 rect and text size 12.
        return FreeTextAnnotation(0, RectF(0f, 0f, 100f, 100f), text).apply {
            textSize = 12f
        }
    }

    override fun updateSystemClipboard(): Boolean {
        // Yields false when no free text annotation is held.
        return (currentAnnotation as? FreeTextAnnotation)?.let {
            ClipboardUtils.setClipboardText(it.contents, it.name)
        } ?: false
    }

    @Suppress("StringLiteralDuplication")
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is FreeTextAnnotationClipboardSource) {
            return false
        }

        // Two sources with null contents, or no annotation at all, count as equal, which matches
        // hashCode hashing 0 in that case.
        return currentAnnotation?.contents == other.currentAnnotation?.contents
    }

    override fun hashCode(): Int {
        return Objects.hash(currentAnnotation?.contents ?: 0)
    }
}
