/*
 * Renders one annotation into a bitmap the size of the view and shows it through a child ImageView
 * that fills the view. Setting the annotation, calling refresh and any real size change all lead
 * to render. render cancels the running job, reuses or allocates the target bitmap and subscribes
 * to a render job whose result arrives on the main thread in onRenderedBitmapReady. That callback
 * shows the bitmap, then calls the listeners that were waiting for the first display. recycle
 * cancels the job and clears the annotation, the listeners and the ready state, so the view can
 * take another annotation.
 */
package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationRenderer
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Shows an annotation as a bitmap rendered by the document (or by the annotation's appearance
 * stream generator), at the size of the view. The bitmap is rendered again when the view is
 * resized or refreshed.
 */
@SuppressLint("ViewConstructor")
open class RenderedAnnotationView(
    context: Context,
    protected val configuration: PdfConfiguration,
    protected val document: PdfDocument
) : FrameLayout(context), AnnotationView<Annotation>, Recyclable {

    /** Told when a rendered bitmap is shown. */
    fun interface OnRenderedListener {
        fun onRendered()
    }

    /**
     * FIT_XY stretches the image to the view's bounds, but the bitmap is created at exactly the
     * view's width and height, so normally nothing is scaled.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    private var annotation: Annotation? = null
    private var renderDisposable: Disposable? = null
    /**
     * The render target is kept between renders and replaced only when the view size differs from
     * its size; getApproximateMemoryUsage reports its byte count.
     */
    private var bitmap: Bitmap? = null
    private var onRenderedListener: OnRenderedListener? = null
    /**
     * Holds listeners added before a bitmap has been shown; each one is called once, on the next
     * shown render, and then dropped.
     */
    private val readyListeners = mutableListOf<AnnotationView.OnReadyForDisplayListener<Annotation>>()
    /**
     * Once true, addOnReadyForDisplayListener calls a new listener at once instead of queueing it;
     * only recycle sets it back to false.
     */
    private var isReady = false

    /** Whether the layout follows the annotation's bounding box again once the next render is shown. */
    var refreshBoundingBoxAfterRendering = false

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun asView() = this

    override fun getAnnotation(): Annotation? = annotation

    /**
     * The field is set first because render reads it and returns early while it is null.
     */
    override fun setAnnotation(annotation: Annotation) {
        this.annotation = annotation
        refreshBoundingBox()
        render()
    }

    override fun refresh() {
        render()
    }

    /**
     * Zero until the first render allocates a bitmap.
     */
    override fun getApproximateMemoryUsage(): Int = bitmap?.allocationByteCount ?: 0

    fun setOnRenderedListener(listener: OnRenderedListener?) {
        onRenderedListener = listener
    }

    override fun addOnReadyForDisplayListener(listener: AnnotationView.OnReadyForDisplayListener<Annotation>) {
        if (isReady) listener.onAnnotationViewReadyForDisplay(this) else readyListeners.add(listener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a real change of width or height renders again; a relayout at the same size keeps
        // the shown bitmap.
        if (w != oldw || h != oldh) render()
    }

    private fun render() {
        val annotation = annotation ?: return
        // A view that has not been laid out has zero size and can't back a bitmap; the render then
        // happens later through onSizeChanged.
        if (width <= 0 || height <= 0) return
        // Disposing the previous subscription keeps an older render's result from reaching
        // onRenderedBitmapReady after a newer render has started.
        renderDisposable?.dispose()
        // The bitmap is reused while the size stays the same.
        val target = bitmap?.takeIf { it.width == width && it.height == height }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap = it }
        val renderConfiguration = AnnotationRenderConfiguration.Builder()
            .toGrayscale(configuration.isToGrayscale)
            .invertColors(configuration.isInvertColors)
            .build()
        // An annotation with its own appearance stream generator is drawn by that generator;
        // otherwise the document's internal renderer draws it.
        val generator = annotation.appearanceStreamGenerator
        val rendering = if (generator != null) {
            AnnotationRenderer.renderAppearanceStream(generator, annotation, target, renderConfiguration)
        } else {
            AnnotationRenderer.renderAnnotation(document.asInternalDocument(), annotation, target, renderConfiguration)
        }
        // Results are observed on the main thread so that onRenderedBitmapReady can touch views. A
        // failed render is only logged, so the previous image stays and queued ready listeners
        // keep waiting.
        renderDisposable = rendering
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onRenderedBitmapReady(it) }, { PdfLog.e(LOG_TAG, it, "Could not render annotation.") })
    }

    /** Shows the freshly rendered [bitmap]. */
    @UiThread
    protected open fun onRenderedBitmapReady(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
        imageView.invalidate()
        // The bounding box is refreshed only after the new bitmap is set, and only when the flag
        // asks for it.
        if (refreshBoundingBoxAfterRendering) refreshBoundingBox()
        onRenderedListener?.onRendered()
        isReady = true
        // A copy is iterated so that a callback can change the listener list; the list is cleared
        // afterwards, so each queued listener fires only once.
        readyListeners.toList().forEach { it.onAnnotationViewReadyForDisplay(this) }
        readyListeners.clear()
    }

    /**
     * Disposing first stops a pending render from showing its bitmap after the view has been
     * reset.
     */
    override fun recycle() {
        renderDisposable?.dispose()
        renderDisposable = null
        annotation = null
        isReady = false
        readyListeners.clear()
        onRenderedListener = null
        refreshBoundingBoxAfterRendering = false
        imageView.setImageDrawable(null)
    }

    private companion object {
        const val LOG_TAG = "PSPDFKit.AnnotationView"
    }
}
