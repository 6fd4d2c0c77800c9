/*
 * Draws shape annotations straight onto the canvas from shape objects that follow the page
 * transformation, instead of showing rendered bitmaps. Assigning annotations rebuilds the list of
 * shapes, which runs in parallel to it: one entry per annotation, with null for types that have no
 * shape. onPageViewUpdated stores the PDF-to-view matrix and the zoom and pushes them into every
 * shape, and createShape gives each new shape the same values. onDraw shifts the canvas by the
 * view's position on the page, then draws each shape, or the callout line of a free text
 * annotation that has no shape.
 */
package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.View
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.annotations.shapes.SimpleShape
import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape
import com.pspdfkit.internal.annotations.shapes.annotations.InkAnnotationShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.overlay.OverlayLayoutParams

/**
 * Draws shape annotations (ink, lines, polylines, polygons, squares, circles) live, as shapes,
 * instead of showing a rendered bitmap. It can hold several annotations (the eraser draws all ink
 * of a page through one view); [shapes] holds the shape of each annotation at the same index. For
 * a free text callout only the callout line is drawn.
 */
@SuppressLint("ViewConstructor")
internal class ShapeAnnotationView(
    context: Context,
    private val configuration: PdfConfiguration,
    @Suppress("UNUSED_PARAMETER") documentView: DocumentView?
) : View(context), AnnotationView<Annotation>, Recyclable {

    /**
     * Holds the last matrix from onPageViewUpdated and is the identity until then; createShape and
     * drawCalloutLine both map through it.
     */
    private val pdfToViewTransformation = Matrix()
    private var zoomScale = 1f
    private var forceHighQualityDrawing = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val calloutPath = Path()
    /**
     * A scratch pair used to map one callout point at a time without allocating per point.
     */
    private val point = FloatArray(2)
    private val mutableShapes = ArrayList<AnnotationShape?>()

    /** The drawn annotations. */
    var annotations: List<Annotation> = emptyList()
        set(value) {
            // Copying the incoming list keeps later changes to the caller's list from putting
            // annotations and shapes out of step.
            field = value.toList()
            mutableShapes.clear()
            field.forEach { mutableShapes.add(createShape(it)) }
            invalidate()
        }

    /** The shapes of [annotations], index by index (null where an annotation has no shape). */
    val shapes: List<AnnotationShape?>
        get() = mutableShapes

    override fun asView() = this

    /**
     * Only the first of several annotations is reported.
     */
    override fun getAnnotation(): Annotation? = annotations.firstOrNull()

    override fun setAnnotation(annotation: Annotation) {
        annotations = listOf(annotation)
        refreshBoundingBox()
    }

    /** Adds [annotation], or redraws it when it is already shown. */
    fun addAnnotations(annotation: Annotation) {
        // An annotation that is already shown keeps its index and only its own shape is rebuilt,
        // so the other shapes are not touched.
        val index = annotations.indexOf(annotation)
        if (index >= 0) {
            mutableShapes[index] = createShape(annotation)
            invalidate()
        } else {
            // Assigning a new list runs the setter, which rebuilds the shape of every annotation,
            // not only the added one.
            annotations = annotations + annotation
        }
    }

    fun removeAnnotations(annotation: Annotation) {
        // Removing also rebuilds every remaining shape through the setter; an annotation that is
        // not shown leaves everything unchanged.
        if (annotation in annotations) annotations = annotations - annotation
    }

    /** Draws without the shortcuts taken while the page is being moved. */
    fun setForceHighQualityDrawing(forceHighQualityDrawing: Boolean) {
        this.forceHighQualityDrawing = forceHighQualityDrawing
        paint.isAntiAlias = true
        invalidate()
    }

    /** Draws the shapes again, after they were changed. */
    fun refreshRendering() {
        invalidate()
    }

    override fun refresh() {
        // Assigning the list to itself goes through the setter, which recreates each shape from
        // the annotation's current state.
        annotations = annotations
    }

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        this.pdfToViewTransformation.set(pdfToViewTransformation)
        this.zoomScale = zoomScale
        // Entries for annotations without a shape are null and are skipped.
        mutableShapes.forEach { it?.setCurrentPageScaleAndMatrix(zoomScale, pdfToViewTransformation) }
        requestLayout()
        invalidate()
    }

    private fun createShape(annotation: Annotation): AnnotationShape? {
        // Only ink, line, polyline, polygon, square and circle get a shape. Any other type, free
        // text included, yields null, and onDraw then draws either a callout line or nothing.
        val shape: AnnotationShape = when (annotation.type) {
            AnnotationType.INK -> InkAnnotationShape()
            AnnotationType.LINE -> LineAnnotationShape()
            AnnotationType.POLYLINE -> PolylineAnnotationShape()
            AnnotationType.POLYGON -> PolygonAnnotationShape()
            AnnotationType.SQUARE -> SimpleAnnotationShape(SimpleShape(SimpleShape.Type.SQUARE))
            AnnotationType.CIRCLE -> SimpleAnnotationShape(SimpleShape(SimpleShape.Type.CIRCLE))
            else -> return null
        }
        // A new shape starts from the current matrix and zoom, so a shape added between page
        // updates is not drawn at an old scale.
        shape.setAnnotation(annotation, pdfToViewTransformation, zoomScale)
        return shape
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Shapes are in page view coordinates: move them by where this view sits on the page.
        val screenRect = (layoutParams as? OverlayLayoutParams)?.pageRect?.screenRect
        canvas.save()
        // The overlay page rect's screen position is used when the layout params carry one,
        // otherwise the view's own left and top. For example, a view at left 120 shifts the canvas
        // by -120, so a shape at page-view x 150 lands at x 30 inside the view.
        canvas.translate(-(screenRect?.left ?: left.toFloat()), -(screenRect?.top ?: top.toFloat()))
        annotations.forEachIndexed { index, annotation ->
            val shape = mutableShapes.getOrNull(index)
            // The shape is looked up by the annotation's index; getOrNull yields null when the two
            // lists differ in length.
            if (shape != null) {
                shape.draw(canvas, paint, fillPaint)
            } else if (annotation is FreeTextAnnotation) {
                drawCalloutLine(canvas, annotation)
            }
        }
        canvas.restore()
    }

    private fun drawCalloutLine(canvas: Canvas, annotation: FreeTextAnnotation) {
        val points: List<PointF> = annotation.callOutPoints ?: return
        // A line needs at least two points; a single point or an empty list draws nothing.
        if (points.size < 2) return
        calloutPath.reset()
        points.forEachIndexed { index, pdfPoint ->
            point[0] = pdfPoint.x
            point[1] = pdfPoint.y
            // Each PDF point is mapped into page-view coordinates, the same space the shapes use
            // before the canvas shift in onDraw.
            pdfToViewTransformation.mapPoints(point)
            if (index == 0) calloutPath.moveTo(point[0], point[1]) else calloutPath.lineTo(point[0], point[1])
        }
        // With inverted colours the RGB bits are flipped and alpha is forced opaque, so red
        // 0xFFFF0000 becomes 0xFF00FFFF, which is cyan. The next line then sets alpha from the
        // annotation.
        paint.color = if (configuration.isInvertColors) annotation.color.inv() or 0xFF000000.toInt() else annotation.color
        // The alpha from 0 to 1 is scaled to 0–255 and truncated: 0.5 gives 127.
        paint.alpha = (annotation.alpha * 255).toInt()
        // mapRadius scales the border width by the page scale, so a border of 2 points at scale
        // 1.5 strokes 3 pixels.
        paint.strokeWidth = pdfToViewTransformation.mapRadius(annotation.borderWidth)
        canvas.drawPath(calloutPath, paint)
    }

    override fun recycle() {
        // An empty list also clears the shapes through the setter.
        annotations = emptyList()
        forceHighQualityDrawing = false
    }
}
