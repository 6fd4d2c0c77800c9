package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntRange
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.shapes.ErasableShape
import com.pspdfkit.internal.annotations.shapes.annotations.InkAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.undo.CompoundEdit
import com.pspdfkit.internal.undo.Edit
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEdit
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.internal.views.annotations.ShapeAnnotationView
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.math.abs
import kotlin.math.max

internal class EraserAnnotationModeHandler(
    private val handler: AnnotationCreationSpecialModeHandler,
    private val eraserCirclePaint: Paint,
    /** A View that is used for rendering the annotations, instead of the Layer in PageLayout. */
    private val extractedAnnotationsView: ShapeAnnotationView,
) : AnnotationPageModeHandler, AnnotationProvider.OnAnnotationUpdatedListener {

    // Transformation matrix from PDF to view space.
    protected val pdfToViewTransformation = Matrix()

    // Cached local visible rect of the page.
    private val localVisibleRect = Rect()

    /** Path of the eraser circle drawn around the touch position. */
    private val eraserCirclePath = Path()

    /** Document of which page the creator draws on. */
    protected var document: PdfDocument? = null

    /** Page index of page the creator draws on. */
    @IntRange(from = 0)
    protected var pageIndex = 0

    /** Current scale of the page. */
    protected var currentScale = 0f

    /** Current PageLayout that contains this view. */
    private var pageLayout: PageLayout? = null

    /** Current SpecialModeView. */
    private var specialModeView: SpecialModeView? = null

    /** Last position of a touch that drew on the annotations. */
    private var lastTouchX = 0f

    /** Last position of a touch that drew on the annotations. */
    private var lastTouchY = 0f

    /**
     * If current touch position is outside the page's bounds.
     * In such case, input is ignored until the touch returns into bounds.
     */
    private var fingerCurrentlyOutOfBounds = false

    /** Is finger currently touching. */
    private var isTouching = false

    /** Radius of our eraser circle, recalculated when the line width changes. */
    private var pathRadius = 0f

    /** Subscription that loads all annotations on the page and extracts them. */
    private var extractAnnotationsDisposable: Disposable? = null

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        this.pageLayout = specialModeView.parentView
        pageIndex = pageLayout?.state?.pageIndex ?: 0
        document = pageLayout?.state?.document as? PdfDocument
        pageLayout?.getPdfToViewTransformation(pdfToViewTransformation)
        pageLayout?.getLocalVisibleRect(localVisibleRect)
        currentScale = pageLayout?.state?.zoom ?: 0f
        handler.annotationEventDispatcher.addOnAnnotationUpdatedListener(this)
        handler.onEnterAnnotationCreationMode(this)

        // Add a ShapeAnnotationView which will render all currently drawable annotations.
        extractedAnnotationsView.parent?.let {
            (it as ViewGroup).removeView(extractedAnnotationsView)
        }
        pageLayout?.addView(extractedAnnotationsView)

        // Bring special mode view to the front, so we can receive the input events.
        specialModeView.bringToFront()

        // Get all annotations on the page and extract them.
        extractAnnotations()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event.x, event.y)
            MotionEvent.ACTION_MOVE -> onTouchMove(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> finishGesture()
        }
        // Every event is consumed, including moves that are ignored, and the view is redrawn to
        // move or hide the circle.
        specialModeView!!.updateView()
        return true
    }

    override fun onPageViewUpdated(drawMatrix: Matrix) {
        // Cache local visible rect.
        pageLayout!!.getLocalVisibleRect(localVisibleRect)
        // Save current scale for input transformations.
        currentScale = pageLayout!!.state.zoom
        // Update page to view transformation matrix.
        if (pdfToViewTransformation != drawMatrix) {
            pdfToViewTransformation.set(drawMatrix)
        }

        extractedAnnotationsView.onPageViewUpdated(pdfToViewTransformation, currentScale)
    }

    override fun onDraw(canvas: Canvas) {
        if (isTouching) {
            canvas.save()
            // The circle path is built around the origin, so it is translated to the touch point.
            canvas.translate(lastTouchX, lastTouchY)
            canvas.drawPath(eraserCirclePath, eraserCirclePaint)
            canvas.restore()
        }
    }

    override fun onChangeMode(): Boolean {
        // Save annotations.
        saveAnnotations()
        // Stop receiving annotation events.
        handler.annotationEventDispatcher.removeOnAnnotationUpdatedListener(this)
        // Keep this handler as the view holder of the special mode view.
        specialModeView!!.setPageModeHandlerViewHolder(this)
        // Hand the extracted annotations back to the page.
        returnExtractedAnnotationsToPage()

        return false
    }

    override fun onExitMode(): Boolean {
        // Exiting performs the same save and hand-back as changing mode, then notifies the handler
        // of the exit.
        onChangeMode()
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    override fun onRecycleMode(): Boolean {
        saveAnnotations()
        handler.annotationEventDispatcher.removeOnAnnotationUpdatedListener(this)
        // Unlike onChangeMode(), recycling clears the view holder right away instead of keeping
        // this handler.
        specialModeView!!.removePageModeHandlerViewHolder()
        returnExtractedAnnotationsToPage()
        handler.onRecycleAnnotationCreationMode(this)

        return false
    }

    override fun getPageModeHandlerType(): PageModeHandlerType {
        return PageModeHandlerType.ERASER_ANNOTATIONS
    }

    /** Gets all annotations on the page and extracts them to a separate layer. This will make it so they can be interacted with. */
    private fun extractAnnotations() {
        // Drops any earlier extraction still in flight before starting a new one.
        extractAnnotationsDisposable.safelyDispose()
        extractAnnotationsDisposable =
            document?.let {
                // Results are delivered on the main thread, because the subscriber updates views.
                document!!.annotationProvider.getAnnotationsAsync(pageIndex)
                    .flatMapIterable { it }
                    .filter { annotation ->
                        shouldBeExtracted(annotation)
                    }
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        extractedAnnotationsView.annotations = it
                        // Kept invisible until the page stops rendering these annotations, so they
                        // are never drawn twice.
                        extractedAnnotationsView.visibility = View.INVISIBLE

                        refreshPageRenderingForAnnotations(it)
                    }
            }
    }

    /**
     * An eraser should only extract the annotations that can be saved in some way.
     * This is why we aren't extracting AP annotations because we won't be able to update them.
     */
    private fun shouldBeExtracted(annotation: Annotation): Boolean {
        return annotation.type == AnnotationType.INK
                && !annotation.hasFlag(AnnotationFlags.READONLY)
                && !annotation.isLocked
                && !annotation.hasLockedContents()
                && !annotation.hasFlag(AnnotationFlags.HIDDEN)
                && !annotation.hasFlag(AnnotationFlags.NOVIEW)
                && !annotation.isReply
    }

    /**
     * Disables the page rendering of the given annotations and shows the extracted annotations
     * view once that is done.
     */
    private fun refreshPageRenderingForAnnotations(annotations: List<Annotation>) {
        // Temporarily change the rendering for this annotation.
        pageLayout?.annotationRenderingCoordinator?.disableRenderingForAnnotations(
            annotations
        ) {
            extractedAnnotationsView.visibility = View.VISIBLE
        }
    }

    // Annotation events keep the extracted ink annotations in sync with the page.

    override fun onAnnotationCreated(annotation: Annotation) {
        onAnnotationUpdated(annotation)
    }

    override fun onAnnotationUpdated(annotation: Annotation) {
        if (annotation.pageIndex == pageIndex && shouldBeExtracted(annotation)) {
            extractedAnnotationsView.addAnnotations(annotation)
            refreshPageRenderingForAnnotations(listOf(annotation))
            specialModeView?.updateView()
        }
    }

    override fun onAnnotationRemoved(annotation: Annotation) {
        // Only the page and type are checked, so any removed ink annotation on this page is
        // dropped from the view.
        if (annotation.pageIndex == pageIndex && annotation.type == AnnotationType.INK) {
            extractedAnnotationsView.removeAnnotations(annotation)
            specialModeView?.updateView()
        }
    }

    override fun onAnnotationZOrderChanged(
        pageIndex: Int,
        oldOrder: List<Annotation>,
        newOrder: List<Annotation>
    ) = Unit

    /**
     * Re-enables the page rendering of the extracted annotations and removes the
     * ShapeAnnotationView with the extracted annotations from the page.
     */
    private fun returnExtractedAnnotationsToPage() {
        // Disposing first stops a pending extraction from filling the view after it has been
        // handed back.
        extractAnnotationsDisposable = extractAnnotationsDisposable.safelyDispose()

        // If no annotations were extracted, simply remove the view.
        if (extractedAnnotationsView.annotations.isEmpty()) {
            pageLayout!!.removeView(extractedAnnotationsView)
            return
        }

        // Allow the annotation rendering again.
        pageLayout?.annotationRenderingCoordinator?.enableRenderingForAnnotations(
            extractedAnnotationsView.annotations
        ) {
            // getLocalVisibleRect() returns false when the page is not on screen. In that case,
            // the page is refreshed instead of just updated.
            val isVisible = pageLayout!!.getLocalVisibleRect(Rect())
            if (isVisible) {
                // Make sure the PDF view is updated with the latest changes to it.
                pageLayout!!.updateView()
                specialModeView!!.removePageModeHandlerViewHolder()
                // Getting rid of the extracted annotations view.
                pageLayout!!.removeView(extractedAnnotationsView)
            } else {
                pageLayout!!.removeView(extractedAnnotationsView)
                specialModeView!!.removePageModeHandlerViewHolder()
                pageLayout!!.refreshRendering(true, null)
            }
        }
    }

    override fun getAnnotationTool(): AnnotationTool {
        return AnnotationTool.ERASER
    }

    override fun getAnnotationToolVariant(): AnnotationToolVariant {
        return AnnotationToolVariant.defaultVariant()
    }

    //region Input Processing

    @UiThread
    private fun onTouchDown(x: Float, y: Float) {
        fingerCurrentlyOutOfBounds = false
        isTouching = true
        lastTouchX = x
        lastTouchY = y

        val screenDensity =
            handler.context.resources.displayMetrics
                .density
        val lineWidth = handler.thickness
        // The radius is never below the ring width plus one pixel. With density 2 and
        // ERASER_CIRCLE_LINE_WIDTH_DP 3, the minimum is 3 * 2 + 1 = 7 px. A thickness of 2 gives 4
        // px, so 7 px is used.
        val fullRadius =
            max(
                (lineWidth * screenDensity).toDouble(),
                (ERASER_CIRCLE_LINE_WIDTH_DP * screenDensity + 1).toDouble(),
            )
                .toFloat()
        // The path is rebuilt only when the radius changes, not on every touch down.
        if (fullRadius != pathRadius) {
            pathRadius = fullRadius
            eraserCirclePath.reset()
            // EVEN_ODD fill of two concentric circles paints only the ring between them. In the
            // example above, the inner radius is 7 - 6 = 1 px, so it stays positive.
            eraserCirclePath.fillType = Path.FillType.EVEN_ODD
            eraserCirclePath.addCircle(0f, 0f, pathRadius, Path.Direction.CW)
            eraserCirclePath.addCircle(
                0f,
                0f,
                pathRadius - ERASER_CIRCLE_LINE_WIDTH_DP * screenDensity,
                Path.Direction.CW,
            )
        }

        // If our current scale is below the limit, force the surface to always render with HQ.
        if (currentScale < HIGH_QUALITY_DRAWING_SCALE_LIMIT) {
            extractedAnnotationsView.setForceHighQualityDrawing(true)
        }

        // Erase at the touch position in unscaled coordinates.
        eraseAt(x / currentScale, y / currentScale, pathRadius / currentScale)
    }

    @UiThread
    private fun onTouchMove(xPosition: Float, yPosition: Float) {
        var x = xPosition
        var y = yPosition
        var insideOfPage = false
        if (MathUtils.isValueBetween(x, 0f, pageLayout!!.width.toFloat(), true) &&
            MathUtils.isValueBetween(y, 0f, pageLayout!!.height.toFloat(), true)
        ) {
            // If we were outside and we're now back in, swap outside before processing.
            if (fingerCurrentlyOutOfBounds) {
                // Handle this as a touch down.
                onTouchDown(x, y)
                return
            } else {
                insideOfPage = true
            }
        }

        // Handle the point being out of bounds.
        if (!insideOfPage) {
            // If we're already outside, do nothing.
            if (fingerCurrentlyOutOfBounds) {
                return
            } else {
                // If we were in page but now we're not, swap outside.
                fingerCurrentlyOutOfBounds = true
            }
        }

        // Clamp the position to make it inside of the page so we don't draw half of our cursor outside.
        x = MathUtils.clamp(x, pathRadius, (pageLayout!!.width - pathRadius).toFloat())
        y = MathUtils.clamp(y, pathRadius, (pageLayout!!.height - pathRadius).toFloat())
        // Filter out small movements.
        val dx = abs(x - lastTouchX)
        val dy = abs(y - lastTouchY)
        // The first move that leaves the page bypasses the slop check, so erasing always reaches
        // the edge.
        if (fingerCurrentlyOutOfBounds || (dx > TOUCH_SLOP_PX || dy > TOUCH_SLOP_PX)) {
            lastTouchX = x
            lastTouchY = y
            eraseAt(x / currentScale, y / currentScale, pathRadius / currentScale)

            // Hides the circle once the finger has left the page; onTouchDown shows it again on
            // re-entry.
            if (fingerCurrentlyOutOfBounds) {
                // We've erased up to where the touch moved out of bounds, so stop showing the eraser circle.
                isTouching = false
            }
        }
    }

    /** Disables `HQ` forced drawing, ends the touch and persists the annotations. */
    private fun finishGesture() {
        isTouching = false
        extractedAnnotationsView.setForceHighQualityDrawing(false)
        // Each lifted or cancelled gesture writes its changes to the provider right away.
        saveAnnotations()
    }

    private fun eraseAt(x: Float, y: Float, radius: Float) {
        var isModified = false

        extractedAnnotationsView.shapes.forEach { item ->
            if (item is ErasableShape) {
                // Uses the non-short-circuit `or` so every erasable shape gets erased at this
                // point. With `||`, shapes after the first modified one would be skipped.
                isModified = isModified or item.eraseAt(x, y, radius)
            }
        }

        if (isModified) {
            extractedAnnotationsView.refreshRendering()
        }
    }

    //endregion

    /**
     * Takes the drawn annotations and saves them into the annotation provider.
     * Only annotations whose shapes were modified are saved.
     */
    private fun saveAnnotations() {
        // Nothing was extracted, so there is nothing to save.
        if (extractedAnnotationsView.annotations.isEmpty()) {
            return
        }

        // Snapshots of both lists, taken before annotations are removed or changed below.
        val annotations = ArrayList(extractedAnnotationsView.annotations)
        val shapes = ArrayList(extractedAnnotationsView.shapes)
        val annotationsToRefresh: MutableList<InkAnnotation> = ArrayList()
        val edits: MutableList<Edit> = ArrayList()

        for (i in annotations.indices) {
            // The loop relies on annotations and shapes being index-aligned, so that shapes[i] is
            // the shape of annotations[i]. Entries that are not ink on both sides are skipped.
            if (annotations[i] !is InkAnnotation || shapes[i] !is InkAnnotationShape) continue

            val currentlyAttachedAnnotation = annotations[i] as InkAnnotation
            val updatedShapeAnnotation = shapes[i] as InkAnnotationShape

            if (updatedShapeAnnotation.isDirty) {
                val lines =
                    updatedShapeAnnotation.getLinesInPdfCoordinates(
                        pdfToViewTransformation,
                        currentScale,
                    )

                // An erased shape with no lines left removes the whole annotation from the page
                // instead of storing an empty line list.
                if (lines.isEmpty()) {
                    // Erase entire annotation.
                    document?.getAnnotationProvider()?.removeAnnotationFromPage(
                        currentlyAttachedAnnotation,
                    )
                } else {
                    // An undo edit is recorded only when the lines actually differ.
                    if (currentlyAttachedAnnotation.getLines() != lines) {
                        edits.add(
                            AnnotationPropertyEdit(
                                currentlyAttachedAnnotation,
                                100,
                                currentlyAttachedAnnotation.getLines(),
                                lines,
                            ),
                        )
                    }

                    // Set the updated lines on the annotation.
                    currentlyAttachedAnnotation.setLines(lines)
                }
                annotationsToRefresh.add(currentlyAttachedAnnotation)
            }
        }
        // Save any modifications that we stored up as undo-able edits to the edit manager.
        if (edits.size > 0) {
            // All line changes from one save are grouped into a single compound edit, so they undo
            // as one step.
            handler.onEditRecordedListener.onEditRecorded(CompoundEdit(edits))
        }

        // Request this view to re-render them.
        pageLayout?.annotationRenderingCoordinator?.refreshRenderingForAnnotations(
            annotationsToRefresh,
            false,
            null,
        )
    }

    companion object {

        /**
         * Size of how many pixels the current finger position has to move in order for
         * new input to be processed.
         */
        private const val TOUCH_SLOP_PX = 4f

        /**
         * Stroke width of eraser circle.
         * This one is used both in converting to pixels and in addition to the radius.
         */
        const val ERASER_CIRCLE_LINE_WIDTH_DP = 3

        /**
         * If current scale of the zoom is below this value, we'll always be rendering with HQ.
         */
        private const val HIGH_QUALITY_DRAWING_SCALE_LIMIT = 3f
    }
}
