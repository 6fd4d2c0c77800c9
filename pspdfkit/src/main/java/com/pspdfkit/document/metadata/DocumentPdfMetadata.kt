package com.pspdfkit.document.metadata

import com.pspdfkit.document.PdfValue
import java.util.Date

/**
 * The document information dictionary of a PDF: the standard entries as properties, and any
 * entry by key.
 */
interface DocumentPdfMetadata {
    var title: String?
    var author: String?
    var subject: String?
    var keywords: List<String>?
    var creator: String?
    var producer: String?
    var creationDate: Date?
    var modificationDate: Date?

    /** All entries of the dictionary. */
    val metadata: Map<String, PdfValue>

    operator fun get(key: String): PdfValue?

    /** Sets an entry; null removes it. Throws when the document metadata is read-only. */
    operator fun set(key: String, value: PdfValue?)
}
