package com.pspdfkit.internal.annotations.clipboard

import android.content.ClipboardManager
import androidx.core.content.getSystemService
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.annotations.clipboard.sources.AnnotationClipboardSource
import com.pspdfkit.internal.annotations.clipboard.sources.FreeTextAnnotationClipboardSource
import com.pspdfkit.internal.annotations.clipboard.sources.StampAnnotationClipboardSource
import com.pspdfkit.internal.utilities.ApplicationContextProvider

/**
 * The annotations copied in the app, kept as detached copies. A single copied free text also goes to
 * the system clipboard; text or an image on the system clipboard replaces what is here unless other
 * annotations were copied, since those never reach the system clipboard.
 */
internal class AnnotationClipboard {
    private var sources: List<AnnotationClipboardSource> = emptyList()

    /** Whether there is at least one annotation and every one of them can be copied. */
    fun canAnnotationsBeCopied(annotations: List<Annotation>?): Boolean =
        !annotations.isNullOrEmpty() && annotations.all { it.type in COPYABLE_TYPES }

    /** Replaces the clipboard contents with copies of the given annotations. */
    @Synchronized
    fun setCurrentAnnotations(annotations: List<Annotation>) {
        sources = annotations.map { AnnotationClipboardSource.createFromAnnotation(it.internal.copy) }
        sources.singleOrNull()?.updateSystemClipboard()
    }

    /** The annotations to paste; these are the clipboard's own objects, so callers paste copies of them. */
    @Synchronized
    fun getCurrentAnnotations(): List<Annotation> {
        if (mirrorsSystemClipboard()) {
            ApplicationContextProvider.applicationContext.getSystemService<ClipboardManager>()?.primaryClip?.let { clip ->
                AnnotationClipboardSource.createFromClip(clip, sources)?.let { sources = listOf(it) }
            }
        }
        return sources.mapNotNull { it.currentAnnotation }
    }

    @Synchronized
    fun resetCurrentAnnotations() {
        sources.forEach { it.reset() }
        sources = emptyList()
    }

    private fun mirrorsSystemClipboard(): Boolean {
        val source = sources.singleOrNull() ?: return sources.isEmpty()
        return source is FreeTextAnnotationClipboardSource || (source is StampAnnotationClipboardSource && source.imageFileUri != null)
    }

    private companion object {
        val COPYABLE_TYPES = setOf(
            AnnotationType.NOTE, AnnotationType.FREETEXT, AnnotationType.LINE, AnnotationType.SQUARE,
            AnnotationType.CIRCLE, AnnotationType.POLYGON, AnnotationType.POLYLINE, AnnotationType.HIGHLIGHT,
            AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY, AnnotationType.STRIKEOUT, AnnotationType.STAMP,
            AnnotationType.INK, AnnotationType.REDACT,
        )
    }
}
