/*
 * Builds an InternalPageRenderConfig for Java callers. The full variant works out a bitmap size,
 * takes the defaults from the user's PageRenderConfiguration, and then overrides the per-call
 * fields with copy. The short variant uses the constructor defaults and sets only the document,
 * page and size.
 */
package com.pspdfkit.internal.rendering.options

import android.graphics.Bitmap
import android.util.Size

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.internal.jni.NativeDocumentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawable

/**
 * Java adapter that creates an [InternalPageRenderConfig] from the user configuration and the given overrides.
 * Either [bitmapSize] or [reuseBitmap] must be provided.
 */
internal fun createRenderOptionsFromJava(
    document: InternalPdfDocument,
    pageIndex: Int,
    reuseBitmap: Bitmap?,
    bitmapSize: Size?,
    userOptions: PageRenderConfiguration,
    priority: Int,
    documentEditor: NativeDocumentEditor?,
    redactionAnnotationPreviewEnabled: Boolean?,
    excludedAnnotationTypes: List<AnnotationType>,
    drawables: List<PdfDrawable>,
    formRequiredFieldBorderColor: Int?,
): InternalPageRenderConfig {
    // An explicit bitmapSize wins; otherwise the reused bitmap's dimensions are used, e.g. an
    // 800x600 bitmap gives Size(800, 600); when both are null it throws IllegalArgumentException
    // before any config is built.
    val nonNullSize = bitmapSize
        ?: reuseBitmap?.let { Size(it.width, it.height) }
        ?: throw IllegalArgumentException("Either bitmapSize or reuseBitmap must be provided")

    val defaults = InternalPageRenderConfig.fromUserConfiguration(
        document = document,
        pageIndex = pageIndex,
        bitmapSize = nonNullSize,
        userConfiguration = userOptions,
    )

    // copy keeps every field fromUserConfiguration set except those listed; a null
    // redactionAnnotationPreviewEnabled keeps the default drawRedactAsRedacted, while a null
    // formRequiredFieldBorderColor is written through as null.
    return defaults.copy(
        reuseBitmap = reuseBitmap,
        documentEditor = documentEditor,
        drawRedactAsRedacted = redactionAnnotationPreviewEnabled ?: defaults.drawRedactAsRedacted,
        priority = priority,
        rendererExcludedAnnotationTypes = excludedAnnotationTypes,
        pdfDrawables = drawables,
        formRequiredFieldBorderColor = formRequiredFieldBorderColor,
    )
}

/**
 * Java adapter that creates an [InternalPageRenderConfig] with default options for the given bitmap size.
 */
internal fun createRenderOptionsFromJava(
    document: InternalPdfDocument,
    pageIndex: Int,
    bitmapSize: Size,
) = InternalPageRenderConfig(document, pageIndex, bitmapSize = bitmapSize)
