/*
 * Shows a document's embedded files as a scrollable, clickable list inside a themed, horizontally
 * padded box, or a centered empty-state message when there are none. EmbeddedFilesComposable reads
 * the files and theme from the state, formats each size through getHumanReadableFileSize and draws
 * each row with EmbeddedFileItem, whose click hands the file back through onFileClick.
 */
package com.pspdfkit.internal.views.outline.embed

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import com.pspdfkit.R
import com.pspdfkit.document.files.EmbeddedFile

@Composable
internal fun EmbeddedFilesComposable(
    state: EmbeddedFilesState,
    onFileClick: (EmbeddedFile) -> Unit,
    modifier: Modifier
) {
    val context = LocalContext.current
    val embeddedFiles = state.embeddedFiles
    // Until the state carries a theme configuration nothing is drawn at all; the early return
    // skips even the empty-state text.
    val themeConfiguration = state.themeConfiguration ?: return

    Box(
        modifier = modifier
            .padding(
                start = dimensionResource(id = R.dimen.pspdf__embedded_padding),
                end = dimensionResource(id = R.dimen.pspdf__embedded_padding)
            )
            .background(color = Color(themeConfiguration.backgroundColor)),
        contentAlignment = Alignment.TopStart
    ) {
        // A null list and an empty list both fall through to the empty-state message.
        if (embeddedFiles?.isNotEmpty() == true) {
            LazyColumn {
                // With a null key, rows are keyed by position, so per-row state follows the index
                // rather than the file when the list changes.
                items(
                    items = embeddedFiles,
                    key = null
                ) { item ->
                    EmbeddedFileItem(
                        name = item.fileName,
                        size = getHumanReadableFileSize(context, item.fileSize),
                        Modifier.clickable { onFileClick(item) }.fillMaxWidth()
                    )
                }
            }
        } else {
            Text(
                text = context.getString(R.string.pspdf__embedded_files_empty),
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

private fun getHumanReadableFileSize(context: Context, fileSize: Long): String {
    // Any other value, zero included, is passed to Formatter.formatShortFileSize, which returns a
    // rounded, localized size with its unit.
    return when (fileSize.toInt()) {
        // -1 marks a file whose size is unknown
        -1 -> context.getString(R.string.pspdf__page_binding_unknown)
        else -> Formatter.formatShortFileSize(context, fileSize)
    }
}

@Composable
fun EmbeddedFileItem(name: String, size: String, modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Each row has vertical padding only; its horizontal inset comes from the outer Box's
        // start and end padding.
        Column(
            modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.pspdf__embedded_item_padding),
                bottom = dimensionResource(id = R.dimen.pspdf__embedded_item_padding)
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(name, style = TextStyle(color = Color.Black))
            // The size uses the same black as the name at 40% alpha.
            Text(size, style = TextStyle(color = Color.Black.copy(alpha = 0.4f)))
        }
    }
}
