/*
 * Remembers a DocumentState across recomposition and process recreation using DocumentState.Saver.
 */
@file:JvmName("DocumentStateKt")

package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration

/**
 * Changing documentUri or passing an unequal configuration discards the remembered state; the
 * default configuration is built from the current Context.
 */
@ExperimentalPSPDFKitApi
@Composable
public fun rememberDocumentState(
    documentUri: Uri,
    configuration: PdfActivityConfiguration = PdfActivityConfiguration.Builder(LocalContext.current)
        .build()
): DocumentState = rememberSaveable(documentUri, configuration, saver = DocumentState.Saver) {
    DocumentState(documentUri, configuration)
}
