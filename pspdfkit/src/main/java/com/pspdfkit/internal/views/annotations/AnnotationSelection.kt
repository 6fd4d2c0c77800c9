package com.pspdfkit.internal.views.annotations

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.view.children
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isBaseLineAnnotation
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.model.PdfRect
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.MathUtils.clamp
import com.pspdfkit.internal.utilities.MathUtils.equal
import com.pspdfkit.internal.utilities.MathUtils.getCornersOfRotatedRect
import com.pspdfkit.internal.utilities.MathUtils.getRotatedSize
import com.pspdfkit.internal.utilities.MathUtils.max
import com.pspdfkit.internal.utilities.MathUtils.min
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.flipVertical
import com.pspdfkit.internal.utilities.toPdfRect
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.internal.views.annotations.AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener
import com.pspdfkit.internal.views.annotations.selection.RotationHelper
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.utils.FreeTextAnnotationUtils
import com.pspdfkit.utils.Size
import java.lang.Math.toRadians
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

internal class AnnotationSelection(
    private var selectionLayout: AnnotationSelectionLayout,
    private val pdfConfiguration: PdfConfiguration,
    themeConfiguration: AnnotationThemeConfiguration
) :
    AnnotationSelectionController,
    AnnotationSelectionPresenter {

    companion object {
        const val NO_EDIT_HANDLE = -1
    }

    private var rectangleChangedListener: MultiSelectionRectangleChangedListener? = null
    private val pageRect: RectF = RectF()

    private val maxSelectionBoundingBox: PdfRect = PdfRect()
    private val contentSizeReuse: RectF = RectF()

    override var isEditingEnabled = true
        set(isEditable) {
            if (field == isEditable) return
            field = isEditable
            selectionLayout.invalidate()
            selectionLayout.requestLayout()
        }
    private var isRotationEnabled = true

    private var showBoundingBox = true
    private var isResizeEnabled = true
    private var isDraggingEnabled = true

    private var isResizeGuidesEnabled = false

    /**
     * Resize keep aspect flag, is null if this flag is not set by the user and will be derived from annotation properties.
     */
    private var isKeepAspectRatioEnabled: Boolean? = null

    private var maintainAspectRatio = false
    private var supportsResizeGuides = false

    private var isSelectionResizable = false
    private var isSelectionDraggable = false
    override var isWritingModeActive = false
        private set
    var isSelectionLocked = false
        private set
    private var isSelectionLockedContents = false
    private var minimumSelectionSize = Size(0f, 0f)
    private var isAnnotationCallout = false

    private var pageRotation = 0

    private var hideTouchedHandle = false
    override var touchedHandle = EditModeHandle(null)

    /**
     * Rect that will be drawn on the page view when user is dragging on the empty space.
     */
    override var draggedRectangleForMultiSelection: RectF? = null
        private set

    override val isInRectangleSelectionMode: Boolean
        get() = draggedRectangleForMultiSelection != null

    override fun setMultiSelectionRectangleChangedListener(listener: MultiSelectionRectangleChangedListener?) {
        rectangleChangedListener = listener
    }

    /**
     * A second start while a rectangle selection is already in progress is ignored, so the start
     * point is kept.
     */
    fun startRectangleSelectionMode(startPoint: PointF, themeConfiguration: AnnotationThemeConfiguration) {
        if (isInRectangleSelectionMode) return

        draggedRectangleForMultiSelection = RectF(startPoint.x, startPoint.y, startPoint.x, startPoint.y)
        rectangleChangedListener?.onMultiSelectionRectangleStarted(themeConfiguration)
    }

    /**
     * Only the corner at the end of the drag moves. The rect can be unsorted, with right less than
     * left, when the drag goes up or to the left.
     */
    fun stretchRectangleSelectionTo(pdfPoint: PointF) {
        draggedRectangleForMultiSelection?.let {
            it.right = pdfPoint.x
            it.bottom = pdfPoint.y
            rectangleChangedListener?.onMultiSelectionRectangleChanged(it)
        }
    }

    fun finishRectangleSelectionMode() {
        rectangleChangedListener?.onMultiSelectionRectangleFinished()
        draggedRectangleForMultiSelection = null
    }

    fun setNewLayout(selectionLayout: AnnotationSelectionLayout) {
        this.selectionLayout = selectionLayout
        selectionLayout.setPresenter(this)
    }

    private var measurementSnappingHandler: MeasurementSnappingHandler? = null

    fun setMeasurementSnappingHandler(measurementSnappingHandler: MeasurementSnappingHandler?) {
        this.measurementSnappingHandler = measurementSnappingHandler
    }

    init {
        selectionLayout.setPresenter(this)
        isRotationEnabled = pdfConfiguration.isAnnotationRotationEnabled
        applyTheme(pdfConfiguration, themeConfiguration)
    }

    override fun isResizeEnabled(): Boolean {
        return isResizeEnabled && isSelectionResizable
    }

    override fun setResizeEnabled(isResizeEnabled: Boolean) {
        if (this.isResizeEnabled == isResizeEnabled) return
        this.isResizeEnabled = isResizeEnabled
        selectionLayout.invalidate()
    }

    override fun isResizeGuidesEnabled(): Boolean {
        return isResizeGuidesEnabled
    }

    override fun setResizeGuidesEnabled(isResizeGuidesEnabled: Boolean) {
        if (this.isResizeGuidesEnabled == isResizeGuidesEnabled) return
        this.isResizeGuidesEnabled = isResizeGuidesEnabled
        selectionLayout.invalidate()
    }

    /**
     * A null value means the aspect ratio setting has not been set yet, so the first call always
     * stores the value, even false.
     */
    override fun setKeepAspectRatioEnabled(keepAspectRatio: Boolean) {
        if (isKeepAspectRatioEnabled != null && isKeepAspectRatioEnabled == keepAspectRatio) return
        isKeepAspectRatioEnabled = keepAspectRatio
        refreshResizeGuidesFlags()
        selectionLayout.requestLayout()
    }

    override fun isKeepAspectRatioEnabled(): Boolean? {
        return isKeepAspectRatioEnabled
    }

    override fun isDraggingEnabled(): Boolean {
        return isDraggingEnabled && isSelectionDraggable
    }

    override fun setDraggingEnabled(isDragEnabled: Boolean) {
        if (isDraggingEnabled == isDragEnabled) return

        isDraggingEnabled = isDragEnabled
        selectionLayout.invalidate()
    }

    override fun isRotationEnabled(): Boolean {
        return isRotationEnabled
    }

    override fun setRotationEnabled(isRotationEnabled: Boolean) {
        if (this.isRotationEnabled == isRotationEnabled) return
        this.isRotationEnabled = isRotationEnabled
        selectionLayout.invalidate()
    }

    override fun getAnnotationSelectionViewThemeConfiguration(): AnnotationSelectionViewThemeConfiguration {
        return selectionLayout.annotationSelectionViewThemeConfiguration
    }

    override fun setAnnotationSelectionViewThemeConfiguration(configuration: AnnotationSelectionViewThemeConfiguration) {
        Preconditions.requireArgumentNotNull(configuration, "configuration")
        selectionLayout.annotationSelectionViewThemeConfiguration = configuration
    }

    /**
     * Sets the theme in the selection layout and applies AnnotationSelectionController-specific theming.
     */
    fun applyTheme(configuration: PdfConfiguration, themeConfiguration: AnnotationThemeConfiguration) {
        selectionLayout.applyTheme(themeConfiguration)
        // A border narrower than 1 hides the bounding box.
        showBoundingBox = themeConfiguration.selectionBorderWidth >= 1
        isResizeEnabled = configuration.selectedAnnotationResizeEnabled
        isResizeGuidesEnabled = configuration.selectedAnnotationResizeGuidesEnabled
        isEditingEnabled = true
        isDraggingEnabled = true
        isSelectionLocked = false
        isSelectionLockedContents = false
        isKeepAspectRatioEnabled = null
    }

    /**
     * Recomputes the smallest selection size that keeps every child at or above its own minimum
     * size, assuming all children scale with the selection. maxSelectionBoundingBox only ever
     * grows here; setSelectedViews resets it.
     */
    override fun updateSelectionBoundingBox() {
        selectionLayout.updateLayoutParams()

        val selectionBoundingBox = requireNotNull(selectionLayout.layoutParams).pageRect.pageRect
        val currentSelectionWidth = selectionBoundingBox.width()
        val currentSelectionHeight = abs(selectionBoundingBox.height())

        var minSelectionWidth = 0f
        var minSelectionHeight = 0f

        val childCount = selectionLayout.childCount
        for (child in selectionLayout.children) {
            val annotationView = child as? AnnotationView<*>
            val annotation = annotationView?.annotation ?: continue
            val boundingBox = annotation.boundingBox
            val minimumSize = annotation.minimumSize
            val annotationWidth = boundingBox.width()
            val annotationHeight = abs(boundingBox.height())
            // With several children, each annotation's share of the selection turns its minimum
            // into a selection minimum. For example, a selection 200 wide, an annotation 50 wide
            // and a minimum of 10 give a share of 0.25, so 10 / 0.25 = 40. The result is capped at
            // the annotation's current width of 50.
            val currentWidthForCalculation =
                if (childCount > 1) annotationWidth / currentSelectionWidth else 1f
            val currentHeightForCalculation =
                if (childCount > 1) annotationHeight / currentSelectionHeight else 1f
            // The largest requirement across all children wins, because shrinking the selection
            // below it would push that child under its minimum.
            minSelectionWidth = max(
                minSelectionWidth,
                min(annotationWidth, minimumSize.width / currentWidthForCalculation)
            )
            minSelectionHeight = max(
                minSelectionHeight,
                min(annotationHeight, minimumSize.height / currentHeightForCalculation)
            )
        }
        minimumSelectionSize = Size(minSelectionWidth, minSelectionHeight)
        maxSelectionBoundingBox.left = min(maxSelectionBoundingBox.left, selectionBoundingBox.left)
        maxSelectionBoundingBox.right = max(maxSelectionBoundingBox.right, selectionBoundingBox.right)
        maxSelectionBoundingBox.bottom = min(maxSelectionBoundingBox.bottom, selectionBoundingBox.bottom)
        maxSelectionBoundingBox.top = max(maxSelectionBoundingBox.top, selectionBoundingBox.top)
    }

    /**
     * Get the type of EditMode from a touch point.
     * @param e the motion event used for touching.
     * @return the type of EditMode that is in use.
     */
    internal fun getEditModeFromTouch(e: MotionEvent): EditMode? {
        // Editing is not possible while editing is disabled or writing mode is active.
        if (!isEditingEnabled || isWritingModeActive) return null

        val editHandle = selectionLayout.getTouchedEditHandleIndex(e, canUseEditHandles())

        return if (editHandle != NO_EDIT_HANDLE) {
            // The user has touched one of the edit handles.
            EditMode.editWithHandle(editHandle)
        } else {
            val handle = selectionLayout.getTouchedScaleHandle(e, canResizeSelection())
            if (handle != null) {
                // The user has touched one of the scale handles.
                EditMode.scaleWithHandle(
                    handle,
                    RectF(requireNotNull(selectionLayout.layoutParams).pageRect.pageRect),
                    selectedAnnotations
                )
            } else if (selectionLayout.isInView(e) && canDragSelection()) {
                // The user has touched inside the selection.
                EditMode.drag()
            } else {
                // The user hasn't touched inside the selection or one of the selection handles.
                null
            }
        }
    }

    private val selectedAnnotations: List<Annotation>
        get() = selectionLayout
            .children
            .mapNotNull { (it as? AnnotationView<*>)?.annotation }
            .toList()

    /**
     * Adds the provided selectedViews to the selection layout.
     *
     * @param selectedViews The views to add to the selection layout.
     * @throws IllegalArgumentException if selectedViews does not use PageViewGroup.LayoutParams, or any of the views are not representing a PDF annotation.
     */
    fun setSelectedViews(vararg selectedViews: AnnotationView<*>) {
        // Everything from the previous selection is cleared first, including the maximum bounding
        // box, before the new views are checked and added.
        selectionLayout.removeAllViews()
        isWritingModeActive = false
        maxSelectionBoundingBox.set(0f, 0f, 0f, 0f)

        for (selectedView in selectedViews) {
            val view = selectedView.asView()
            val layoutParams = view.layoutParams
            // Every view is checked before it is added. An invalid view throws partway through, so
            // the views added before it stay in the layout.
            if (layoutParams !is OverlayLayoutParams) {
                throw IllegalArgumentException("Selected views have to use PageViewGroup.LayoutParams")
            } else if (selectedView.annotation == null) {
                throw IllegalArgumentException("Selected views have to be bound to an Annotation.")
            }
            selectionLayout.addView(view, layoutParams)
        }

        // Set the default drawables
        if (selectedViews.size == 1) {
            val annotation = requireNotNull(selectedViews[0].annotation) {
                "annotationView isn't bound to an annotation."
            }
            // Stamps don't get rotation-capable scale handle drawables.
            selectionLayout.setScaleHandleDrawablesSupportRotation(annotation.type != AnnotationType.STAMP)
        }
        selectionLayout.rotationHandler.setSelectedViews(
            selectedViews
                .filterIsInstance<AnnotationView<Annotation>>()
                .toTypedArray()
        )

        updateSelectionBoundingBox()
        refresh()
    }

    /**
     * Determine if a selection can be resized by checking if all selected
     * annotations are resizable.
     */
    override fun refreshSelectionResizable() {
        isSelectionResizable = true
        isSelectionDraggable = true
        for (child in selectionLayout.children) {
            val childView = child as? AnnotationView<*> ?: continue

            val annotations = if (childView is AnnotationViewGroup<*>) {
                childView.getAnnotations()
            } else {
                listOfNotNull(childView.annotation)
            }
            for (annotation in annotations) {
                isSelectionResizable = isSelectionResizable && isResizable(annotation)
                isSelectionDraggable = isSelectionDraggable && isDraggable(annotation)
                if (!isSelectionResizable && !isSelectionDraggable) {
                    return
                }
            }
        }
    }

    private fun isResizable(annotation: Annotation): Boolean {
        // Annotations flagged NOZOOM are never resizable, even when the annotation itself allows
        // it.
        return annotation.isResizable && !annotation.hasFlag(AnnotationFlags.NOZOOM)
    }

    private fun isDraggable(annotation: Annotation): Boolean {
        return PresentationUtils.isAnnotationDraggable(annotation)
    }

    /**
     * A value set explicitly for keeping the aspect ratio wins. Otherwise the aspect ratio is kept
     * if any selected annotation requires it.
     */
    override fun refreshResizeGuidesFlags() {
        maintainAspectRatio = isKeepAspectRatioEnabled
            ?: selectionLayout.children.any {
                val annotation = (it as? AnnotationView<*>)?.annotation ?: return@any false
                PresentationUtils.shouldMaintainAnnotationAspectRatio(annotation)
            }

        supportsResizeGuides = selectionLayout.children.any {
            val annotation = (it as? AnnotationView<*>)?.annotation ?: return@any false
            PresentationUtils.shouldSnapToResizeGuides(annotation)
        }
    }

    /**
     * Update annotation in response to EventAction. If we are dragging/editing annotation
     * with multiple handles // if we are working with moveDelta
     * we will also get MotionEvent provided in event value.
     */
    internal fun editAnnotationWithMotionEventOrMoveDelta(mode: EditMode, event: MotionEvent?, dX: Float, dY: Float) {
        // Edit handles move a single point, the rotation handle is handled by the rotation
        // handler, and everything else offsets the selection edges.
        if (mode.editModeHandle.editHandle != NO_EDIT_HANDLE) {
            // If we use edit handler we should handle touch and snap properly.
            setAnnotationPointFromTouch(event, mode)
        } else if (mode.editModeHandle.scaleHandle === ScaleHandle.ROTATION) {
            // Rotation is handled by the rotation handler.
            selectionLayout.rotationHandler.rotateAnnotationTo(event)
        } else {
            // With a single child and no resize guides, the delta is taken from the absolute touch
            // position relative to the handle, so the handle follows the finger exactly. Otherwise
            // the incremental dX and dY are used.
            getPdfScaleOffsetFromTouch(event, mode)?.let { pdfScaleOffset ->
                // If we use scale handler we should also do the conversion from touch point to pdf.
                offsetSelectionByPdfDelta(pdfScaleOffset.x, pdfScaleOffset.y, mode, event)
            } ?: run {
                // If no motion event is present, we should just pass dX and dY.
                offsetSelectionByPdfDelta(dX, dY, mode, event)
            }
        }
    }

    /**
     * This only applies to a single selected annotation whose point list has the touched index.
     */
    private fun setAnnotationPointFromTouch(event: MotionEvent?, mode: EditMode) {
        if (event == null ||
            mode.editModeHandle.editHandle >= selectionLayout.editHandleCenters.size ||
            selectionLayout.childCount != 1
        ) {
            return
        }

        val editHandleIndex = mode.editModeHandle.editHandle
        val selectedAnnotationView = selectionLayout.getSelectedAnnotationView(0) ?: return
        val annotation = selectedAnnotationView.annotation ?: return
        val newPoints = PresentationUtils.getPoints(annotation).map { PointF(it.x, it.y) }
        if (editHandleIndex >= newPoints.size) return
        selectionLayout.setCurrentEditHandlerIndex(editHandleIndex)

        // View point to pdf point, clamp to the page size.
        var point = PointF(event.x, event.y)
        val pdfTransformation = selectionLayout.pdfToViewTransformation
        TransformationUtils.convertViewPointToPdfPoint(point, pdfTransformation)

        // Rect containing only the current PDF page. View minus PagePadding.
        val bounds = selectionLayout.getPdfViewGroup().pdfRect
        point.x = MathUtils.clamp(point.x, bounds.left, bounds.right)
        point.y = MathUtils.clamp(point.y, bounds.bottom, bounds.top)

        // Snap baseline annotations with the measurement snapping handler.
        val type = annotation.type
        if (isBaseLineAnnotation(type)) {
            point = measurementSnappingHandler
                ?.snapPdfPoint(point)
                ?: point
        }

        // Snap to the helper lines.
        TransformationUtils.convertPdfPointToViewPoint(point, pdfTransformation)
        point = selectionLayout.angularGuidesHelper.getSnappingPointForHelperLinesWithOffset(
            point, selectionLayout.left.toFloat(), selectionLayout.top.toFloat()
        )

        // Apply new point to annotation.
        TransformationUtils.convertViewPointToPdfPoint(point, pdfTransformation)
        newPoints[editHandleIndex].set(point)

        // Callout free text annotations keep their points as call-out points.
        if (annotation is FreeTextAnnotation) {
            // Other free text intents ignore point edits. Only callouts store the points, as
            // call-out points.
            if (annotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                annotation.callOutPoints = newPoints
                FreeTextAnnotationUtils.placeCallOutPoints(annotation)
            }
        } else {
            PresentationUtils.setPoints(annotation, newPoints, true)
        }

        // Update the edit handle position
        TransformationUtils.convertPdfPointToViewPoint(point, pdfTransformation)
        selectionLayout.editHandleCenters[editHandleIndex].set(point)
        selectionLayout.invalidate()

        // Notify the views that their annotations have been changed externally.
        selectedAnnotationView.pageRect.set(annotation.boundingBox)
        selectedAnnotationView.refresh()

        // Update things like helper lines and other.
        refresh()
        updateSelectionBoundingBox()
    }

    /**
     * Returns null when the incremental delta should be used instead: no event, not a scale
     * handle, a multi selection, or resize guides in use.
     */
    private fun getPdfScaleOffsetFromTouch(event: MotionEvent?, mode: EditMode): PointF? {
        if (event == null || mode.editModeHandle.scaleHandle == null || selectionLayout.childCount != 1) {
            return null
        }
        // We don't need to do any calculations if we are using guides.
        if (supportsResizeGuides) {
            return null
        }
        // Get pdf point from touch event
        var pdfTouchPoint = PointF(event.x, event.y)
        TransformationUtils.convertViewPointToPdfPoint(pdfTouchPoint, selectionLayout.pdfToViewTransformation)

        val selectedAnnotation = selectionLayout.getSelectedAnnotationView(0)
        val annotation = selectedAnnotation?.annotation ?: return null

        if (annotation.isMeasurement) {
            pdfTouchPoint = measurementSnappingHandler
                ?.snapPdfPoint(pdfTouchPoint)
                ?: pdfTouchPoint
        }
        // Get pdf point from ScaleHandle
        val pdfBoundingBoxScaleHandlePoint =
            AnnotationSelectionLayout.getPointOnRectFromScaleHandle(
                annotation.boundingBox,
                mode.editModeHandle.scaleHandle
            ) ?: return null

        // Calculate difference of two points
        return PointF(
            pdfTouchPoint.x - pdfBoundingBoxScaleHandlePoint.x,
            pdfTouchPoint.y - pdfBoundingBoxScaleHandlePoint.y
        )
    }

    /**
     * In this method we scale contentSize which doesn't have exactly the same size as boundingBox.
     * That's why we need to calculate a bit differently.
     */
    private fun scaleContentSize(
        touchedScaleHandle: ScaleHandle?,
        annotation: Annotation,
        deltaX: Float,
        deltaY: Float,
        minSelectionWidth: Float,
        minSelectionHeight: Float,
        selectionBoundingBox: RectF,
        offsetRect: RectF
    ) {
        var xDeltaScale = 0f
        var yDeltaScale = 0f

        // Each index on this array will store one corner. Index 0 should be top left, index 1,
        // top right, index 2, bottom right and index 3, bottom left.
        var indexOfSelectedCorner: Int

        // The handle is first mapped through the view's page rotation, so the chosen corner and
        // the delta signs refer to the unrotated content. The corner index follows the clockwise
        // order top left, top right, bottom right, bottom left.
        when (mapScaleHandleToPageRotation(touchedScaleHandle, pageRotation)) {
            ScaleHandle.TOP_LEFT -> {
                indexOfSelectedCorner = 0
                xDeltaScale = -1f
                yDeltaScale = -1f
            }
            ScaleHandle.TOP_CENTER -> {
                indexOfSelectedCorner = 0
                xDeltaScale = 0f
                yDeltaScale = -1f
            }
            ScaleHandle.TOP_RIGHT -> {
                indexOfSelectedCorner = 1
                xDeltaScale = 1f
                yDeltaScale = -1f
            }
            ScaleHandle.CENTER_RIGHT -> {
                indexOfSelectedCorner = 1
                xDeltaScale = 1f
                yDeltaScale = 0f
            }
            ScaleHandle.BOTTOM_RIGHT -> {
                indexOfSelectedCorner = 2
                xDeltaScale = 1f
                yDeltaScale = 1f
            }
            ScaleHandle.BOTTOM_CENTER -> {
                indexOfSelectedCorner = 2
                xDeltaScale = 0f
                yDeltaScale = 1f
            }
            ScaleHandle.BOTTOM_LEFT -> {
                indexOfSelectedCorner = 3
                xDeltaScale = -1f
                yDeltaScale = 1f
            }
            ScaleHandle.CENTER_LEFT -> {
                indexOfSelectedCorner = 3
                xDeltaScale = -1f
                yDeltaScale = 0f
            }
            else -> {
                throw IllegalStateException("Touched unhandled handle: $touchedScaleHandle")
            }
        }

        val pageRotation = annotation.internal.pageRotation
        // Side handles act on one axis only, so when the content size is stored flipped they must
        // act on the other axis. For example, TOP_CENTER (0, -1) becomes (-1, 0).
        if ((
                touchedScaleHandle == ScaleHandle.TOP_CENTER ||
                    touchedScaleHandle == ScaleHandle.CENTER_RIGHT ||
                    touchedScaleHandle == ScaleHandle.BOTTOM_CENTER ||
                    touchedScaleHandle == ScaleHandle.CENTER_LEFT
                ) &&
            annotation.internal.needsFlippedContentSize()
        ) {
            // flip x and y if needed
            val xDeltaScaleOld = xDeltaScale
            xDeltaScale = yDeltaScale
            yDeltaScale = -xDeltaScaleOld
        }

        // Index for the opposite corner, since our array is in clockwise order,
        // and we will use this to get the angle between corners.
        val indexOfOppositeCorner = (indexOfSelectedCorner + 2) % 4

        // Content is rotated by the annotation's own rotation plus the page rotation, so both are
        // summed here and in every corner and size calculation below.
        val rotationInRad = toRadians(
            (annotation.internal.rotation + pageRotation)
                .toDouble()
        )

        // Rotates the drag delta into the content's own axes, then applies the per-handle sign.
        // With zero rotation, the top handle and deltaY = 5 give rotatedDeltaY = -5, and
        // subtracting that below grows the height by 5.
        val rotatedDeltaX = (deltaX * cos(rotationInRad) - deltaY * sin(rotationInRad)) * xDeltaScale
        val rotatedDeltaY = (deltaX * sin(rotationInRad) + deltaY * cos(rotationInRad)) * yDeltaScale

        val contentSize = annotation.internal.getContentSize(contentSizeReuse) ?: return
        // Sort the content size for our future calculations.
        contentSize.sort()

        // Get the size of the content size rotated, this is to get the original offset to fix the
        // content size.
        val originalRotatedSize = getRotatedSize(
            Size(contentSize.width(), contentSize.height()),
            (annotation.internal.rotation + pageRotation).toFloat()
        )
        val originalCorners: List<PointF>
        val selectedCorner: PointF
        val oppositeCorner: PointF
        val offsetCorner: PointF
        val previousCorner: PointF
        val leftFixed: Boolean
        val bottomFixed: Boolean
        val rightFixed: Boolean
        val topFixed: Boolean

        run {
            // Calculate the original corners of a rotated rect.
            originalCorners = getCornersOfRotatedRect(
                Size(contentSize.width(), contentSize.height()),
                (annotation.internal.rotation + pageRotation).toFloat()
            )
            selectedCorner = originalCorners[indexOfSelectedCorner]
            oppositeCorner = originalCorners[indexOfOppositeCorner]
            offsetCorner = originalCorners[(indexOfOppositeCorner + 1) % 4]
            previousCorner = originalCorners[(indexOfOppositeCorner + 5) % 4]
            // These flags record which side of the rotated bounding box the fixed corner lies on.
            // Only the first matching flag below is used to compute the offset.
            leftFixed = equal(
                oppositeCorner.x, (-originalRotatedSize.width / 2).toFloat()
            )
            bottomFixed = equal(
                oppositeCorner.y, (originalRotatedSize.height / 2).toFloat()
            )
            rightFixed = equal(
                oppositeCorner.x, (originalRotatedSize.width / 2).toFloat()
            )
            topFixed = equal(
                oppositeCorner.y, (-originalRotatedSize.height / 2).toFloat()
            )
        }

        // Apply scaling and measure again to find the new corners.
        run {
            // The content size is rebuilt from the origin and never drops below the minimum
            // selection width or height.
            contentSize[0f, 0f, max(minSelectionWidth, (contentSize.width() + rotatedDeltaX).toFloat())] =
                max(minSelectionHeight, (contentSize.height() - rotatedDeltaY).toFloat())

            val newCorners = getCornersOfRotatedRect(
                Size(contentSize.width(), contentSize.height()),
                (annotation.internal.rotation + pageRotation).toFloat()
            )
            // These coordinates are relative to the pdf not to the screen.
            val newSelectedCorner = newCorners[indexOfSelectedCorner]
            val newOppositeCorner = newCorners[indexOfOppositeCorner]
            val newOffsetCorner = newCorners[(indexOfOppositeCorner + 1) % 4]
            val newPreviousCorner = newCorners[(indexOfOppositeCorner + 5) % 4]

            val rotatedSize = getRotatedSize(
                Size(contentSize.width(), contentSize.height()),
                (annotation.internal.rotation + pageRotation).toFloat()
            )
            // Calculate the delta differences between the content size and the bounding box after scaling.
            val widthOffset = rotatedSize.width - selectionBoundingBox.width()
            val heightOffset = (rotatedSize.height - abs(selectionBoundingBox.height()))

            // The angle offset corrects for the fixed corner moving sideways as the rotated rect
            // grows, so that the corner stays still on the page.
            if (leftFixed) {
                val originalTopOffset = oppositeCorner.y - offsetCorner.y
                val newTopOffset = newOppositeCorner.y - newOffsetCorner.y
                val angleOffset = newTopOffset - originalTopOffset
                offsetRect[0f, angleOffset, widthOffset] =
                    -heightOffset + angleOffset
            } else if (topFixed) {
                val originalLeftOffset = selectedCorner.x - previousCorner.x
                val newLeftOffset = newSelectedCorner.x - newPreviousCorner.x
                val angleOffset = newLeftOffset - originalLeftOffset
                offsetRect[angleOffset, 0f, widthOffset + angleOffset] =
                    -heightOffset
            } else if (rightFixed) {
                val originalTopOffset = selectedCorner.y - previousCorner.y
                val newTopOffset = newSelectedCorner.y - newPreviousCorner.y
                val angleOffset = newTopOffset - originalTopOffset
                offsetRect[-widthOffset, -angleOffset, 0f] =
                    -heightOffset - angleOffset
            } else if (bottomFixed) {
                val originalLeftOffset = oppositeCorner.x - previousCorner.x
                val newLeftOffset = newOppositeCorner.x - newPreviousCorner.x
                val angleOffset = newLeftOffset - originalLeftOffset
                offsetRect[-angleOffset, heightOffset, widthOffset - angleOffset] =
                    0f
            }

            // Offsets shouldn't go outside the page.
            if (offsetRect.left >= pageRect.left - selectionBoundingBox.left && offsetRect.right <= pageRect.right - selectionBoundingBox.right && offsetRect.top <= pageRect.top - selectionBoundingBox.top && offsetRect.bottom >= pageRect.bottom - selectionBoundingBox.bottom) {
                annotation.setContentSize(contentSize, true)
            } else {
                offsetRect[0f, 0f, 0f] = 0f
            }
        }
    }

    /**
     * Corner handles are shifted around the corner list by an offset derived from the page
     * rotation. Side handles are swapped with their opposites only for 180 and 270, which flips
     * the direction the drag acts in. Any other handle is returned unchanged.
     */
    private fun mapScaleHandleToPageRotation(scaleHandle: ScaleHandle?, pageRotation: Int): ScaleHandle? {
        return if (RotationHelper.cornerScaleHandles.contains(scaleHandle)) {
            val offset = RotationHelper.getPageRotationCornerOffset(pageRotation)
            val fixedIndex = RotationHelper.cornerScaleHandles.indexOf(scaleHandle)
            if (fixedIndex >= 0) {
                RotationHelper.cornerScaleHandles[((fixedIndex + offset) % RotationHelper.cornerScaleHandles.size)]
            } else {
                scaleHandle
            }
        } else if (RotationHelper.sideScaleHandles.contains(scaleHandle) &&
            (pageRotation == 180 || pageRotation == 270)
        ) {
            val fixedIndex = RotationHelper.sideScaleHandles.indexOf(scaleHandle)
            // Moving two places along the side list reaches the handle on the opposite side.
            RotationHelper.sideScaleHandles[(fixedIndex + 2) % RotationHelper.sideScaleHandles.size]
        } else {
            scaleHandle
        }
    }

    /**
     * Offsets the selected annotations by a delta in PDF coordinates across and up/down.
     *
     * Note that these calculations change the position of the selected annotations by modifying
     * their contentPaths and boundingBoxes. However, this process may be slow for annotations with
     * many touch points. To avoid having to repeatedly modify their contentPaths when dragging
     * them, it's necessary that they're only modified before the drag gesture ends.
     *
     * @param deltaX Positive or negative values to offset the annotation across.
     * @param deltaY Positive or negative values to offset the annotation up or down.
     * @param mode The mode used for the selection editing operation.
     */
    private fun offsetSelectionByPdfDelta(deltaX: Float, deltaY: Float, mode: EditMode, event: MotionEvent?) {
        if (selectionLayout.parent == null || !isEditingEnabled || isSelectionLocked) {
            return
        }

        val touchedScaleHandle = mode.editModeHandle.scaleHandle
        if (touchedScaleHandle === ScaleHandle.ROTATION) {
            // The rotation handle is handled in a different way.
            return
        }
        // This rect holds the offset difference after scaling.
        val offsetRect = RectF()

        var newDeltaX = deltaX
        var newDeltaY = deltaY

        // The edit mode holds the snapping differences, so we
        // modify our delta adding the snapping differences.
        newDeltaX += mode.snappedDeltaX
        newDeltaY += mode.snappedDeltaY

        // The edit mode holds the original selection bounding box.
        val originalSelectionBoundingBox = mode.selectionBoundingBox

        val selectionBoundingBox = requireNotNull(selectionLayout.layoutParams).pageRect.pageRect

        pageRect.set(selectionLayout.getPdfViewGroup().pdfRect)
        val maxRectLeft = min(maxSelectionBoundingBox.left, pageRect.left)
        val maxRectRight = max(maxSelectionBoundingBox.right, pageRect.right)
        val maxRectBottom = min(maxSelectionBoundingBox.bottom, pageRect.bottom)
        val maxRectTop = max(maxSelectionBoundingBox.top, pageRect.top)

        // The minimum is capped at the current size, so an already smaller selection can still be
        // moved and resized without jumping.
        val minW = min(
            minimumSelectionSize.width,
            selectionBoundingBox.right - selectionBoundingBox.left
        )
        val minH = min(
            minimumSelectionSize.height,
            selectionBoundingBox.top - selectionBoundingBox.bottom
        )

        // Here we calculate the clamped delta so the selection does not go out of the page rect and maxSelectionBoundingBox.
        val clampedDeltaL = clamp(
            newDeltaX, maxRectLeft - selectionBoundingBox.left,
            selectionBoundingBox.right - minW - selectionBoundingBox.left
        )
        val clampedDeltaR = clamp(
            newDeltaX, selectionBoundingBox.left + minW - selectionBoundingBox.right,
            maxRectRight - selectionBoundingBox.right
        )
        val clampedDeltaB = clamp(
            newDeltaY, maxRectBottom - selectionBoundingBox.bottom,
            selectionBoundingBox.top - minH - selectionBoundingBox.bottom
        )
        val clampedDeltaT = clamp(
            newDeltaY, selectionBoundingBox.bottom + minH - selectionBoundingBox.top,
            maxRectTop - selectionBoundingBox.top
        )
        // With no locked edge this is a plain drag: all four edges move by the same delta, so left
        // equals right and top equals bottom. The page clamp applies only when annotations are
        // limited to the page bounds.
        if (!mode.lockLeft && !mode.lockRight && !mode.lockTop && !mode.lockBottom) {
            if (pdfConfiguration.isAnnotationLimitedToPageBounds) {
                // The direction of movement decides which clamp applies: moving right is limited
                // by the right edge, moving left by the left edge.
                offsetRect.right = if (newDeltaX >= 0) clampedDeltaR else clampedDeltaL
                offsetRect.top = if (newDeltaY >= 0) clampedDeltaT else clampedDeltaB
            } else {
                offsetRect.right = newDeltaX
                offsetRect.top = newDeltaY
            }
            offsetRect.left = offsetRect.right
            offsetRect.bottom = offsetRect.top
        } else {
            offsetRect.left = if (mode.lockLeft) 0f else clampedDeltaL
            offsetRect.right = if (mode.lockRight) 0f else clampedDeltaR
            offsetRect.bottom = if (mode.lockBottom) 0f else clampedDeltaB
            offsetRect.top = if (mode.lockTop) 0f else clampedDeltaT
        }

        if (touchedScaleHandle != null) {
            // A single free text annotation with rotation support is resized through its content
            // size, which writes its own edge offsets into offsetRect.
            if (shouldScaleContentSize()) {
                val selectedAnnotationView = selectionLayout.getSelectedAnnotationView(0)
                selectedAnnotationView?.annotation?.let { annotation ->
                    scaleContentSize(
                        touchedScaleHandle, annotation, newDeltaX, newDeltaY, minW, minH,
                        selectionBoundingBox, offsetRect
                    )
                }
            } else {
                // Snap the offsetRect to the resize guides.
                if (isResizeGuidesEnabled && supportsResizeGuides) {
                    val isSnapping =
                        selectionLayout.resizeGuides.snapToGuides(
                            offsetRect,
                            touchedScaleHandle,
                            selectionBoundingBox,
                            originalSelectionBoundingBox,
                            pageRect,
                            maintainAspectRatio,
                            minW,
                            minH
                        )
                    if (!isSnapping) {
                        hideGuides()
                    }

                    // Store the used snapping differences in the edit mode.
                    mode.snappedDeltaX += deltaX - offsetRect.left - offsetRect.right
                    mode.snappedDeltaY += deltaY - offsetRect.top - offsetRect.bottom
                }
            }
        }

        // Apply the offset to the selection bounding box.
        val previousSelectionBoundingBox = RectF(selectionBoundingBox)
        DrawingUtils.offsetRectBy(selectionBoundingBox, offsetRect)

        // Only apply offset to all chosen annotations with the scaling factor from above.
        val selectedContentUpdater: (Annotation, RectF) -> Unit
        val currentChildCount = selectionLayout.childCount
        // Several children are transformed with one matrix so that they keep their positions
        // relative to the selection. A single child just takes the edge offsets directly.
        if (currentChildCount > 1) {
            if (touchedScaleHandle != null) {
                // The scale is measured against the box from the last event, because the child
                // rects already hold the scaling applied by earlier moves.
                val scaleX = selectionBoundingBox.width() / previousSelectionBoundingBox.width()
                val scaleY = selectionBoundingBox.height() / previousSelectionBoundingBox.height()
                val pivotPoint = getScalingPivotPoint(touchedScaleHandle, previousSelectionBoundingBox)
                transformationMatrix.setScale(scaleX, scaleY, pivotPoint.x, pivotPoint.y)
                // Matrix.mapRect yields bounds with top less than bottom, so each rect is flipped
                // back to the PDF orientation before the per-annotation minimum size is enforced.
                selectedContentUpdater = { annotation, rect ->
                    transformationMatrix.mapRect(rect)
                    rect.flipVertical()
                    ensureAtLeastMinimumSize(rect, annotation.minimumSize, touchedScaleHandle)
                }
            } else {
                // In drag mode left equals right and top equals bottom, so either value gives the
                // translation. The fallback covers edges that were locked to zero.
                transformationMatrix.setTranslate(
                    offsetRect.left.takeIf { it != 0f } ?: offsetRect.right,
                    offsetRect.top.takeIf { it != 0f } ?: offsetRect.bottom
                )
                selectedContentUpdater = { _, rect ->
                    transformationMatrix.mapRect(rect)
                    rect.flipVertical()
                }
            }
        } else {
            selectedContentUpdater = { _, rect ->
                DrawingUtils.offsetRectBy(rect, offsetRect)
            }
        }

        var applyChangesDelayed = false

        for (child in selectionLayout.children) {
            val view = child as? AnnotationView<*>
            val annotation = view?.annotation ?: continue

            val selectedContentRect = view.pageRect.pageRect
            selectedContentUpdater(annotation, selectedContentRect)

            // A view that cannot show the change live keeps its annotation unchanged for now. The
            // base annotations are updated later through the delayed handler message.
            val viewReflectsChanges = view.onSelectionChanged(offsetRect)
            if (!viewReflectsChanges) {
                applyChangesDelayed = true
                continue
            }

            val scaler = view
                .contentScaler
                ?.takeIf { scaler ->
                    scaler.isContentScalingAvailable(annotation, mode, pdfConfiguration, event)
                }
            applyBoundingBoxChanges(view, scaler)
        }

        selectionLayout.requestLayout()

        // If we need to apply the changes to the base annotations, do it after a short moment.
        if (applyChangesDelayed) {
            // Any pending message is dropped first, so repeated moves push the update back and it
            // runs only once, 100 ms after the last change.
            selectionLayout.selectionLayoutHandler.removeMessages(1)
            selectionLayout.selectionLayoutHandler.sendEmptyMessageDelayed(1, 100L)
        }
        selectionLayout.rotationHandler.onBoundingBoxChanged()
    }

    val transformationMatrix = Matrix()

    /**
     * The pivot is the edge or corner opposite the dragged handle, so that side stays fixed while
     * the selection scales. ROTATION never reaches this point and gets a dummy origin.
     */
    private fun getScalingPivotPoint(touchedScaleHandle: ScaleHandle, selectionRect: RectF) =
        when (touchedScaleHandle) {
            ScaleHandle.TOP_LEFT -> {
                PointF(selectionRect.right, selectionRect.bottom)
            }
            ScaleHandle.TOP_CENTER -> {
                PointF(selectionRect.centerX(), selectionRect.bottom)
            }
            ScaleHandle.TOP_RIGHT -> {
                PointF(selectionRect.left, selectionRect.bottom)
            }
            ScaleHandle.CENTER_RIGHT -> {
                PointF(selectionRect.left, selectionRect.centerY())
            }
            ScaleHandle.BOTTOM_RIGHT -> {
                PointF(selectionRect.left, selectionRect.top)
            }
            ScaleHandle.BOTTOM_CENTER -> {
                PointF(selectionRect.centerX(), selectionRect.top)
            }
            ScaleHandle.BOTTOM_LEFT -> {
                PointF(selectionRect.right, selectionRect.top)
            }
            ScaleHandle.CENTER_LEFT -> {
                PointF(selectionRect.right, selectionRect.centerY())
            }
            ScaleHandle.ROTATION -> {
                PointF()
            }
        }

    /**
     * Apply minimum Size to dragged bounding box.
     *
     * @param pdfRect Rectangle that we want to snap to minimum size
     * @param minimumSize Size that we want to set
     */
    internal fun ensureAtLeastMinimumSize(pdfRect: RectF, minimumSize: Size, draggedHandle: ScaleHandle?) {
        // The rect grows away from the fixed opposite side, so the dragged edge is the one pushed
        // outward. For example, with BOTTOM_RIGHT, a min width of 10 and a rect from 0 to 4, right
        // becomes 10.
        if (draggedHandle === ScaleHandle.ROTATION) return

        val minWidth = abs(minimumSize.width)
        val minHeight = abs(minimumSize.height)
        val width = abs(pdfRect.width())
        val height = abs(pdfRect.height())
        val newWidth = max(minWidth, width)
        val newHeight = max(minHeight, height)
        if (newHeight == height && newWidth == width) {
            return
        }

        when (draggedHandle) {
            ScaleHandle.TOP_LEFT -> {
                pdfRect.left = pdfRect.right - newWidth
                pdfRect.top = pdfRect.bottom + newHeight
            }
            ScaleHandle.TOP_CENTER -> {
                pdfRect.top = pdfRect.bottom + newHeight
            }
            ScaleHandle.TOP_RIGHT -> {
                pdfRect.right = pdfRect.left + newWidth
                pdfRect.top = pdfRect.bottom + newHeight
            }
            ScaleHandle.CENTER_RIGHT -> {
                pdfRect.right = pdfRect.left + newWidth
            }
            ScaleHandle.BOTTOM_RIGHT -> {
                pdfRect.right = pdfRect.left + newWidth
                pdfRect.bottom = pdfRect.top - newHeight
            }
            ScaleHandle.BOTTOM_CENTER -> {
                pdfRect.bottom = pdfRect.top - newHeight
            }
            ScaleHandle.BOTTOM_LEFT -> {
                pdfRect.left = pdfRect.right - newWidth
                pdfRect.bottom = pdfRect.top - newHeight
            }
            ScaleHandle.CENTER_LEFT -> {
                pdfRect.left = pdfRect.right - newWidth
            }
            ScaleHandle.ROTATION, null -> {
            }
        }
    }

    /**
     * If the layout has any pending changes to its bounding box that have yet to be applied to the
     * annotation they are based on, this method will force an immediate update.
     */
    override fun applyUnsavedChanges() {
        // Message 1 marks bounding box changes that have not yet been applied to the annotations.
        // Flushing them now and removing the message keeps the delayed run from applying them a
        // second time.
        if (selectionLayout.selectionLayoutHandler.hasMessages(1)) {
            selectionLayout.applyChangesToAnnotations()
            selectionLayout.selectionLayoutHandler.removeMessages(1)
        }
    }

    /**
     * Applies the bounding box of the given view to its annotation and scales the annotation
     * content with the given scaler, if any.
     *
     * @param annotationView View whose bounding box gets applied to its annotation.
     * @return `true` if the annotation's bounding box changed.
     */
    override fun applyBoundingBoxChanges(annotationView: AnnotationView<*>, scaler: AnnotationContentScaler?): Boolean {
        val annotation = annotationView.annotation ?: return false
        val oldBoundingBox = annotation.boundingBox
        val newBoundingBox = RectF(annotationView.pageRect.pageRect)
        // If nothing changed, the transformation properties, the scaler and the rotation handler
        // are left untouched, and false is returned.
        if (oldBoundingBox != newBoundingBox) {
            // This runs before the new bounding box is assigned, while the annotation still holds
            // the old box.
            annotation.updateTransformationProperties(newBoundingBox, oldBoundingBox)
            annotation.boundingBox = newBoundingBox

            scaler?.scale(annotation, oldBoundingBox.toPdfRect(), newBoundingBox.toPdfRect())

            selectionLayout.rotationHandler.onBoundingBoxChanged()

            return true
        }

        return false
    }

    private fun shouldScaleContentSize(): Boolean {
        if (selectionLayout.childCount != 1) {
            return false
        }
        val selectedAnnotationView = selectionLayout.getSelectedAnnotationView(0)
        val selectedAnnotation = selectedAnnotationView?.annotation

        return selectedAnnotation is FreeTextAnnotation &&
            isEditingEnabled &&
            selectionLayout.rotationHandler.isRotationSupported
    }

    /**
     * Enter writing mode. This is used for text based annotations such as [FreeTextAnnotation].
     */
    fun tryEnterWritingMode(): Boolean {
        // Writing mode is entered only for exactly one selection, with editing enabled and the
        // contents not locked. The flag is set only if the view accepts.
        if (selectionLayout.childCount == 1 && isEditingEnabled && !isWritingModeActive && !isSelectionLockedContents) {
            val selectedAnnotation = selectionLayout.getSelectedAnnotationView(0)
            if (selectedAnnotation?.onEnterWritingMode() == true) {
                isWritingModeActive = true
                selectionLayout.invalidate()
            }
        }
        return isWritingModeActive
    }

    /**
     * Exit writing mode if it was active.
     */
    fun exitWritingMode() {
        if (isWritingModeActive) {
            if (selectionLayout.childCount == 1) {
                val selectedAnnotation = selectionLayout.getSelectedAnnotationView(0)
                selectedAnnotation?.onExitWritingMode()
            }
            isWritingModeActive = false
            selectionLayout.invalidate()
        }
    }

    fun hideGuides() {
        selectionLayout.resizeGuides.hideGuides()
        selectionLayout.angularGuidesHelper.isGuidedPathVisible = false
        selectionLayout.angularGuidesHelper.hideGuides()
    }

    override fun getPageRotation(): Int {
        return pageRotation
    }

    override fun isAnnotationCallout(): Boolean {
        return isAnnotationCallout
    }

    /**
     * The handle is shown only when editing is enabled, rotation is enabled and supported, and the
     * rotation handle drawable is enabled.
     */
    override fun isRotationHandleVisible(): Boolean {
        return isEditingEnabled && isRotationEnabled && selectionLayout.rotationHandler.isRotationSupported &&
            selectionLayout.isHandleEnabled(selectionLayout.scaleHandleDrawables[ScaleHandle.ROTATION])
    }

    override fun getShowBoundingBox(): Boolean {
        return showBoundingBox
    }

    override fun getMaintainAspectRatio(): Boolean {
        return maintainAspectRatio
    }

    override fun setShowBoundingBox(show: Boolean) {
        if (showBoundingBox == show) return
        showBoundingBox = show
        selectionLayout.invalidate()
    }

    override fun setIsWritingModeActive(isWritingModeActive: Boolean) {
        this.isWritingModeActive = isWritingModeActive
    }

    /**
     * Re-derives the resizable and guide flags before they are used for the bounding box and
     * resize state.
     */
    override fun refresh() {
        // Keep drawables in sync if state is updated.
        refreshSelectionResizable()
        refreshResizeGuidesFlags()

        val currentChildCount = selectionLayout.childCount
        // Show the selection box whenever something is selected.
        setShowBoundingBox(currentChildCount > 0)
        setResizeEnabled(isSelectionResizable && isResizeEnabled)
        if (currentChildCount != 1) return
        val annotationView = selectionLayout.getSelectedAnnotationView(0) ?: return
        val annotation = annotationView.annotation ?: return
        setAnnotationStyleCallout(PresentationUtils.isAnnotationStyleCallout(annotation))
        // Some annotations shouldn't have any selection bounding box.
        if (PresentationUtils.hasSelectionBoundingBox(annotation)) return
        setShowBoundingBox(false)
        isSelectionResizable = false
    }

    override fun canResizeSelection(): Boolean {
        return isEditingEnabled && !isSelectionLocked && !isWritingModeActive && isSelectionResizable && isResizeEnabled
    }

    override fun setPageRotation(pageRotation: Int) {
        this.pageRotation = pageRotation
    }

    override fun canUseEditHandles(): Boolean {
        return isEditingEnabled && !isSelectionLocked && !isSelectionLockedContents && !isWritingModeActive && selectionLayout.childCount == 1
    }

    override fun canDragSelection(): Boolean {
        return isEditingEnabled && !isSelectionLocked && isDraggingEnabled && isSelectionDraggable
    }

    override fun hideTouchedHandle(hide: Boolean) {
        hideTouchedHandle = hide
    }

    /**
     * When hiding is on, only the handle being touched is hidden. All other handles stay visible.
     */
    override fun showScaleHandle(scaleHandle: ScaleHandle): Boolean {
        return !hideTouchedHandle || scaleHandle !== touchedHandle.scaleHandle
    }

    override fun showEditHandle(editHandle: Int): Boolean {
        return !hideTouchedHandle || editHandle != touchedHandle.editHandle
    }

    private fun setAnnotationStyleCallout(isAnnotationStyleCallout: Boolean) {
        if (isAnnotationCallout == isAnnotationStyleCallout) return
        isAnnotationCallout = isAnnotationStyleCallout
        selectionLayout.invalidate()
    }

    fun setSelectionLockedContents(locked: Boolean) {
        if (isSelectionLockedContents == locked) return
        isSelectionLockedContents = locked
        selectionLayout.invalidate()
    }

    fun setSelectionLocked(locked: Boolean) {
        if (isSelectionLocked == locked) return
        isSelectionLocked = locked
        selectionLayout.invalidate()
    }

    /**
     * Shows the guides to show angular degree values.
     */
    fun showAngularHelperLines() {
        selectionLayout.angularGuidesHelper.isGuidedPathVisible = true
        selectionLayout.angularGuidesHelper.hideGuides()
    }
}
