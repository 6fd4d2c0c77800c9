/*
 * Reads and writes XMP metadata entries, identified by key and XML namespace, through the native
 * metadata object inherited from DocumentMetadata. Writes require canEdit and set dirty under the
 * instance lock, while reads go straight to native storage without locking.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord
import com.pspdfkit.internal.model.InternalPdfDocument

internal class DocumentXmpMetadataImpl(
    document: InternalPdfDocument,
    canEdit: Boolean,
) : DocumentMetadata(document, canEdit), DocumentXmpMetadata {

    override fun get(key: String, xmlNamespace: String): PdfValue? {
        return MetadataConverters.nativeXmpObjectToPdfValue(
            nativeDocumentMetadata.getFromXMP(
                key,
                xmlNamespace,
                0,
            ),
        )
    }

    override fun set(
        key: String,
        value: String?,
        namespace: String,
        namespacePrefix: String,
    ) {
        // A read-only instance throws here before any native write, leaving dirty unchanged.
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        synchronized(this) {
            nativeDocumentMetadata.setInXMP(
                key,
                NativeXMPMetadataRecord(value, null, false),
                namespace,
                namespacePrefix,
                0,
            )
            dirty = true
        }
    }
}
