/*
 * Each public entry point hands render a drawing lambda, and nothing runs until the returned
 * Single is subscribed. On subscription, render takes the reused bitmap or a new ARGB_8888 one and
 * builds the native config from the options. It then runs the lambda while holding that bitmap's
 * monitor and emits the same bitmap. The native config joins a fixed set of rendering flags with
 * the option-driven ones. It also merges the caller's excluded annotation types with LINK and
 * POPUP. Only full-page rendering also draws the option drawables over the page, after the native
 * pass.
 */
package com.pspdfkit.internal.rendering

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.jni.NativeFormRenderingConfig
import com.pspdfkit.internal.jni.NativePageRenderingConfig
import com.pspdfkit.internal.jni.NativePageRenderingFlags
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import io.reactivex.rxjava3.core.Single
import java.util.EnumSet

/** Renders pages of a document into bitmaps on the background scheduler of the options' priority. */
internal object PageRenderer {

    /** Annotation types that are never drawn into the page bitmap. */
    @JvmField
    val DEFAULT_EXCLUDED_ANNOTATION_TYPES: EnumSet<AnnotationType> = EnumSet.of(AnnotationType.LINK, AnnotationType.POPUP)

    /**
     * The native pass comes before drawDrawables, so the drawables end up on top of the page
     * content.
     */
    @JvmStatic
    fun renderFullPage(options: InternalPageRenderConfig): Single<Bitmap> = render(options) { bitmap, config ->
        val page = options.document.getPdfPage(options.pageIndex)
        // Passing the bitmap's own size as the full page size at offset 0 scales the whole page to
        // fill the bitmap exactly.
        page.renderSubRegionToBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, config, 0)
        drawDrawables(options, bitmap)
    }

    /**
     * Renders only a tile. The page is laid out at fullPageSize and shifted by the negated offset.
     * With offset (200, 300), full size 1000x1400 and a 256x256 bitmap, the bitmap shows pixels
     * 200..456 by 300..556 of that full-size page. A missing regionRenderOptions throws inside the
     * callable, so it reaches the subscriber as an error and is not thrown at the call.
     */
    @JvmStatic
    fun renderPageRegion(options: InternalPageRenderConfig): Single<Bitmap> = render(options) { bitmap, config ->
        val region = options.regionRenderOptions ?: throw IllegalArgumentException("No region to render was given.")
        options.document.getPdfPage(options.pageIndex).renderSubRegionToBitmap(
            bitmap, -region.offset.x, -region.offset.y, region.fullPageSize.width, region.fullPageSize.height, config, 0
        )
    }

    /** Renders the page as it stands in the document editor of the options. */
    @JvmStatic
    fun renderDocumentEditorPage(options: InternalPageRenderConfig): Single<Bitmap> = render(options) { bitmap, config ->
        val editor = options.documentEditor ?: throw IllegalArgumentException("No document editor was given.")
        // The editor gets a config whose rotation offset is 0, because toNativeConfig zeroes it
        // whenever documentEditor is set.
        editor.renderPage(options.pageIndex, bitmap, config)
    }

    /**
     * fromCallable defers all the work, bitmap creation included, to subscription on the
     * background scheduler chosen by the options' priority.
     */
    private fun render(options: InternalPageRenderConfig, draw: (Bitmap, NativePageRenderingConfig) -> Unit): Single<Bitmap> =
        Single.fromCallable {
            // When reuseBitmap is given, bitmapSize is ignored and the bitmap is drawn into at its
            // own size.
            val bitmap = options.reuseBitmap
                ?: Bitmap.createBitmap(options.bitmapSize.width, options.bitmapSize.height, Bitmap.Config.ARGB_8888)
            // Locking on the bitmap object serializes renders through this method that target the
            // same reused bitmap.
            synchronized(bitmap) {
                draw(bitmap, toNativeConfig(options))
            }
            bitmap
        }.subscribeOn(Modules.getThreading().getBackgroundScheduler(options.priority))

    private fun toNativeConfig(options: InternalPageRenderConfig): NativePageRenderingConfig {
        // The caller's types are merged with the defaults and duplicates are dropped. For example,
        // [LINK, INK] becomes [LINK, INK, POPUP].
        val excludedTypes = NativeConverters.annotationTypesToNativeAnnotationTypes(
            (options.rendererExcludedAnnotationTypes + DEFAULT_EXCLUDED_ANNOTATION_TYPES).distinct()
        )!!
        // These four flags are set on every render; the checks below can only add flags.
        val flags = EnumSet.of(
            NativePageRenderingFlags.RENDER_ANNOTATIONS,
            NativePageRenderingFlags.RENDER_TEXT_NATIVE,
            NativePageRenderingFlags.USE_CLEAR_TYPE_AA,
            NativePageRenderingFlags.REVERSE_BYTE_ORDER,
        )
        if (options.toGrayscale) flags.add(NativePageRenderingFlags.RENDER_GRAYSCALE)
        if (options.invertColors) flags.add(NativePageRenderingFlags.RENDER_INVERTED_COLORS)
        // Any paper color that is not fully opaque asks for premultiplied alpha. For example,
        // 0x80FFFFFF has alpha 128 and gets the flag.
        if (Color.alpha(options.paperColor) < 255) flags.add(NativePageRenderingFlags.PREMULTIPLY_ALPHA)
        if (options.drawRedactAsRedacted) flags.add(NativePageRenderingFlags.DRAW_REDACT_AS_REDACTED)
        if (!options.renderText) flags.add(NativePageRenderingFlags.DONT_RENDER_TEXT_OBJECTS)
        if (!options.document.isMultithreadedRenderingEnabled) flags.add(NativePageRenderingFlags.RENDER_ON_ORIGINAL_DOCUMENT)
        // Pages of the document editor are shown as they are, without the document's rotation offset.
        val rotationOffset = if (options.documentEditor == null) options.document.getInternalRotationOffset(options.pageIndex) else 0
        // The arguments are positional, so their order must match the native constructor. Excluded
        // annotations are passed by object number, and the rotation offset is narrowed to a byte.
        return NativePageRenderingConfig(
            options.paperColor,
            NativeFormRenderingConfig(
                options.formHighlightColor,
                options.formRequiredFieldBorderColor,
                options.signHereOverlayBackgroundColor,
                options.formItemHighlightColor,
                options.showSignHereOverlay,
            ),
            ArrayList(options.rendererExcludedAnnotations.map { it.objectNumber }),
            excludedTypes,
            rotationOffset.toByte(),
            flags,
        )
    }

    /** Draws the drawables of the options over the page, scaled from page to bitmap coordinates. */
    private fun drawDrawables(options: InternalPageRenderConfig, bitmap: Bitmap) {
        // With no drawables, the matrix and canvas are never created.
        if (options.pdfDrawables.isEmpty()) return
        val pageSize = options.document.getPageSize(options.pageIndex)
        // Maps page points to bitmap pixels. For a 612x792 page on a 1224x1584 bitmap the scale is
        // (2, -2), then y moves down by 1584. So page point (0, 0) lands at (0, 1584) and (612,
        // 792) lands at (1224, 0).
        val matrix = Matrix().apply {
            // PDF coordinates grow upwards, so the y axis is flipped.
            setScale(bitmap.width / pageSize.width, -bitmap.height / pageSize.height)
            postTranslate(0f, bitmap.height.toFloat())
        }
        val canvas = Canvas(bitmap)
        for (drawable in options.pdfDrawables) {
            // Every drawable gets the same matrix and bounds covering the whole bitmap, and each
            // is drawn in list order, so later ones paint over earlier ones.
            drawable.updatePdfToViewTransformation(matrix)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable.draw(canvas)
        }
    }
}
