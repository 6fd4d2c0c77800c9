package com.pspdfkit.internal.utilities

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument

/** Every document the SDK hands out is its internal implementation. */
internal fun PdfDocument.asInternalDocument(): InternalPdfDocument = this as InternalPdfDocument
