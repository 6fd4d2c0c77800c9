package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Size
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.rendering.options.RegionRenderOptions
import com.pspdfkit.internal.utilities.ObjectPool
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@StabilityInferred(parameters = 0)
class TileSubview(pageView: PageView, displayMetrics: DisplayMetrics) :
    PageView.Subview(pageView),
    Recyclable {
    internal val tileBitmapPaint: Paint = Paint()

    private val possibleTilePositions: MutableList<Rect> = ArrayList(18)
    private val localVisibleRect: Rect = Rect()
    private val tileWidth: Int
    private val tileHeight: Int

    /**
     * Determines the zoom scale at which the current tile bitmaps were rendered.
     *
     *
     * This value is reset to [RENDER_ZOOM_SCALE_NOT_SET] when all tiles are cleared.
     */
    private var renderedZoomScale: Float = RENDER_ZOOM_SCALE_NOT_SET

    /**
     * If we are showing preexisting tiles and draw them according to the currently set transform,
     * this value will contain the zoom scale factor at which those tiles were originally rendered.
     */
    private var outdatedTilesRenderedZoomScale: Float = 0f

    /**
     * Current tile set being rendered/shown. While rendering the next tiles set, and until all
     * tiles in this new set are finished rendering, this tile set keeps being drawn.
     */
    private val tiles: MutableList<Tile> = ArrayList(TILE_COLUMNS * TILE_ROWS)

    /**
     * Previous tile set in case a new tile set is being rendered. Any tiles in this set get
     * recycled once all tiles in the current set have been rendered, and the list is cleared.
     */
    private val outdatedTiles: MutableList<Tile> = ArrayList(TILE_COLUMNS * TILE_ROWS)

    private val rectPool: ObjectPool<Rect> =
        ObjectPool({ Rect() }, RECTS_TO_POOL)

    // Threading.
    private val tilesScheduler: PriorityScheduler = Modules.getThreading().getNewPriorityScheduler(
        "tile-coordinator",
        1
    )
    private var tilesUpdateDisposable: Disposable? = null

    init {
        localVisibleRect.set(pageView.getLocalVisibleRect())
        // Tiles are half the display in each dimension, so about four tiles cover a full screen.
        // Every tile bitmap comes from a pool of this one size.
        tileWidth = displayMetrics.widthPixels / 2
        tileHeight = displayMetrics.heightPixels / 2

        // Initializing the bitmap pool with tile sizes.
        Modules.getBitmapPool().initializeBitmapTilePool(tileWidth, tileHeight)
    }

    override fun draw(canvas: Canvas): Boolean {
        check(
            state != null
        ) {
            "Trying to draw the TileSubview while the State is not initialized, " +
                "meaning that the view was never bound to the page, or already recycled."
        }

        // The check above already throws if state is null, so this return is never taken.
        val state = state ?: return false

        // Lambda drawing existing tiles according to a transformation that enlarges or shrinks the
        // set depending on how much the current zoom level differs from the zoom scale at which
        // the set was rendered.
        val drawTiles = { tiles: List<Tile>, zoomScale: Float ->
            // Drawing tile bitmaps. Tiles that haven't been rendered yet get skipped.
            if (tiles.isNotEmpty() && zoomScale != RENDER_ZOOM_SCALE_NOT_SET) {
                // We use the difference in the currently set zoom and the zoom level at which the
                // tiles were rendered to determine by how much we should scale the previously
                // rendered tiles.
                val zoomDiffRatio = state.zoom / zoomScale
                canvas.save()
                canvas.scale(zoomDiffRatio, zoomDiffRatio)
                for (tile in tiles) {
                    if (tile.rendered) {
                        tile.tileBitmap?.also {
                            canvas.drawBitmap(
                                it,
                                tile.tilePosition.left.toFloat(),
                                tile.tilePosition.top.toFloat(),
                                tileBitmapPaint
                            )
                        }
                    }
                }
                canvas.restore()

                true
            } else {
                false
            }
        }

        // Drawing may be skipped if the page is not visible to the user.
        return if (pageView.isPageVisibleToUser()) {
            // First we draw the outdated tiles if they need to be displayed as placeholders while
            // the new tile set is being rendered. If drawTiles returns true, we skip calling it
            // with the actual tile set.
            drawTiles(outdatedTiles, outdatedTilesRenderedZoomScale) ||
                drawTiles(tiles, renderedZoomScale)
        } else {
            false
        }
    }

    override fun updateView() {
        updateView(false)
    }

    override fun recycle() {
        super.recycle()

        tilesUpdateDisposable = tilesUpdateDisposable.safelyDispose()

        clearAllTiles()
    }

    /**
     * Clears all tiles being rendered or rendered to make room for new bitmaps.
     */
    private fun clearAllTiles() {
        recycleOutdatedTiles()
        val shouldRedraw = tiles.isNotEmpty()
        recycleTiles(tiles)
        tiles.clear()
        renderedZoomScale = RENDER_ZOOM_SCALE_NOT_SET

        // Invalidating only when tiles existed avoids redraws when there was nothing to clear.
        if (shouldRedraw) {
            // Force a redraw to draw potentially cleared tiles.
            ViewCompat.postInvalidateOnAnimation(pageView)
        }
    }

    /**
     * Initializes the view update. Will only render if it is visible.
     */
    fun render() {
        if (pageView.isPageVisibleToUser()) {
            localVisibleRect.set(pageView.getLocalVisibleRect())
            initializeAndRenderTiles()
        }
    }

    internal fun notifyTileRendered() {
        // An empty tile list also counts as fully rendered, because allTilesRendered returns true
        // when there is nothing to check.
        if (!allTilesRendered()) {
            return
        }

        // All tiles have been rendered, notifying so the outdated tiles can be removed.
        recycleOutdatedTiles()

        pageView.onSubviewRendered(PageView.RenderType.Detail)
        ViewCompat.postInvalidateOnAnimation(pageView)
    }

    /**
     * Updates the view, triggering tile rendering if criteria are met.
     *
     * @param render whether the tiles should be reinitialized and rendered when the zoom level changed.
     */
    fun updateView(render: Boolean) {
        check(
            state != null
        ) {
            "Trying to update the TileSubview while the State is not initialized, " +
                "meaning that the view was never bound to the page, or already recycled."
        }

        val state = state ?: return

        val visible = pageView.getParentView().isPageVisibleToUser
        localVisibleRect.set(pageView.getLocalVisibleRect())

        // Check if the zoom level is high enough for rendering tiles.
        val zoomedEnoughToRender = state.zoom > 0.9f
        // Check if the zoom is so high that we consider the user to be zoomed in.
        val zoomedIn = state.zoom > 1.1f
        val isScrolling = pageView.getParentView().getParentView().isScrolling
        // A scale of RENDER_ZOOM_SCALE_NOT_SET means nothing has been rendered yet, which counts
        // as no change. That lets updateAndRenderTiles start the first initialization.
        val zoomLevelChanged = renderedZoomScale != state.zoom && renderedZoomScale != RENDER_ZOOM_SCALE_NOT_SET

        if (visible) {
            if (zoomedIn || zoomedEnoughToRender && !isScrolling) {
                if (zoomLevelChanged) {
                    // If zoom level has changed, we reinitialize the tiles and render
                    // if permitted by render argument.
                    if (render) {
                        initializeAndRenderTiles()
                    }
                } else {
                    updateAndRenderTiles()
                }
            } else {
                // Wipe the tiles only while scrolling.
                if (isScrolling) {
                    clearAllTiles()
                }
            }
        } else {
            // If the page is not visible, then we definitely have to clear tiles.
            clearAllTiles()
        }
    }

    /**
     * Recycles [outdatedTiles] and clears the list.
     */
    private fun recycleOutdatedTiles() {
        recycleTiles(outdatedTiles)
        outdatedTiles.clear()
        // Resetting the zoom scale makes draw skip the outdated set even if the list is filled
        // again before a new scale is set.
        outdatedTilesRenderedZoomScale = RENDER_ZOOM_SCALE_NOT_SET
    }

    /**
     * Clear the tiles and initialize them all anew.
     */
    private fun initializeAndRenderTiles() {
        val state = state ?: return

        // If all tiles in our current set have been rendered, we keep them as a placeholder for the new
        // tile set, so that we don't have to wait for the new tiles to be rendered, but can at least
        // draw the old tiles and scale them accordingly via a transformation. Otherwise, we can just
        // recycle the bitmaps in this set, since they are in the process of being rendered, and we will
        // simply cancel that process.
        if (allTilesRendered()) {
            recycleOutdatedTiles()
            // The tiles themselves move to the outdated list, and their bitmaps stay valid until
            // recycleOutdatedTiles runs.
            outdatedTiles.addAll(tiles)
            outdatedTilesRenderedZoomScale = renderedZoomScale
        } else {
            recycleTiles(tiles)
        }

        tiles.clear()
        renderedZoomScale = state.zoom
        tilesUpdateDisposable = tilesUpdateDisposable.safelyDispose()
        // The visible tile positions are picked on the single-threaded tile scheduler. The tiles
        // are then created, rendered and swapped in on the main thread, so tiles is only changed
        // there.
        generatePossibleTileRects()
        val tilePositions = possibleTilePositions.map { Rect(it) }
        val visibleRect = Rect(localVisibleRect)
        tilesUpdateDisposable = Single.fromCallable {
            val newPositions = ArrayList<Rect>(TILE_COLUMNS * TILE_ROWS)
            for (tilePosition in tilePositions) {
                // Rendering only intersecting tiles.
                if (Rect.intersects(tilePosition, visibleRect)) {
                    newPositions.add(tilePosition)
                }
            }
            newPositions
        }.subscribeOn(tilesScheduler.priority(5))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newPositions ->
                tiles.clear()
                val newTiles = newPositions.map { Tile(state, it) }
                tiles.addAll(newTiles)
                // Rendering tiles.
                for (tile in newTiles) {
                    tile.render()
                }
            }
    }

    /**
     * Recycles all the tiles in a list so that their bitmaps can return to the bitmap pool.
     */
    private fun recycleTiles(tiles: List<Tile>) {
        for (tile in tiles) {
            tile.recycle()
        }
    }

    /**
     * Returns true if all tiles in the visible set have been rendered.
     */
    fun allTilesRendered(): Boolean {
        for (tile in tiles) {
            if (!tile.rendered) {
                return false
            } else {
                continue
            }
        }

        return true
    }

    private fun updateAndRenderTiles() {
        // Update only tiles visible in the view.
        val state = state ?: return

        if (tiles.isEmpty()) {
            // If we haven't yet initialized the tiles (because initializeAndRenderTiles wasn't called
            // yet or because the last initialization didn't render any tiles), we either have no tiles
            // to update, or we are currently calculating which tiles must be updated. If we attempt to
            // update tiles while initializeAndRenderTiles is being calculated, a race occurs, and the
            // callback from updateAndRenderTiles and initializeAndRenderTiles might add duplicate tiles.
            // Therefore, an update not being executed now will self correct in the future, since the
            // user will zoom, scroll, or invalidate somehow again.
            if (tilesUpdateDisposable != null && !tilesUpdateDisposable!!.isDisposed) {
                return
            }

            initializeAndRenderTiles()
            return
        }

        // Tiles that stay visible keep their bitmaps, so this assumes the zoom hasn't changed
        // since they were rendered. A zoom change takes the initializeAndRenderTiles path instead.
        renderedZoomScale = state.zoom
        val tilesRectOnScreen = ArrayList<Rect>()
        var numberOfRecycledTiles = 0
        val iterator = tiles.iterator()
        while (iterator.hasNext()) {
            val tile = iterator.next()
            if (!Rect.intersects(tile.tilePosition, localVisibleRect)) {
                // If tile is no visible anymore, recycle it.
                tile.recycle()
                iterator.remove()
                numberOfRecycledTiles += 1
            } else {
                tilesRectOnScreen.add(tile.tilePosition)
            }
        }

        // Now we render the new tiles.
        for (tilePosition in possibleTilePositions) {
            // Skip tiles that are already drawn.
            if (Rect.intersects(tilePosition, localVisibleRect) &&
                !tilesRectOnScreen.contains(tilePosition)
            ) {
                val tile = Tile(state, tilePosition)
                tiles.add(tile)
                // The tile renders asynchronously.
                tile.render()
            }
        }

        // If we have at least 1 recycled tile, we invalidate the view for redraw.
        if (numberOfRecycledTiles > 0) {
            ViewCompat.postInvalidateOnAnimation(pageView)
        }
    }

    private fun generatePossibleTileRects() {
        val state = this.state ?: return

        // First, we return all rects to the pool, so we mitigate the GC activity.
        returnRectsToPool()

        // The grid starts half a tile before the visible rect, so tile edges don't line up with
        // the viewport edges.
        var firstPossibleRectLeft = localVisibleRect.left - tileWidth / 2
        var firstPossibleRectTop = localVisibleRect.top - tileHeight / 2

        // If the visible rect starts to the right, we adjust the left coordinate so it is on the left
        // of the visible rect.
        if (firstPossibleRectLeft > 0) {
            // This steps left in whole tile widths until the start is at or before zero, so the
            // grid keeps a fixed phase relative to the page. Example: with tileWidth 540 and a
            // start of 1000, 1000 / 540 + 1 = 2 tiles are moved, giving a start of -80.
            val numberOfTilesToTheLeft = firstPossibleRectLeft / tileWidth + 1
            firstPossibleRectLeft -= numberOfTilesToTheLeft * tileWidth
        }

        // If the visible rect starts downwards, we adjust the top coordinate so it is on top of the
        // visible rect.
        if (firstPossibleRectTop > 0) {
            val numberOfTilesToTheTop = firstPossibleRectTop / tileHeight + 1
            firstPossibleRectTop -= numberOfTilesToTheTop * tileHeight
        }

        // Need the dimensions of the full size page to calculate the number of possible tiles.
        val zoom = state.zoom
        val fullPageWidth = (state.unscaledPageLayoutSize.width * zoom).toInt()
        val fullPageHeight = (state.unscaledPageLayoutSize.height * zoom).toInt()
        // The column count covers the offset from the first column plus the whole zoomed page
        // width, plus one extra so the last partial tile is included. Example: with tileWidth 540,
        // an offset of -810 and a page width of 2000 give (810 + 2000) / 540 + 1 = 6 columns.
        val numberOfRectsHorizontal = (abs(firstPossibleRectLeft) + fullPageWidth) / tileWidth + 1
        val numberOfRectsVertical = (abs(firstPossibleRectTop) + fullPageHeight) / tileHeight + 1

        for (i in 0 until numberOfRectsHorizontal) {
            for (j in 0 until numberOfRectsVertical) {
                val l = firstPossibleRectLeft + i * tileWidth
                val t = firstPossibleRectTop + j * tileHeight
                // Get the tile from the pool, don't instantiate a new one.
                val tileRect = rectPool.getObject()
                tileRect.set(l, t, l + tileWidth, t + tileHeight)
                possibleTilePositions.add(tileRect)
            }
        }
    }

    private fun returnRectsToPool() {
        rectPool.returnObjects(possibleTilePositions)
        possibleTilePositions.clear()
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        // The scheduler is owned by this instance and is shut down only when the object is garbage
        // collected. recycle() does not shut it down.
        tilesScheduler.shutdown()
    }

    /**
     * Represents a tile to be drawn.
     */
    inner class Tile
        (
        /**
         * The state this tile's bitmap is based on.
         */
        private val state: PageLayout.State,
        tilePosition: Rect
    ) {
        /**
         * The tile's coordinates relative to the parent view.
         */
        val tilePosition: Rect = Rect(tilePosition)

        /**
         * The tile's bitmap.
         */
        var tileBitmap: Bitmap?

        /**
         * Returns true if the tile is rendered.
         */
        var rendered: Boolean = false

        /**
         * The tile's render parameters.
         */
        private val initialRenderOptions: InternalPageRenderConfig
        private var renderDisposable: Disposable? = null

        init {
            Preconditions.requireNotNull(state, "state was null")

            // Takes a bitmap from the pool and stores it within the field.
            tileBitmap = Modules.getBitmapPool().getTileBitmap()
            // The pool is expected to always supply a bitmap, and a null one fails right away.
            val bitmap: Bitmap = checkNotNull(tileBitmap) { "tileBitmap was null" }

            val document = state.getDocument()
            val pageIndex = state.getPageIndex()
            val size = Size(bitmap.width, bitmap.height)
            val pageRenderConfiguration = state.getPageRenderConfiguration()
            initialRenderOptions = InternalPageRenderConfig.fromUserConfiguration(
                document!!,
                pageIndex,
                size,
                pageRenderConfiguration
            ).copy(
                reuseBitmap = bitmap,
                renderText = !state.getDontRenderText()
            )
        }

        fun cancelRenderingInProgress() {
            renderDisposable = renderDisposable.safelyDispose()
            rendered = false
        }

        /**
         * Call this to render the tile's bitmap. Note that you have to ensure that the previous bitmap
         * is either recycled or no longer used before calling this method.
         */
        fun render() {
            cancelRenderingInProgress()

            // We weakly hold the current tile so we don't have to worry about its bitmap when it
            // renders.
            val weakTile = WeakReference(this)
            val weakTileSubview = WeakReference(this@TileSubview)
            renderDisposable = PageRenderer.renderPageRegion(
                generateRenderOptions()
            )
                .delaySubscription(
                    TILE_RENDER_DELAY_MS,
                    TimeUnit.MILLISECONDS
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { bitmap ->
                        // We give back the bitmap and notify on the main thread that a new tile has been
                        // rendered.
                        val tile = weakTile.get()
                        val tileSubview = weakTileSubview.get()
                        if (tile != null && tileSubview != null) {
                            // The rendered bitmap replaces the reference to the pooled bitmap that
                            // was passed in as the render target.
                            tile.tileBitmap = bitmap
                            tile.rendered = true
                            tileSubview.notifyTileRendered()
                            ViewCompat.postInvalidateOnAnimation(tileSubview.pageView)
                        }
                    },
                    { throwable ->
                        PdfLog.e(
                            "PSPDFKit.PdfView",
                            "Failed when trying to render a tile at position " + tilePosition +
                                ", reason: " + throwable.message
                        )
                    }
                )
        }

        // Cancelling first stops a later render callback from setting a bitmap after the tile's
        // bitmap has gone back to the pool.
        fun recycle() {
            cancelRenderingInProgress()

            // Releasing the bitmap back to the pool to be reused.
            Modules.getBitmapPool().putTileBitmap(tileBitmap)

            tileBitmap = null
        }

        private fun generateRenderOptions(): InternalPageRenderConfig {
            // This reads the subview's renderedZoomScale at render time, not at construction. A
            // render started after the zoom changed therefore uses the new zoom.
            val fullPageSize = Size(
                (state.unscaledPageLayoutSize.width * renderedZoomScale).toInt(),
                (state.unscaledPageLayoutSize.height * renderedZoomScale).toInt()
            )
            // If the visible rect, enlarged by 20%, is wider or taller than the zoomed page, the
            // page is treated as shown in full and a different sample size is used.
            val renderingFullPage = 1.2f * localVisibleRect.width() > fullPageSize.width ||
                1.2f * localVisibleRect.height() > fullPageSize.height
            val regionOptions = RegionRenderOptions(
                Point(-tilePosition.left, -tilePosition.top),
                fullPageSize
            )
            val sampleSize =
                if (renderingFullPage) 3 else 10

            val rendererExcludedAnnotations = state.getRendererExcludedAnnotations()
            val rendererExcludedAnnotationTypes = state.getRendererExcludedAnnotationTypes()
            val redactionPreviewEnabled = state.isRedactionPreviewEnabled()
            return initialRenderOptions.copy(
                regionRenderOptions = regionOptions,
                sampleSize = sampleSize,
                rendererExcludedAnnotations = rendererExcludedAnnotations,
                rendererExcludedAnnotationTypes = rendererExcludedAnnotationTypes!!,
                drawRedactAsRedacted = redactionPreviewEnabled
            )
        }
    }

    companion object {
        // Tile configuration.
        private const val RENDER_ZOOM_SCALE_NOT_SET = 0f

        private const val TILE_ROWS = 3
        private const val TILE_COLUMNS = 3
        private const val RECTS_TO_POOL = 500

        private const val TILE_RENDER_DELAY_MS = 100L
    }
}
