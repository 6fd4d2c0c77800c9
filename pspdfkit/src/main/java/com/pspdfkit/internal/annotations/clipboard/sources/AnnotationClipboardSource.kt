package com.pspdfkit.internal.annotations.clipboard.sources

import android.content.ClipData
import android.text.TextUtils
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.StampAnnotation

/**
 * A representation of a clipboard source for annotations.
 */
open class AnnotationClipboardSource private constructor(initialValue: Annotation?) {
    /** Holds the currently active annotation representing the source of clipboard data. */
    var currentAnnotation: Annotation? = initialValue
        /**
         * Subclass constructors set this after the base constructor has stored null.
         */
        protected set

    constructor() : this(null)

    /** `true` if there is an active source annotation for this clipboard entry. */
    val hasAnnotation: Boolean
        get() = currentAnnotation != null

    /**
     * Tries to write the contents of this clipboard source to the system clipboard.
     */
    open fun updateSystemClipboard(): Boolean = false

    /** Removes the current annotation. */
    fun reset() {
        currentAnnotation = null
    }

    companion object {
        fun createFromAnnotation(annotation: Annotation): AnnotationClipboardSource {
            // Only detached annotations are accepted, so the clipboard never holds an annotation
            // that still belongs to a document.
            check(!annotation.isAttached) { "Annotation must be detached from document before it can be added to clipboard!" }

            // The concrete annotation type picks the source subclass; any other type gets the base
            // class, which never writes to the system clipboard.
            return when (annotation) {
                is FreeTextAnnotation -> FreeTextAnnotationClipboardSource(annotation)
                is StampAnnotation -> StampAnnotationClipboardSource(annotation)
                else -> AnnotationClipboardSource(annotation)
            }
        }

        fun createFromClip(clipData: ClipData, oldSources: List<AnnotationClipboardSource>): AnnotationClipboardSource? {
            if (clipData.description.hasMimeType("image/*")) {
                // Only the first clip item is read; an image clip without a URI yields no source.
                val uri = clipData.getItemAt(0).uri ?: return null

                // Check if a source already exists.
                val existingSource = oldSources.firstOrNull { it is StampAnnotationClipboardSource && it.imageFileUri == uri }
                // A stamp source for the same URI is reused rather than rebuilt.
                return existingSource ?: StampAnnotationClipboardSource(uri)
            } else if (clipData.description.hasMimeType("text/plain")) {
                val text = clipData.getItemAt(0).text
                // Null or empty text yields no source, so a blank clip never replaces the
                // annotation of an existing source.
                if (text == null || TextUtils.isEmpty(text)) {
                    return null
                }
                // Try to reuse an existing source
                val existingSource = oldSources.firstOrNull { it is FreeTextAnnotationClipboardSource } as? FreeTextAnnotationClipboardSource
                if (existingSource != null) {
                    existingSource.setText(text.toString())
                    return existingSource
                }
                return FreeTextAnnotationClipboardSource(text.toString())
            }
            // Unknown mime type.
            return null
        }
    }
}
