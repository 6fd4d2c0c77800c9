package com.pspdfkit.document.metadata

import com.pspdfkit.document.PdfValue

/**
 * The XMP metadata of a PDF, read and written by key and XML namespace.
 */
interface DocumentXmpMetadata {

    fun get(key: String, xmlNamespace: String): PdfValue?

    /** Sets a value; throws when the document metadata is read-only. */
    fun set(key: String, value: String?, namespace: String, namespacePrefix: String)
}
