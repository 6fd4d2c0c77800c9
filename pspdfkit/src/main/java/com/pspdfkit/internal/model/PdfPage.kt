package com.pspdfkit.internal.model

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.annotation.IntRange
import com.pspdfkit.datastructures.TextBlock
import com.pspdfkit.document.PdfBox
import com.pspdfkit.internal.bitmaps.PageBitmapCache
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativePage
import com.pspdfkit.internal.jni.NativePageRenderingConfig
import com.pspdfkit.internal.jni.NativeRenderResult
import com.pspdfkit.internal.jni.NativeTextParser
import com.pspdfkit.internal.jni.NativeTextRange
import com.pspdfkit.utils.PdfLog

/**
 * Holds a reference to a page that can be loaded and rendered.
 *
 * @param nativeDocument      The native document where the page is located.
 * @param documentPageIndex     The page index.
 */
internal class PdfPage private constructor(
    private val nativeDocument: NativeDocument,
    @param:IntRange(from = 0) documentPageIndex: Int,
    private val compoundPageIndex: Int,
    nativePage: NativePage? = nativeDocument.getPage(documentPageIndex),
) {

    /** The native page backing this instance. */
    private val nativePage: NativePage? = nativePage

    /** The text from the page cached. If null the text will be requested from the native parser.  */
    private var pageTextCache: String? = null

    init {
        PdfLog.d("PSPDFKit.Document", "Loading page %d.", documentPageIndex)
    }

    /**
     * A fresh parser is requested on every access rather than stored. Parser errors, exceptions
     * and a missing native page all give null.
     */
    private val nativeTextParser: NativeTextParser?
        get() = try {
            nativePage?.let {
                val parserResult = it.getTextParser()
                if (parserResult.error == null) parserResult.textParser else null
            }
        } catch (e: Exception) {
            // Any failure while obtaining the parser results in no parser.
            null
        }

    /**
     * Returns the string representation of the page text using the internal parser engine. This is never null, instead of any failure it
     * will return an empty string.
     */
    fun getPageText(): String {
        // Only non-null text is cached. On failure the empty string is returned but not stored, so
        // the next call retries the parser.
        return pageTextCache ?: run {
            val newText = nativeTextParser?.text()
            if (newText != null) {
                pageTextCache = newText
                return@run newText
            }
            ""
        }
    }

    /**
     * The length of the page text.
     *
     * @return The length of the plain text from the page.
     */
    fun getPageTextLength(): Int {
        // This asks the parser directly and does not use the cached text, so it returns 0 when no
        // parser can be obtained.
        return nativeTextParser?.count()
                ?: 0
    }

    /**
     * Returns null when the native page could not be loaded.
     */
    fun renderSubRegionToBitmap(bitmap: Bitmap, startX: Int, startY: Int, fullPageWidth: Int, fullPageHeight: Int, config: NativePageRenderingConfig, cancellationToken: Int): NativeRenderResult? {
        return nativePage?.renderPage(bitmap, startX, startY, fullPageWidth, fullPageHeight, config, cancellationToken)
    }

    fun renderToBitmapWithCache(bitmap: Bitmap, cache: PageBitmapCache, cacheKey: String, config: NativePageRenderingConfig, cancellationToken: Int): NativeRenderResult? {
        return nativePage?.renderPageWithCache(bitmap, cache.nativeCacheInstance, cacheKey, config, cancellationToken)
    }

    /**
     * @return The requested box, or null if the native page isn't available.
     */
    fun getBox(box: PdfBox): RectF? {
        return nativePage?.getBox(NativeConverters.pdfBoxToNativePdfBox(box));
    }

    /**
     * Returns the string representation of the page text in a designated range.
     * String index starts from 0.
     */
    fun getPageText(start: Int, length: Int): String {
        return nativeTextParser?.textForRange(start, length)
                ?: ""
    }

    fun getPageText(rectF: RectF): String {
        return nativeTextParser?.getTextForRect(rectF)
                ?: ""
    }

    fun getPageText(textBlocks: List<TextBlock>): String {
        // Returns an empty string without a parser. The block ranges are copied into an ArrayList
        // to pass to the native call.
        val nativeParser = nativeTextParser ?: return ""
        val nativeRanges = ArrayList(textBlocks.map { textBlock -> textBlock.range })
        return nativeParser.getTextForRanges(nativeRanges)
    }

    fun getPageTextRange(startIndex: Int, length: Int): NativeTextRange? {
        return nativeTextParser?.textRectsForRange(startIndex, length)
    }

    /**
     * Returns a list of [RectF] with all the available text rectangles.
     */
    fun getPageTextRects(addPadding: Boolean): List<RectF> {
        val textRects = nativeTextParser?.textRects() ?: return emptyList()
        // Markup rects are the padded variant and plain rects are the unpadded one.
        val fetchedRects = if (addPadding) textRects.markupRects else textRects.rects

        return NativeConverters.nativeRectDescriptorsToRects(fetchedRects)
    }

    /**
     * Returns the text rectangles included in the given [RectF]. Only full words will be retrieved.
     */
    fun getPageTextRects(squareRect: RectF, addPadding: Boolean): List<RectF> {
        // Defaults to whole words only.
        return getPageTextRects(squareRect, addPadding, true)
    }

    /**
     * Returns the text rectangles included in the given [RectF]. possibly as only full words.
     */
    fun getPageTextRects(squareRect: RectF, addPadding: Boolean, onlyFullWords: Boolean): List<RectF> {
        // Null and empty results both become an empty list.
        val rects = nativeTextParser?.textRectsBoundedByRect(squareRect, true, onlyFullWords, addPadding)
        return if (rects.isNullOrEmpty()) emptyList() else NativeConverters.nativeRectDescriptorsToRects(rects)
    }

    /**
     * Returns the text selection region between the two points specified in page coordinates.
     */
    fun getPageTextRects(firstPoint: PointF, lastPoint: PointF): NativeTextRange? {
        return nativeTextParser?.textRectsBetweenPoints(firstPoint, lastPoint)
    }

    /**
     * Returns the text blocks included in the given [RectF]s.
     */
    fun getPageTextBlocks(rects: List<RectF>, addPadding: Boolean): List<TextBlock> {
        // Every call obtains a new parser, so the parser is fetched once here and reused across
        // all rects.
        val nativeParser = nativeTextParser ?: return emptyList()
        return if (rects.isEmpty()) {
            emptyList()
        } else {
            val textBlockList: MutableList<TextBlock> = ArrayList(rects.size)
            for (boundingBox in rects) {
                // Uses partial words (onlyFullWords false), unlike the two-argument
                // getPageTextRects. Each word rect becomes its own TextBlock tagged with the
                // compound page index.
                val nativeRectDescriptors = nativeParser.textRectsBoundedByRect(boundingBox, true, false, addPadding)
                nativeRectDescriptors.forEach { nativeWordRect ->
                    getPageText(nativeWordRect.range.startPosition, nativeWordRect.range.length).let { text ->
                        val textBlock = TextBlock.create(compoundPageIndex, nativeWordRect.range, listOf(nativeWordRect.rect), text)
                        textBlockList.add(textBlock)
                    }
                }
            }
            textBlockList
        }
    }

    fun getWordAtPoint(x: Float, y: Float, tolerance: Float): NativeTextRange? {
        val result = nativeTextParser?.wordsAt( PointF(x, y), tolerance)
        // Only the first word found near the point is returned, and null when none is found.
        return if (result.isNullOrEmpty()) null else result[0]
    }

    fun getCharIndexAtPoint(x: Float, y: Float): Int {
        // The tolerance is fixed at 8. The result is -1 when no parser is available.
        return nativeTextParser?.charIndexAt(PointF(x, y), 8f) ?: -1
    }

    fun getTextRect(point: PointF, tolerance: Float): RectF? {
        return nativeTextParser?.textRectAt(point, tolerance)?.rect
    }

    fun clearTextCache() {
        // The next getPageText() call reparses the text.
        pageTextCache = null
    }

    companion object {

        /**
         * Returns the requested PDF page from the document.
         *
         * @param documentPageIndex the actual page index within the [NativeDocument].
         * @param compoundPageIndex the document page index.
         */
        fun getPdfPage(nativeDocument: NativeDocument, @IntRange(from = 0) documentPageIndex: Int, @IntRange(from = 0) compoundPageIndex: Int): PdfPage {
            // The page is loaded from nativeDocument by the constructor's default argument, and
            // that load may yield null. All page-backed methods then return null or empty values.
            return PdfPage(nativeDocument, documentPageIndex, compoundPageIndex)
        }
    }
}
