package com.pspdfkit.document

import java.util.EnumSet

/**
 * How a document is saved: its password, permissions, PDF version, whether changes are appended
 * to the file (incremental) and whether redactions are applied.
 */
class DocumentSaveOptions(
    var password: String?,
    var permissions: EnumSet<DocumentPermissions>,
    var incremental: Boolean,
    var pdfVersion: PdfVersion,
) {
    var applyRedactions: Boolean = false
}
