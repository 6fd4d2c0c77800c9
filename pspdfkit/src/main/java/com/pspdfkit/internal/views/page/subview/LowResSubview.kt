package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size

import androidx.annotation.ColorInt

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subscribers.DisposableSubscriber

import java.util.concurrent.Callable

/**
 * Responsible for rendering a low resolution image of the entire page.
 */
internal class LowResSubview(pageView: PageView, configuration: PdfConfiguration) : PageView.Subview(pageView) {

    @ColorInt
    private val backgroundColor = DrawingUtils.transformColor(configuration.backgroundColor, configuration.isToGrayscale, configuration.isInvertColors)
    private var lowResRenderDisposable: Disposable? = null
    private var lowResBitmap: ManagedBitmap? = null
    /**
     * Holds the previous bitmap while a re-render runs, so draw() can keep showing it until the
     * new one arrives in onNext.
     */
    private var bitmapToBeReplaced: ManagedBitmap? = null
    private val lowResBitmapPaint: Paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var isInitialImageRendered = false
    private var isPageReadyForDisplay = false
    /**
     * A fixed count from the configuration takes precedence over the device-derived default.
     */
    private val maximumRenderPixelCount: Int = configuration.fixedLowResRenderPixelCount
        ?: DeviceUtils.getOptimalLowResRenderPixelCount(pageView.context.applicationContext)
    private val reusedPageSize = Rect()

    @Synchronized
    override fun recycle() {
        super.recycle()

        isInitialImageRendered = false
        isPageReadyForDisplay = false

        // Disposing first stops an in-flight render from assigning lowResBitmap after it has been
        // cleared below.
        lowResRenderDisposable = lowResRenderDisposable.safelyDispose()

        // Only bitmaps this subview owns are recycled; recycleIfOwned leaves the others alone.
        lowResBitmap?.recycleIfOwned()
        lowResBitmap = null

        bitmapToBeReplaced?.recycleIfOwned()
        bitmapToBeReplaced = null
    }

    /**
     * Returns true only when a bitmap was drawn; false means only the background color was
     * painted.
     */
    override fun draw(canvas: Canvas): Boolean {
        checkNotNull(state) { "Trying to draw the LowResSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled." }
        // Try to get the appropriate bitmap, in a synchronized block to ensure thread safety.
        // It is important not to perform the drawing during the synchronized block because
        // otherwise the bitmap might get recycled by another thread while we are in the
        // process of drawing it.
        var bitmapToDraw: Bitmap? = null
        synchronized(this) {
            // Nothing is drawn from a bitmap until onPageReadyForDisplay() runs, so the page's
            // layers appear together.
            if (isPageReadyForDisplay) {
                // While the replacement bitmap for the current page is rendering, draw the old bitmap, or
                // no bitmap at all if we don't have one, to prevent flickering.
                bitmapToDraw = bitmapToBeReplaced?.bitmap
                    ?: lowResBitmap?.let { if (it.bitmap.height > 0) it.bitmap else null }
            }
        }

        // We have a valid bitmap to draw; do so and return.
        bitmapToDraw?.let {
            // The bitmap is stretched to the full view size, since it is rendered at a reduced
            // resolution.
            reusedPageSize.set(0, 0, pageView.width, pageView.height)
            canvas.drawBitmap(it, null, reusedPageSize, lowResBitmapPaint)
            return true
        }

        // No bitmap available: fill the page with the background color.
        canvas.drawColor(backgroundColor)
        return false
    }

    override fun updateView() {}

    fun hasRendered() = lowResBitmap != null

    /**
     * Stays true after the render completes, because the disposable is only cleared by recycle()
     * or a later render().
     */
    private fun isRendering() = lowResRenderDisposable != null

    fun needsRendering(): Boolean {
        return !hasRendered() && !isRendering()
    }

