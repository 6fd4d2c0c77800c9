package com.pspdfkit.internal.document.metadata

import com.pspdfkit.internal.jni.NativeDocumentMetadata
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * Base for PDF and XMP metadata access. Subclasses check canEdit before writing, and every write
 * sets dirty while holding this object's lock.
 */
internal abstract class DocumentMetadata(
    document: InternalPdfDocument,
    protected val canEdit: Boolean,
) {

    protected val nativeDocumentMetadata: NativeDocumentMetadata =
        NativeDocumentMetadata.create(document.nativeDocument)

    /**
     * Holds the standard metadata records.
     */
    protected val standardMetadata: MutableMap<String, String> = document.nativeDocument.metadata

    /**
     * `true` if metadata were changed but have not been persisted to disk, yet.
     */
    protected var dirty = false

    /**
     * Check if the document metadata have unsaved changes.
     *
     * @return `true` if document metadata have been modified since the last time they were persisted to disk, otherwise false.
     */
    fun hasUnsavedChanges(): Boolean {
        // Locks on this so the read sees writes made under the same lock by the setters in
        // subclasses.
        synchronized(this) {
            return dirty
        }
    }

    /**
     * Marks metadata as saved to disk.
     */
    fun markMetadataAsSavedToDisk() {
        synchronized(this) {
            dirty = false
        }
    }
}
