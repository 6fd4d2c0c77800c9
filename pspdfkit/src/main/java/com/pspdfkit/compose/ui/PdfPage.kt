/*
 * Shows one rendered page bitmap as an image that fills the available width and keeps its aspect
 * ratio.
 */
package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * A single PDF page.
 */
@Composable
fun PdfPage(
    bitmap: Bitmap?,
    modifier: Modifier = Modifier,
    description: String? = ""
) {
    // A null bitmap composes nothing, so this page emits no element until a bitmap arrives.
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = description,
            modifier = modifier,
            contentScale = ContentScale.FillWidth
        )
    }
}
