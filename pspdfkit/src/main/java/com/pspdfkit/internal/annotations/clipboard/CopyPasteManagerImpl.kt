/*
 * Copies annotations to the shared annotation clipboard and pastes fresh copies of its contents
 * onto a page of the current document. Copy, cut and paste all check the configuration's
 * copy-paste flag, and paste and cut do nothing until a document is set. Cut first copies, then
 * removes the originals. Paste moves the copies into place and adds them to the page, and every
 * removal or addition is grouped into one undoable edit.
 */
package com.pspdfkit.internal.annotations.clipboard

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe

/**
 * Copies annotations to the app-wide [AnnotationClipboard] and pastes copies of its annotations into
 * the document set with [setDocument]. Nothing is copied or pasted while copy and paste is disabled in
 * the configuration.
 */
internal class CopyPasteManagerImpl(
    context: Context,
    private val configuration: PdfConfiguration,
    private val onEditRecordedListener: OnEditRecordedListener,
) : CopyPasteManager {

    private var document: InternalPdfDocument? = null

    /**
     * Looked up on every use, so each manager works on the same app-wide clipboard.
     */
    private val clipboard get() = Modules.getAnnotationClipboard()

    fun setDocument(document: InternalPdfDocument) {
        this.document = document
    }

    /**
     * Reading the clipboard here can replace its contents with what is on the system clipboard.
     */
    override fun canPasteAnnotations(): Boolean =
        configuration.isCopyPasteEnabled && document != null && clipboard.getCurrentAnnotations().isNotEmpty()

    /**
     * Runs the paste on a background scheduler; a null result completes the Maybe empty.
     */
    override fun pasteAnnotationsAsync(pageIndex: Int): Maybe<List<Annotation>> =
        Maybe.fromCallable { pasteAnnotations(pageIndex) }.subscribeOn(Modules.getThreading().getBackgroundScheduler(PRIORITY))

    override fun pasteAnnotations(pageIndex: Int): List<Annotation>? = paste(pageIndex, null)

    override fun pasteAnnotationsAsync(pageIndex: Int, pagePosition: PointF): Maybe<List<Annotation>> =
        Maybe.fromCallable { pasteAnnotations(pageIndex, pagePosition) }
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(PRIORITY))

    override fun pasteAnnotations(pageIndex: Int, pagePosition: PointF): List<Annotation>? = paste(pageIndex, pagePosition)

    override fun copyAnnotationAsync(annotation: Annotation): Completable = copyAnnotationsAsync(listOf(annotation))

    /**
     * The check throws IllegalStateException when the copy is refused, so the Completable ends in
     * error.
     */
    override fun copyAnnotationsAsync(annotations: List<Annotation>): Completable =
        Completable.fromAction { check(copyAnnotations(annotations)) { "The annotations can't be copied." } }

    override fun copyAnnotation(annotation: Annotation): Boolean = copyAnnotations(listOf(annotation))

    override fun copyAnnotations(annotations: List<Annotation>): Boolean {
        if (!configuration.isCopyPasteEnabled || !clipboard.canAnnotationsBeCopied(annotations)) return false
        clipboard.setCurrentAnnotations(annotations)
        return true
    }

    override fun cutAnnotationAsync(annotation: Annotation): Completable = cutAnnotationsAsync(listOf(annotation))

    override fun cutAnnotationsAsync(annotations: List<Annotation>): Completable =
        Completable.fromAction { check(cutAnnotations(annotations)) { "The annotations can't be cut." } }
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(PRIORITY))

    override fun cutAnnotation(annotation: Annotation): Boolean = cutAnnotations(listOf(annotation))

    /**
     * Originals are removed only after the copy succeeded, so a refused cut leaves the page
     * untouched.
     */
    override fun cutAnnotations(annotations: List<Annotation>): Boolean {
        val provider = document?.annotationProvider ?: return false
        if (!copyAnnotations(annotations)) return false
        // One compound edit lets a single undo bring back every removed annotation.
        provider.createCompoundEditForAction(onEditRecordedListener) { annotations.forEach { provider.removeAnnotationFromPage(it) } }
        return true
    }

    /**
     * Adds copies of the clipboard's annotations to the page. With a position (in PDF coordinates) the
     * copies are moved together so that the centre of their joint bounds lands on it; they are then
     * kept inside the page.
     */
    private fun paste(pageIndex: Int, pagePosition: PointF?): List<Annotation>? {
        val document = document ?: return null
        if (!configuration.isCopyPasteEnabled || pageIndex !in 0 until document.pageCount) return null
        // The clipboard hands out its own objects, so each one is copied again and moved to the
        // target page before any change is made.
        val copies = clipboard.getCurrentAnnotations().map { annotation ->
            annotation.internal.copy.apply {
                internal.prepareForCopy()
                internal.properties.put(PAGE_INDEX_PROPERTY, pageIndex)
            }
        }
        if (copies.isEmpty()) return null

        // Sorting keeps left at or below right and top at or below bottom, so the union and the
        // edge checks below work on real minimum and maximum edges.
        val bounds = RectF(copies[0].boundingBox).apply { sort() }
        copies.forEach { bounds.union(RectF(it.boundingBox).apply { sort() }) }
        val pageSize = document.getPageSize(pageIndex)
        var dx = if (pagePosition != null) pagePosition.x - bounds.centerX() else 0f
        var dy = if (pagePosition != null) pagePosition.y - bounds.centerY() else 0f
        // Example: a page 600 wide with bounds 500 to 650 and dx 0 gives an overflow of 50, so dx
        // becomes -50. Left is then 450, so the next line adds nothing. Bounds wider than the page
        // end with their left edge at 0, because the left check runs last.
        dx -= (bounds.right + dx - pageSize.width).coerceAtLeast(0f)
        dx += (-(bounds.left + dx)).coerceAtLeast(0f)
        dy -= (bounds.bottom + dy - pageSize.height).coerceAtLeast(0f)
        dy += (-(bounds.top + dy)).coerceAtLeast(0f)
        if (dx != 0f || dy != 0f) {
            copies.forEach { copy ->
                val oldBoundingBox = copy.boundingBox
                val newBoundingBox = RectF(oldBoundingBox).apply { offset(dx, dy) }
                // Gets both boxes while the copy still holds the old one, so the transform can
                // follow the move.
                copy.updateTransformationProperties(newBoundingBox, oldBoundingBox)
                copy.boundingBox = newBoundingBox
            }
        }

        val provider = document.annotationProvider
        // All copies are added in one compound edit, so a single undo removes the whole paste.
        provider.createCompoundEditForAction(onEditRecordedListener) { copies.forEach { provider.addAnnotationToPage(it) } }
        return copies
    }

    private companion object {
        const val PRIORITY = PriorityScheduler.PRIORITY_NORMAL
        /** Property key of an annotation's page index. */
        const val PAGE_INDEX_PROPERTY = 1
    }
}
