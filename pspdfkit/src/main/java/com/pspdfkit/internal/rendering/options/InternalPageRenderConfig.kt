package com.pspdfkit.internal.rendering.options

import android.graphics.Bitmap
import android.util.Size
import androidx.annotation.ColorInt
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.internal.jni.NativeDocumentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawable

/**
 * Everything needed to render one page (or a region of it) of a document into a bitmap.
 *
 * @property reuseBitmap The bitmap to render into; a new one of [bitmapSize] is made when null.
 * @property regionRenderOptions When set, only the region at this offset of a page of the full size is rendered.
 */
internal data class InternalPageRenderConfig(
    val document: InternalPdfDocument,
    val pageIndex: Int,
    val bitmapSize: Size,
    val reuseBitmap: Bitmap? = null,
    val priority: Int = 5,
    @ColorInt val paperColor: Int = android.graphics.Color.WHITE,
    @ColorInt val formHighlightColor: Int? = null,
    @ColorInt val formItemHighlightColor: Int? = null,
    @ColorInt val formRequiredFieldBorderColor: Int? = null,
    @ColorInt val signHereOverlayBackgroundColor: Int? = null,
    val showSignHereOverlay: Boolean = true,
    val invertColors: Boolean = false,
    val toGrayscale: Boolean = false,
    val drawRedactAsRedacted: Boolean = false,
    val renderText: Boolean = true,
    val rendererExcludedAnnotations: List<Annotation> = emptyList(),
    val rendererExcludedAnnotationTypes: List<AnnotationType> = emptyList(),
    val pdfDrawables: List<PdfDrawable> = emptyList(),
    val documentEditor: NativeDocumentEditor? = null,
    val regionRenderOptions: RegionRenderOptions? = null,
    val sampleSize: Int = 1,
) {
    companion object {
        /** The render options of [userConfiguration] for the page, rendered at [bitmapSize]. */
        fun fromUserConfiguration(
            document: InternalPdfDocument,
            pageIndex: Int,
            bitmapSize: Size,
            userConfiguration: PageRenderConfiguration,
        ) = InternalPageRenderConfig(
            document = document,
            pageIndex = pageIndex,
            bitmapSize = bitmapSize,
            reuseBitmap = userConfiguration.reuseBitmap,
            paperColor = userConfiguration.paperColor,
            formHighlightColor = userConfiguration.formHighlightColor,
            formItemHighlightColor = userConfiguration.formItemHighlightColor,
            formRequiredFieldBorderColor = userConfiguration.formRequiredFieldBorderColor,
            signHereOverlayBackgroundColor = userConfiguration.signHereOverlayBackgroundColor,
            showSignHereOverlay = userConfiguration.showSignHereOverlay,
            invertColors = userConfiguration.invertColors,
            toGrayscale = userConfiguration.toGrayscale,
            drawRedactAsRedacted = userConfiguration.redactionAnnotationPreviewEnabled,
            pdfDrawables = userConfiguration.renderedDrawables,
        )
    }
}
