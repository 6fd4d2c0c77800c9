package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.operators.single.SingleJust;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Draws finished shapes into an offscreen bitmap on a single worker thread so they can be drawn
 * from cache. The bitmap is only valid while isAvailableForDraw returns true.
 */
public final class ShapeRenderer implements Recyclable {

    @NonNull private final Canvas bitmapCanvas;
    @NonNull private final Matrix renderMatrix = new Matrix();
    @NonNull private final Paint paint;
    @Nullable private final Paint fillPaint;
    @NonNull private final PriorityScheduler renderScheduler;

    private boolean isAvailableForDraw = false;

    @Nullable private Bitmap bitmap = null;
    @NonNull private Rect renderedRect = new Rect();

    @Nullable private Disposable renderDisposable;

    public ShapeRenderer(@NonNull final Paint paint, @Nullable final Paint fillPaint) {
        bitmapCanvas = new Canvas();

        // Copy given paints.
        this.paint = new Paint(paint);
        if (fillPaint != null) {
            this.fillPaint = new Paint(fillPaint);
        } else {
            this.fillPaint = null;
        }

        renderScheduler = Modules.getThreading().getNewPriorityScheduler("pspdfkit-shape-render", 1);
    }

    /**
     * Will trigger a cancellation of an already initialised rendering.
     * @return a task which, when subscribed, will initiate shape rendering after the given delay.
     */
    @MainThread
    public @NonNull Completable renderDelayed(
            @NonNull final Rect renderRect, @NonNull final List<? extends Shape> shapes,
            @NonNull final Matrix matrix,
            float scale,
            long delay) {

        return Completable.create(completableEmitter -> {
            // Only one render runs at a time. A new request disposes the previous one, which puts
            // its shapes back to DONE.
            cancelRendering();
            renderDisposable = render(renderRect, shapes, matrix, scale, delay).subscribeWith(new SimpleSingleObserver<Bitmap>() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    renderDisposable = null;
                    // The observer may already be disposed by cancelRendering, or the subscriber
                    // may be gone, so completion is only signalled when both are still live.
                    if (!isDisposed() && !completableEmitter.isDisposed()) {
                        completableEmitter.onComplete();
                    }
                }
            });
        });
    }

    private @NonNull Single<Bitmap> render(@NonNull final Rect targetRenderRect, @NonNull final List<? extends Shape> shapes, @NonNull final Matrix matrix, float scale, long delay) {

        // With nothing to draw, Single.never() means the completable from renderDelayed never
        // completes; only the rect is recorded.
        if (shapes.size() == 0 || targetRenderRect.isEmpty()) {
            // Nothing to render, only remember the requested rect.
            renderedRect = new Rect(targetRenderRect);
            return Single.never();
        }

        // Invalidate bitmap cache so that it isn't used anymore.
        isAvailableForDraw = false;

        // Copy rect so that we don't accidentally modify it.
        final Rect renderRect = new Rect(targetRenderRect);

        // Copy input parameters.
        final List<Shape> shapesToRender = new ArrayList<>(shapes);
        // The matrix is copied into renderMatrix, but draw calls below still receive the caller's
        // matrix.
        renderMatrix.set(matrix);

        return SingleJust.fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {

                        // Scale down the bitmap if the render rect exceeds the maximum bitmap size.
                        int sampleSize = getRequiredSampleSize(renderRect);
                        int scaledWidth = renderRect.width() / sampleSize;
                        int scaledHeight = renderRect.height() / sampleSize;

                        Bitmap shapeDrawBitmap;
                        // This locks the ShapeRenderer, the same lock recycle() takes, for the
                        // whole render.
                        synchronized (ShapeRenderer.this) {
                            shapeDrawBitmap = bitmap;
                        // The bitmap is reused only when its scaled size matches exactly;
                        // otherwise it is replaced.
                        if (shapeDrawBitmap != null && shapeDrawBitmap.getWidth() == scaledWidth && shapeDrawBitmap.getHeight() == scaledHeight) {
                            // Reuse the existing bitmap, clearing its previous content.
                            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            bitmapCanvas.setMatrix(null);
                        } else {
                            // Recycle the old bitmap immediately, the canvas will no longer refer to it anyway.
                            if (shapeDrawBitmap != null) {
                                shapeDrawBitmap.recycle();
                            }
                            shapeDrawBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                            bitmapCanvas.setBitmap(shapeDrawBitmap);
                            bitmapCanvas.setMatrix(null);
                        }

                        bitmapCanvas.save();
                        if (sampleSize != 1) {
                            // The canvas is scaled down so shapes drawn in full-size coordinates
                            // land in the smaller bitmap. With sampleSize 2, a 4000 pixel wide
                            // rect fits a 2000 pixel bitmap.
                            bitmapCanvas.scale(1.0f / sampleSize, 1.0f / sampleSize);
                        }
                        // Shifts the canvas so the top-left of renderRect maps to bitmap pixel
                        // 0,0.
                        bitmapCanvas.translate(-renderRect.left, -renderRect.top);
                        for (final Shape shape : shapesToRender) {
                            // Shapes still being drawn are left out of the cache; they are drawn
                            // live instead.
                            if (shape.getDrawingProgress() != Shape.DrawingProgress.IN_PROGRESS) {
                                // Update the shape to the current page scale since we may have missed an update in the meantime.
                                shape.setCurrentPageScaleAndMatrix(scale, matrix);
                                shape.draw(bitmapCanvas, paint, fillPaint);
                            }
                        }

                        bitmapCanvas.restore();
                        }

                        return shapeDrawBitmap;
                    }}).subscribeOn(renderScheduler.priority(5))
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(bitmap -> {

                    // The bitmap is ready, publish it on the main thread for drawing.
                    for (final Shape shape : shapesToRender) {
                        // Only DONE shapes advance. A shape that went back to IN_PROGRESS during
                        // the render keeps its state.
                        if (shape.getDrawingProgress() == Shape.DrawingProgress.DONE) {
                            shape.setDrawingProgress(Shape.DrawingProgress.RENDERED);
                        }
                    }
                    // The bitmap and rect are published on the main thread, and only after
                    // rendering has finished.
                    ShapeRenderer.this.bitmap = bitmap;
                    renderedRect = renderRect;
                    isAvailableForDraw = true;

                }).doOnDispose(() -> {
                    // When render is cancelled, mark the shapes as ready for rendering again.
                    for (final Shape shape : shapesToRender) {
                        // Cancelling a render rolls any pending shape, other than one still being
                        // drawn, back to DONE so it is picked up by the next render.
                        if (shape.getDrawingProgress() != Shape.DrawingProgress.RENDERED
                                && shape.getDrawingProgress() != Shape.DrawingProgress.IN_PROGRESS) {
                            shape.setDrawingProgress(Shape.DrawingProgress.DONE);
                        }
                    }
                });
    }

    private int getRequiredSampleSize(@NonNull Rect renderRect) {
        // The -1 and null arguments are passed straight through to DrawingUtils; the results are
        // the largest allowed bitmap sides.
        int desiredShapeBitmapWidth = DrawingUtils.clampImageWidthToMaximum(renderRect.width(), -1, null);
        int desiredShapeBitmapHeight = DrawingUtils.clampImageHeightToMaximum(renderRect.height(), -1, null);

        // Ceil the required sample width to ensure the sampled image will not be bigger than the max side
        int sampleSize = (int) Math.max(
                Math.ceil((float) renderRect.width() / desiredShapeBitmapWidth),
                Math.ceil((float) renderRect.height() / desiredShapeBitmapHeight));
        // Rounded up to a power of two. A ratio of 3 becomes a sample size of 4.
        sampleSize = MathUtils.ceilToPowerOf2(sampleSize);
        return sampleSize;
    }

    @Override
    public void recycle() {
        // The render is cancelled first so a pending result cannot publish a bitmap that is then
        // recycled.
        cancelRendering();
        synchronized (ShapeRenderer.this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    public boolean isAvailableForDraw() {
        // The recycle check prevents drawing a bitmap freed by recycle() or replaced on the worker
        // thread.
        return isAvailableForDraw && bitmap != null && !bitmap.isRecycled();
    }

    /**
     * @return {@link #renderedRect} of the last successful render, or of the last request that had nothing to render.
     */
    @NonNull
    public Rect getRenderedRect() {
        return renderedRect;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void cancelRendering() {
        isAvailableForDraw = false;
        renderDisposable = RxJavaUtils.safelyDispose(renderDisposable);
    }

    @Override
    protected void finalize() throws Throwable {
        // Shuts down the dedicated render thread once the renderer is garbage collected.
        renderScheduler.shutdown();
        super.finalize();
    }


}
