/*
 * Wraps document inputs as DocumentSource objects and derives a display title from a source. The
 * two builders pair entries of parallel lists by position.
 */
@file:JvmName("DocumentSourceUtils")

package com.pspdfkit.internal.model

import android.net.Uri
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.utilities.FileUtils
import com.pspdfkit.internal.utilities.Utilities

public val DocumentSource.title: String?
    get() {
        // A file URI takes precedence, giving its file name without extension; otherwise the data
        // provider's title is used, and the result is null when there is neither.
        return if (this.fileUri != null) {
            FileUtils.getFileNameWithoutExtension(fileUri ?: throw IllegalStateException("fileUri is null"))
        } else {
            dataProvider?.title
        }
    }

/**
 * The data provider at index i gets the password and content signature at index i, each read
 * through Utilities.itemOrNull.
 */
@JvmOverloads
public fun getDocumentSourcesFromDataProviders(
    sources: List<DataProvider>,
    passwords: List<String>? = null,
    contentSignatures: List<String>? = null
): List<DocumentSource> = sources.mapIndexed { i, source ->
    DocumentSource(
        source,
        Utilities.itemOrNull(passwords, i),
        Utilities.itemOrNull(contentSignatures, i)
    )
}

/**
 * Pairs by index the same way as getDocumentSourcesFromDataProviders, but builds each source from
 * a Uri.
 */
@JvmOverloads
public fun getDocumentSourcesFromUris(
    uris: List<Uri>,
    passwords: List<String>? = null,
    contentSignatures: List<String>? = null
): List<DocumentSource> = uris.mapIndexed { i, uri ->
    DocumentSource(
        uri,
        Utilities.itemOrNull(passwords, i),
        Utilities.itemOrNull(contentSignatures, i)
    )
}