    fun render() {
        val state = state ?: return
        // Cancels any earlier render so two renders never race to set lowResBitmap.
        lowResRenderDisposable = lowResRenderDisposable.safelyDispose()

        // Downscale the original rendering size to match a low-res bitmap to be rendered.
        val viewSize = InternalSize(state.unscaledPageLayoutSize.width.toInt(), state.unscaledPageLayoutSize.height.toInt())
        val bitmapSize = calculateLowResBitmapSize(viewSize, maximumRenderPixelCount)
        // A zero side means the page has no area or the pixel budget is zero; Bitmap creation
        // would fail on it.
        if (bitmapSize.width <= 0 || bitmapSize.height <= 0) {
            PdfLog.e(TAG, "Failed to render low-res page image: 0 size bitmap is not possible.")
            return
        }

        // An existing bitmap becomes the fallback; if one is already pending it is kept rather
        // than overwritten with null.
        synchronized(this) {
            // If we have a bitmap during re-rendering, we mark it for removal.
            bitmapToBeReplaced = lowResBitmap ?: bitmapToBeReplaced
            lowResBitmap = null
        }

        val isPageVisible = pageView.getGlobalVisibleRect(Rect())
        // Visible pages get a higher background-scheduler priority than off-screen ones.
        val renderingPriority = if (isPageVisible) 15 else 5

        // Start rendering process.
        val subscriber = Single.fromCallable(getFullPageRenderOptions(state, bitmapSize, isPageVisible))
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(renderingPriority))
            .flatMapPublisher { pageRenderOptions ->
                getBitmapFromLowResCache(pageRenderOptions)
                    .flatMapPublisher { bitmap -> renderCachedBitmap(pageRenderOptions, bitmap) }
                    .switchIfEmpty(renderFullPage(pageRenderOptions).toFlowable())
            }.subscribeWith(object : DisposableSubscriber<RenderedBitmapResult>() {
                // May fire twice for one render: once from the cache copy and again from a full
                // render when the cached size differed.
                override fun onNext(renderingResult: RenderedBitmapResult) {
                    // Synchronized against draw() and recycle(), which read and recycle these same
                    // fields.
                    synchronized(this@LowResSubview) {
                        lowResBitmap = renderingResult.bitmap
                        // Caching each result lets later renders of this page start from it.
                        Modules.getBitmapCache().lowResBitmapCache.putBitmap(renderingResult.renderOptions, renderingResult.bitmap)

                        // Recycle the old bitmap.
                        bitmapToBeReplaced?.recycleIfOwned()
                        bitmapToBeReplaced = null

                        // Only the first result notifies the page view; later ones just
                        // invalidate.
                        if (!isInitialImageRendered) {
                            isInitialImageRendered = true
                            // We have to post an invalidate here to inform the pageView about the freshly rendered subview.
                            // Unfortunately, since the subscription callback is not invoked on the main thread,
                            // the pageView will not invalidate itself. This in turn means that if the pageView is using
                            // caching to display the page, that this will not update the cache and therefore what is displayed
                            // might be stale - and empty in the exemplary case of initial display.
                            // We won't draw the bitmap yet because we want it to be visible all at most at the same time.
                            // The pageView will draw us once it is flagged with READY_FOR_DISPLAY.
                            postInvalidateOnAnimation { pageView.onSubviewRendered(PageView.RenderType.LowRes) }
                        } else {
                            // If the initial image was already rendered we simply trigger a refresh of the pageView,
                            // to flush the cache and or clear any placeholder content if the first rendering attempt failed.
                            postInvalidateOnAnimation(null)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    PdfLog.e(TAG, "Failed to render low-res page image: " + throwable.message)
                }

                override fun onComplete() {}
            })
        lowResRenderDisposable = subscriber
    }

    fun onPageReadyForDisplay() {
        isPageReadyForDisplay = true
        // Trigger a redraw of the page view.
        postInvalidateOnAnimation(null)
    }

    private fun postInvalidateOnAnimation(actionToRunAfterInvalidate: Runnable?) {
        pageView.postOnAnimation {
            pageView.invalidate()
            actionToRunAfterInvalidate?.run()
        }
    }

    private fun getFullPageRenderOptions(
        state: PageLayout.State,
        bitmapSize: InternalSize,
        isPageVisible: Boolean
    ): Callable<InternalPageRenderConfig> {
        // Runs on the background scheduler, so the pool lookup does not happen on the calling
        // thread.
        return Callable<InternalPageRenderConfig> {
            // Fetch a bitmap to use for rendering.
            val bitmap = Modules.getBitmapPool().getBitmap(bitmapSize.width, bitmapSize.height)
            val renderResult = InternalPageRenderConfig.fromUserConfiguration(
                state.getDocument(),
                state.getPageIndex(),
                Size(bitmapSize.width, bitmapSize.height),
                state.getPageRenderConfiguration()
            ).copy(
                reuseBitmap = bitmap,
                priority = if (isPageVisible) 15 else 5,
                rendererExcludedAnnotations = state.getRendererExcludedAnnotations(),
                rendererExcludedAnnotationTypes = state.getRendererExcludedAnnotationTypes(),
                drawRedactAsRedacted = state.isRedactionPreviewEnabled(),
                renderText = !state.getDontRenderText()
            )
            renderResult
        }
    }

    private fun getBitmapFromLowResCache(renderOptions: InternalPageRenderConfig): Maybe<Bitmap> {
        return Maybe.fromCallable {
            Modules.getBitmapCache().lowResBitmapCache.getBitmap(
                renderOptions
            )
        }
    }

    internal fun renderCachedBitmap(
        renderOptions: InternalPageRenderConfig,
        cachedBitmap: Bitmap
    ): Flowable<RenderedBitmapResult> {
        var convertFlowable = Single.fromCallable {
            // The cached bitmap is copied into the pooled bitmap rather than used directly, so the
            // cache keeps its own instance.
            val managedBitmap = ManagedBitmap(renderOptions.reuseBitmap, renderOptions.bitmapSize)
            val bitmap = managedBitmap.bitmap
            // Locks the target bitmap while it is written.
            synchronized(bitmap) {
                val canvas = Canvas(bitmap)
                canvas.drawBitmap(cachedBitmap, null, Rect(0, 0, bitmap.width, bitmap.height), null)
            }
            RenderedBitmapResult(managedBitmap, renderOptions)
        }.toFlowable()
        // A cache hit at a different size is shown scaled first, then followed by a full render at
        // the exact size.
        if (cachedBitmap.width != renderOptions.bitmapSize.width || cachedBitmap.height != renderOptions.bitmapSize.height) {
            // Render a high res copy after rendering from cache so that the page does not stay blurry.
            convertFlowable = convertFlowable.concatWith(renderFullPage(renderOptions))
        }
        return convertFlowable
    }

    private fun renderFullPage(renderOptions: InternalPageRenderConfig): Single<RenderedBitmapResult> {
        // The rendered bitmap is wrapped as a ManagedBitmap so recycleIfOwned can later apply to
        // it.
        return PageRenderer.renderFullPage(renderOptions).flatMap { bitmap -> Single.just(RenderedBitmapResult(ManagedBitmap(bitmap), renderOptions)) }
    }

    internal class RenderedBitmapResult internal constructor(
        val bitmap: ManagedBitmap,
        val renderOptions: InternalPageRenderConfig
    )

    companion object {
        private const val TAG = "PSPDFKit.PdfView"
    }
}
