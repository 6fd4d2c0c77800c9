package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/** Debug view for displaying rectangles of text blocks extracted by {@link PdfDocument}.*/
public final class TextBlocksSubview extends PageView.Subview {

    /** Debug paint used to render the text blocks. */
    @NonNull private static final Paint debugPaint = new Paint();

    static {
        // Stroke style outlines each block so the page content underneath stays visible.
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    /** Observable to keep track of deferred text block extraction. */
    @Nullable
    private Disposable textBlocksDisposable;

    /** Page text blocks in {@link PdfDocument} coordinate space. */
    @NonNull
    private List<TextBlock> pageTextBlocks = new ArrayList<>();

    /** Transformation from {@link PdfDocument} to {@link PageView} space. */
    @NonNull
    private Matrix pageToViewMatrix = new Matrix();

    public TextBlocksSubview(final PageView pageView) {
        super(pageView);
    }

    /**
     * Returns an Observable of page text blocks extraction.
     *
     * @param document document to extract blocks from.
     * @param pageIndex the index of page to extract text blocks from.
     * @return Observable of page text blocks. Note that the actual work is being performed when subscribing to it.
     */
    @NonNull
    private static Observable<RectF> getPageTextBlocks(@NonNull final InternalPdfDocument document, @IntRange(from = 0) final int pageIndex) {
        // Deferred so the rectangle query runs on the subscribing scheduler, not on the caller's
        // thread when the Observable is built.
        return Observable.defer(() -> Observable.fromIterable(document.getPageTextRects(pageIndex)));
    }

    @Override
    public boolean draw(final Canvas canvas) {
        // With no blocks loaded there is nothing to paint, so false is returned and the canvas is
        // left untouched.
        if (pageTextBlocks.size() == 0) {
            return false;
        }

        for (TextBlock pageTextBlock : pageTextBlocks) {
            pageTextBlock.draw(canvas);
        }

        return true;
    }

    @Override
    public void updateView() {
        // Skips matrix retrieval when there are no blocks; the transform is applied again after
        // loading completes.
        if (pageTextBlocks.size() == 0) {
            return;
        }

        // Must be fetched before the blocks update, because each block reads this matrix when
        // converting its rectangle.
        pageToViewMatrix = pageView.getPdfToPageViewTransformation();

        for (TextBlock pageTextBlock : pageTextBlocks) {
            pageTextBlock.updateView();
        }
    }

    @Override
    public void recycle() {
        super.recycle();

        // Cancels any pending extraction so a late result cannot repopulate blocks after
        // recycling.
        textBlocksDisposable = RxJavaUtils.safelyDispose(textBlocksDisposable);
        pageTextBlocks.clear();
    }

    /** Loads current page text blocks. */
    public void loadTextBlocks() {
        // No page is bound.
        if (state == null) {
            throw new IllegalStateException(
                    "Trying to load text blocks in TextBlocksSubview while the "
                            + "State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        // Old blocks are dropped at once, so stale rectangles are not drawn while the new page
        // loads.
        pageTextBlocks.clear();

        // The previous load is disposed so two extractions cannot race to replace the block list.
        RxJavaUtils.safelyDispose(textBlocksDisposable);
        // Rectangles are gathered into a single list so the block list is swapped in one step on
        // the main thread.
        textBlocksDisposable = getPageTextBlocks(state.getDocument(), state.getPageIndex())
                .toList()
                .map(rectFS -> {
                    List<TextBlock> blocks = new ArrayList<>();
                    for (RectF r : rectFS) {
                        blocks.add(new TextBlock(r));
                    }
                    return blocks;
                })
                .subscribeOn(state.getDocument().getMetadataScheduler(3))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageTextBlocks -> {
                    // The list is replaced rather than mutated, keeping draw on the main thread
                    // from seeing a partial list.
                    TextBlocksSubview.this.pageTextBlocks = pageTextBlocks;

                    // Blocks arrive in PDF space; they need the current view transform before the
                    // redraw can place them.
                    updateView();
                    ViewCompat.postInvalidateOnAnimation(pageView);
                }, t -> {
                    PdfLog.e("PSPDFKit.Text", t, "Could not load text information of a page.");
                    // On failure nothing is drawn rather than a partial or outdated set.
                    TextBlocksSubview.this.pageTextBlocks.clear();
                });
    }

    /** Represents single text block rectangle extracted from {@link PdfDocument}. */
    private class TextBlock {

        /** Text block, in {@link PdfDocument} coordinate space. */
        private final RectF pageTextBlock;
        /** Text rectangle transformed to {@link PageView} coordinate space. */
        private final RectF pageTextBlockDrawRect;

        /**
         * Creates a new text block with given rectangle in {@link PdfDocument} coordinate space.
         *
         * @param pageTextRectangle text block rectangle to draw.
         */
        public TextBlock(final RectF pageTextRectangle) {
            this.pageTextBlock = pageTextRectangle;
            this.pageTextBlockDrawRect = new RectF();
        }

        /**
         * Performs block draw using debug paint.
         *
         * @param canvas canvas onto which draw the text block.
         */
        private void draw(final Canvas canvas) {
            canvas.drawRect(pageTextBlockDrawRect, debugPaint);
        }

        /** Updates text block rectangle to PageView space. */
        private void updateView() {
            TransformationUtils.convertPdfRectToViewRect(pageTextBlock, pageTextBlockDrawRect, pageToViewMatrix);
        }
    }
}
