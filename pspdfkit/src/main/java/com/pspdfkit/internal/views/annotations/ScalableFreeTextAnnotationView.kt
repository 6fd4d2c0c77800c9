package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.ViewGroup
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.utilities.recycler.Recyclable
import kotlin.math.ceil

/**
 * Shows a free text annotation over the page: its text field ([editTextView]) fills the view,
 * at the page's current scale. Subclasses can place the text field in a part of the view
 * ([offsetEditTextRect]) and lay out more children.
 */
@SuppressLint("ViewConstructor")
internal open class ScalableFreeTextAnnotationView(
    context: Context,
    @Suppress("UNUSED_PARAMETER") document: PdfDocument,
    @Suppress("UNUSED_PARAMETER") configuration: PdfConfiguration,
    @Suppress("UNUSED_PARAMETER") annotationConfigurationRegistry: AnnotationConfigurationRegistry
) : ViewGroup(context), AnnotationView<FreeTextAnnotation>, Recyclable {

    protected val editTextView = FreeTextAnnotationView(context)

    /** Where the text field is placed, in view coordinates. */
    protected val editTextRect = RectF()

    /** Scale from page points to view pixels. */
    protected var pdfToViewScale = 1f
        private set

    private var annotation: FreeTextAnnotation? = null

    init {
        addView(editTextView)
    }

    /** The text field of the annotation. */
    fun asFreeTextAnnotationView(): FreeTextAnnotationView = editTextView

    override fun asView() = this

    override fun getAnnotation(): FreeTextAnnotation? = annotation

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        this.annotation = annotation
        editTextView.setAnnotation(annotation)
        refreshBoundingBox()
    }

    override fun refresh() {
        editTextView.refresh()
        requestLayout()
    }

    override fun isEditable(): Boolean = true

    override fun onEnterWritingMode(): Boolean = editTextView.onEnterWritingMode()

    override fun onExitWritingMode() = editTextView.onExitWritingMode()

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, currentZoomScale: Float) {
        pdfToViewScale = pdfToViewTransformation.mapRadius(1f)
        editTextView.onPageViewUpdated(pdfToViewTransformation, currentZoomScale)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        offsetEditTextRect(measuredWidth.toFloat(), measuredHeight.toFloat())
        measureChildren()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChildren()
    }

    /** Puts the text field of size [textRectWidth] x [textRectHeight] into [editTextRect]. */
    protected open fun offsetEditTextRect(textRectWidth: Float, textRectHeight: Float) {
        editTextRect.set(0f, 0f, textRectWidth, textRectHeight)
    }

    protected open fun measureChildren() {
        editTextView.measure(
            MeasureSpec.makeMeasureSpec(ceil(editTextRect.width()).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(ceil(editTextRect.height()).toInt(), MeasureSpec.EXACTLY)
        )
    }

    protected open fun layoutChildren() {
        editTextView.layout(editTextRect.left.toInt(), editTextRect.top.toInt(), editTextRect.right.toInt(), editTextRect.bottom.toInt())
    }

    override fun recycle() {
        annotation = null
        editTextView.recycle()
    }
}
