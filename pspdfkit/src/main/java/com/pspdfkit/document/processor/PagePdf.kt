package com.pspdfkit.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri

/**
 * A page of another PDF, to be merged onto a page of the processed document after applying
 * [transformation].
 */
class PagePdf(
    val context: Context,
    val documentUri: Uri,
    val pageIndex: Int,
    val transformation: Matrix = Matrix(),
)
