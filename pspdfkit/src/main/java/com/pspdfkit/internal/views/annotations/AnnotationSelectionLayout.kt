package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.annotations.selection.SelectionRotationHandler
import com.pspdfkit.internal.views.page.PdfViewGroup
import com.pspdfkit.internal.views.page.handler.utils.AngularGuidesHelper
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import java.util.EnumMap
import kotlin.math.hypot

/**
 * Holds the views of the selected annotations of a page, placed over the page at the union of
 * their bounding boxes. It draws the selection frame, the scale handles at its edges and corners
 * (and the rotation handle above it), the edit handles on the points of a single selected line or
 * polygon, and the resize and angle guides. What is shown and allowed is decided by its
 * [AnnotationSelectionPresenter].
 */
@SuppressLint("ViewConstructor")
class AnnotationSelectionLayout internal constructor(
    private val pdfViewGroup: PdfViewGroup,
    configuration: PdfConfiguration,
    themeConfiguration: AnnotationThemeConfiguration
) : ViewGroup(pdfViewGroup.context) {

    /** The handles that scale (or rotate) the selection. */
    enum class ScaleHandle {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, ROTATION
    }

    private var presenter: AnnotationSelectionPresenter? = null

    /** The page-to-view transformation of the last page update. */
    val pdfToViewTransformation = Matrix()
    private var zoomScale = 1f

    val rotationHandler = SelectionRotationHandler(this)
    internal val angularGuidesHelper = AngularGuidesHelper(context)
    val resizeGuides = ResizeGuides(this, configuration)

    /** Message 1 applies the bounding boxes of the views to their annotations. */
    val selectionLayoutHandler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == MESSAGE_APPLY_CHANGES) {
            applyChangesToAnnotations()
            true
        } else {
            false
        }
    }

    var annotationSelectionViewThemeConfiguration = AnnotationSelectionViewThemeConfiguration()

    /** The drawable of each handle; a handle without drawable is not shown. */
    val scaleHandleDrawables: MutableMap<ScaleHandle, Drawable?> = EnumMap(ScaleHandle::class.java)
    private val scaleHandleCenters: MutableMap<ScaleHandle, Point> = EnumMap(ScaleHandle::class.java)

    /** Centers of the edit handles, in page view coordinates. */
    val editHandleCenters: MutableList<PointF> = ArrayList()
    private var currentEditHandleIndex = AnnotationSelection.NO_EDIT_HANDLE

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val editHandlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var scaleHandleRadius = ViewUtils.dpToPx(context, 8)
    private var scaleHandleDrawablesSupportRotation = true
    private var scaleHandleDrawableInitialRotation = 0f
    private var scaleHandleDrawableRotation = 0f
    private val reuseRect = Rect()

    init {
        setWillNotDraw(false)
        // The handles sit on the edges of the selection and reach out of it.
        pdfViewGroup.clipChildren = false
        ScaleHandle.values().forEach { scaleHandleCenters[it] = Point() }
        applyTheme(themeConfiguration)
    }

    internal fun setPresenter(presenter: AnnotationSelectionPresenter) {
        this.presenter = presenter
        invalidate()
    }

    fun getPdfViewGroup(): PdfViewGroup = pdfViewGroup

    fun getZoomScale(): Float = zoomScale

    override fun getLayoutParams(): OverlayLayoutParams? = super.getLayoutParams() as? OverlayLayoutParams

    /** Applies the selection colours and sizes of [themeConfiguration]. */
    fun applyTheme(themeConfiguration: AnnotationThemeConfiguration) {
        borderPaint.color = themeConfiguration.selectionBorderColor
        borderPaint.strokeWidth = themeConfiguration.selectionBorderWidth
        editHandlePaint.color = themeConfiguration.selectionBorderColor
        ScaleHandle.values().forEach { handle ->
            scaleHandleDrawables[handle] = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
                setStroke(themeConfiguration.selectionBorderWidth.toInt().coerceAtLeast(1), themeConfiguration.selectionBorderColor)
            }
        }
        rotationHandler.applyTheme(scaleHandleRadius, scaleHandleDrawablesSupportRotation)
        invalidate()
    }

    fun setScaleHandleDrawablesSupportRotation(supportRotation: Boolean) {
        scaleHandleDrawablesSupportRotation = supportRotation
        rotationHandler.applyTheme(scaleHandleRadius, supportRotation)
    }

    fun setScaleHandleDrawableInitialRotation(rotation: Float) {
        scaleHandleDrawableInitialRotation = rotation
        invalidate()
    }

    fun setScaleHandleDrawableRotation(rotation: Float) {
        scaleHandleDrawableRotation = rotation
        invalidate()
    }

    fun setCurrentEditHandlerIndex(index: Int) {
        currentEditHandleIndex = index
        invalidate()
    }

    fun isHandleEnabled(drawable: Drawable?): Boolean = drawable != null

    /** @return the selected annotation view at [index], or null. */
    fun getSelectedAnnotationView(index: Int): AnnotationView<*>? = getChildAt(index)?.let(AnnotationViewCaster)

    /** @return [reuse] set to the bounds of [child] in this layout. */
    fun getChildBoundingBox(child: View, reuse: Rect): Rect = reuse.apply { set(child.left, child.top, child.right, child.bottom) }

    /** @return the center of [scaleHandle] in this layout. */
    fun getScaleHandleCenter(scaleHandle: ScaleHandle): Point = scaleHandleCenters.getValue(scaleHandle)

    /** Sets the page rectangle of this layout to the union of the bounding boxes of its views. */
    fun updateLayoutParams() {
        val union = RectF()
        var first = true
        for (i in 0 until childCount) {
            val view = getSelectedAnnotationView(i) ?: continue
            val childRect = (view.asView().layoutParams as? OverlayLayoutParams)?.pageRect?.pageRect
                ?: view.annotation?.boundingBox ?: continue
            // Page rectangles have their top above their bottom.
            if (first) {
                union.set(childRect)
                first = false
            } else {
                union.left = minOf(union.left, childRect.left)
                union.right = maxOf(union.right, childRect.right)
                union.top = maxOf(union.top, childRect.top)
                union.bottom = minOf(union.bottom, childRect.bottom)
            }
        }
        val params = layoutParams ?: OverlayLayoutParams()
        params.pageRect.set(union)
        layoutParams = params
    }

    /** Called when the page moved or zoomed. */
    fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        this.pdfToViewTransformation.set(pdfToViewTransformation)
        this.zoomScale = zoomScale
        for (i in 0 until childCount) {
            getSelectedAnnotationView(i)?.onPageViewUpdated(pdfToViewTransformation, zoomScale)
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val params = child.layoutParams as? OverlayLayoutParams
            if (params == null) {
                child.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                )
                continue
            }
            params.pageRect.updateScreenRect(pdfToViewTransformation)
            val screenRect = params.pageRect.screenRect
            child.measure(
                MeasureSpec.makeMeasureSpec(Math.round(screenRect.width()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(screenRect.height()), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed at their page positions, relative to this layout's own position.
        val ownRect = layoutParams?.pageRect?.screenRect
        val originX = ownRect?.left ?: 0f
        val originY = ownRect?.top ?: 0f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val screenRect = (child.layoutParams as? OverlayLayoutParams)?.pageRect?.screenRect
            if (screenRect == null) {
                child.layout(0, 0, child.measuredWidth, child.measuredHeight)
                continue
            }
            val left = Math.round(screenRect.left - originX)
            val top = Math.round(screenRect.top - originY)
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
        layoutHandles()
        resizeGuides.onLayout()
    }

    /** Places the scale handles on the frame (and the rotation handle above it), and the edit handles on the points. */
    fun layoutHandles() {
        val w = measuredWidth
        val h = measuredHeight
        scaleHandleCenters.getValue(ScaleHandle.TOP_LEFT).set(0, 0)
        scaleHandleCenters.getValue(ScaleHandle.TOP_CENTER).set(w / 2, 0)
        scaleHandleCenters.getValue(ScaleHandle.TOP_RIGHT).set(w, 0)
        scaleHandleCenters.getValue(ScaleHandle.CENTER_LEFT).set(0, h / 2)
        scaleHandleCenters.getValue(ScaleHandle.CENTER_RIGHT).set(w, h / 2)
        scaleHandleCenters.getValue(ScaleHandle.BOTTOM_LEFT).set(0, h)
        scaleHandleCenters.getValue(ScaleHandle.BOTTOM_CENTER).set(w / 2, h)
        scaleHandleCenters.getValue(ScaleHandle.BOTTOM_RIGHT).set(w, h)
        scaleHandleCenters.getValue(ScaleHandle.ROTATION).set(w / 2, -(SelectionRotationHandler.ROTATION_HANDLE_SIZE * scaleHandleRadius).toInt())
        rotationHandler.layoutScaleHandles(scaleHandleCenters)

        editHandleCenters.clear()
        val annotation = if (childCount == 1) getSelectedAnnotationView(0)?.annotation else null
        if (annotation != null) {
            for (point in PresentationUtils.getPoints(annotation)) {
                val viewPoint = PointF(point.x, point.y)
                TransformationUtils.convertPdfPointToViewPoint(viewPoint, pdfToViewTransformation)
                editHandleCenters.add(viewPoint)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val presenter = presenter ?: return
        if (presenter.getShowBoundingBox()) {
            if (rotationHandler.isRotationSupported) {
                rotationHandler.drawRotatedBoundingBox(canvas, borderPaint)
            } else {
                val inset = borderPaint.strokeWidth / 2
                canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint)
            }
        }
        if (presenter.canResizeSelection()) {
            for (handle in ScaleHandle.values()) {
                if (handle == ScaleHandle.ROTATION || !presenter.showScaleHandle(handle)) continue
                drawScaleHandle(canvas, handle)
            }
        }
        if (presenter.isRotationHandleVisible() && presenter.showScaleHandle(ScaleHandle.ROTATION)) {
            drawScaleHandle(canvas, ScaleHandle.ROTATION)
        }
        if (presenter.canUseEditHandles()) {
            // Edit handles are in page view coordinates.
            canvas.save()
            canvas.translate(-left.toFloat(), -top.toFloat())
            editHandleCenters.forEachIndexed { index, center ->
                if (!presenter.showEditHandle(index)) return@forEachIndexed
                editHandlePaint.alpha = if (index == currentEditHandleIndex) 255 else EDIT_HANDLE_ALPHA
                canvas.drawCircle(center.x, center.y, scaleHandleRadius.toFloat(), editHandlePaint)
            }
            canvas.restore()
        }
        resizeGuides.onDraw(canvas)
        reuseRect.set(0, 0, width, height)
        angularGuidesHelper.onDraw(canvas, reuseRect)
    }

    private fun drawScaleHandle(canvas: Canvas, handle: ScaleHandle) {
        val drawable = scaleHandleDrawables[handle] ?: return
        val center = scaleHandleCenters.getValue(handle)
        drawable.setBounds(
            center.x - scaleHandleRadius, center.y - scaleHandleRadius,
            center.x + scaleHandleRadius, center.y + scaleHandleRadius
        )
        canvas.save()
        if (scaleHandleDrawablesSupportRotation) {
            canvas.rotate(scaleHandleDrawableInitialRotation + scaleHandleDrawableRotation, center.x.toFloat(), center.y.toFloat())
        }
        drawable.draw(canvas)
        canvas.restore()
    }

    /** @return whether [e] (page view coordinates) is on the selection or on one of its handles. */
    fun isInView(e: MotionEvent): Boolean {
        val touchRadius = scaleHandleRadius * TOUCH_RADIUS_FACTOR
        return e.x >= left - touchRadius && e.x <= right + touchRadius && e.y >= top - touchRadius && e.y <= bottom + touchRadius
    }

    /** @return whether [e] (page view coordinates) is inside the selection frame. */
    fun isSelectionRectangleHit(e: MotionEvent): Boolean = e.x >= left && e.x <= right && e.y >= top && e.y <= bottom

    /** @return the scale handle touched by [e] (page view coordinates), or null. */
    fun getTouchedScaleHandle(e: MotionEvent, canResize: Boolean): ScaleHandle? {
        val presenter = presenter
        val x = e.x - left
        val y = e.y - top
        val touchRadius = scaleHandleRadius * TOUCH_RADIUS_FACTOR
        return ScaleHandle.values()
            .filter { handle ->
                if (handle == ScaleHandle.ROTATION) presenter?.isRotationHandleVisible() == true else canResize
            }
            .map { handle -> handle to scaleHandleCenters.getValue(handle) }
            .filter { (_, center) -> hypot(x - center.x, y - center.y) <= touchRadius }
            .minByOrNull { (_, center) -> hypot(x - center.x, y - center.y) }
            ?.first
    }

    /** @return the index of the edit handle touched by [e] (page view coordinates), or [AnnotationSelection.NO_EDIT_HANDLE]. */
    fun getTouchedEditHandleIndex(e: MotionEvent, canUseEditHandles: Boolean): Int {
        if (!canUseEditHandles) return AnnotationSelection.NO_EDIT_HANDLE
        val touchRadius = scaleHandleRadius * TOUCH_RADIUS_FACTOR
        var touched = AnnotationSelection.NO_EDIT_HANDLE
        var touchedDistance = Float.MAX_VALUE
        editHandleCenters.forEachIndexed { index, center ->
            val distance = hypot(e.x - center.x, e.y - center.y)
            if (distance <= touchRadius && distance < touchedDistance) {
                touched = index
                touchedDistance = distance
            }
        }
        return touched
    }

    /**
     * Writes the bounding boxes (and rotations) the views show to their annotations.
     * @return whether any annotation changed.
     */
    fun applyChangesToAnnotations(): Boolean {
        var changed = false
        for (i in 0 until childCount) {
            val view = getSelectedAnnotationView(i) ?: continue
            if (presenter?.applyBoundingBoxChanges(view, null) == true) changed = true
            if (rotationHandler.applyChangesToAnnotation(view)) changed = true
        }
        return changed
    }

    /**
     * Applies changes still waiting to be applied, before the annotations are saved.
     * @return whether any annotation changed.
     */
    fun prepareSelectedAnnotationsForSave(): Boolean {
        val pending = selectionLayoutHandler.hasMessages(MESSAGE_APPLY_CHANGES)
        selectionLayoutHandler.removeMessages(MESSAGE_APPLY_CHANGES)
        return pending && applyChangesToAnnotations()
    }

    /** A tap on the selected annotations: a single selected view is clicked. */
    fun onSelectionTapped() {
        if (childCount == 1) getSelectedAnnotationView(0)?.asView()?.performClick()
    }

    /** Removes the annotation views from this layout and returns them. */
    fun unwrapSelectedViews(): List<AnnotationView<*>> {
        val views = (0 until childCount).mapNotNull { getSelectedAnnotationView(it) }
        prepareSelectedAnnotationsForSave()
        removeAllViews()
        rotationHandler.clearSelectedViews()
        editHandleCenters.clear()
        return views
    }

    companion object {
        private const val MESSAGE_APPLY_CHANGES = 1
        private const val TOUCH_RADIUS_FACTOR = 2
        private const val EDIT_HANDLE_ALPHA = 160

        /** @return the point of [rect] (page coordinates, top above bottom) where [scaleHandle] sits, or null for the rotation handle. */
        @JvmStatic
        fun getPointOnRectFromScaleHandle(rect: RectF, scaleHandle: ScaleHandle?): PointF? = when (scaleHandle) {
            ScaleHandle.TOP_LEFT -> PointF(rect.left, rect.top)
            ScaleHandle.TOP_CENTER -> PointF(rect.centerX(), rect.top)
            ScaleHandle.TOP_RIGHT -> PointF(rect.right, rect.top)
            ScaleHandle.CENTER_LEFT -> PointF(rect.left, rect.centerY())
            ScaleHandle.CENTER_RIGHT -> PointF(rect.right, rect.centerY())
            ScaleHandle.BOTTOM_LEFT -> PointF(rect.left, rect.bottom)
            ScaleHandle.BOTTOM_CENTER -> PointF(rect.centerX(), rect.bottom)
            ScaleHandle.BOTTOM_RIGHT -> PointF(rect.right, rect.bottom)
            else -> null
        }
    }
}

/** The scaler of the annotation content shown by a view: views that scale their content are scalers themselves. */
internal val AnnotationView<*>.contentScaler: AnnotationContentScaler?
    get() = this as? AnnotationContentScaler
