/*
 * Shows page thumbnails of a PDF in a RecyclerView, taking page count, sizes and rendering from
 * the document or, while editing, from a native document editor. Each bind sizes the item from the
 * page's aspect ratio, shows a paper-colored placeholder and queues a render job in a queue
 * ordered by page index. A delayed runnable polls one job at a time: its bitmap is rendered on a
 * background scheduler and delivered on the main thread as a FadeInDrawable, and each success or
 * failure polls the next job. startEditing and stopEditing switch the page source, and
 * highlighting is suppressed while editing.
 */
package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeDocumentEditor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfigHelperKt;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.rx.SimpleSingleObserver;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemStyleConfiguration;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemView;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridItemViewHolder;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridPageSelectionManager;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.drawables.BoundedColorDrawable;
import com.pspdfkit.internal.views.drawables.FadeInDrawable;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * The {@link ThumbnailGridAdapter} used to display all the available pages.
 */
public class ThumbnailGridAdapter extends RecyclerView.Adapter<ThumbnailGridItemViewHolder> {

    /**
     * Means no item is highlighted; checks use "greater than" this value, so any negative position
     * counts as none.
     */
    private static final int INVALID_ADAPTER_POSITION = -1;

    /**
     * Debounce before the render chain starts; every bind restarts this wait.
     */
    private static final long PAGE_RENDER_DELAY_MS = 100L;
    /**
     * Renders that take longer than this fade in over the placeholder; faster ones pass false as
     * the fade flag.
     */
    private static final long PAGE_RENDER_FADE_DELAY_MS = 50L;

    @NonNull private final Context context;
    @NonNull private final InternalPdfDocument document;
    /**
     * Derived from the configuration and document in the constructor; supplies paper color, color
     * inversion and render options.
     */
    @NonNull private final PageRenderConfiguration pageRenderConfiguration;

    /**
     * Nullable; handed to every view holder created here.
     */
    @Nullable private final ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    @NonNull
    private final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager;
    private final ThumbnailGridItemStyleConfiguration thumbnailGridItemStyleConfiguration;

    /**
     * Width every item is laid out at; item heights follow each page's aspect ratio.
     */
    private final int estimatedItemWidth;
    /**
     * Owned copy of the configuration's excluded types, passed to every render.
     */
    private final ArrayList<AnnotationType> excludedAnnotationTypes;

    /** Pages waiting to be rendered, ordered by page index. */
    @NonNull
    private final PriorityQueue<PageRenderJob> pendingPagesToRender =
            new PriorityQueue<>(15, (lhs, rhs) -> lhs.pageIndex < rhs.pageIndex ? -1 : lhs.pageIndex == rhs.pageIndex ? 0 : 1);

    /**
     * A no-argument Handler uses the looper of the thread that constructs the adapter; it is only
     * used to delay the start of rendering.
     */
    @NonNull private final Handler handler = new Handler();
    /**
     * When false, or while editing, labels are plain 1-based page numbers.
     */
    private boolean showPageLabels;

    /**
     * Owned list replaced by setDrawableProviders; only consulted for renders outside editing
     * mode.
     */
    @NonNull private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    /**
     * Adapter position of the highlighted thumbnail; survives editing so the highlight can return
     * after stopEditing rebinds.
     */
    private int highlightedItemPosition = INVALID_ADAPTER_POSITION;
    /**
     * Non-null between startEditing and stopEditing; its presence selects the page count, page
     * sizes and render path.
     */
    @Nullable
    private NativeDocumentEditor nativeDocumentEditor;

    /**
     * Read when each render's options are built, so changes affect only later renders.
     */
    private boolean redactionAnnotationPreviewEnabled;

    public ThumbnailGridAdapter(@NonNull final Context context,
                                @NonNull final InternalPdfDocument document,
                                @NonNull final ThumbnailGridItemStyleConfiguration thumbnailGridItemStyleConfiguration,
                                @Nullable final ThumbnailGridRecyclerView.Listener thumbnailGridListener,
                                @NonNull final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager,
                                @NonNull final PdfConfiguration configuration,
                                final int estimatedItemWidth,
                                final boolean showPageLabels,
                                final boolean redactionAnnotationPreviewEnabled) {
        this.context = context;
        this.document = document;
        this.thumbnailGridItemStyleConfiguration = thumbnailGridItemStyleConfiguration;

        pageRenderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, document);

        this.showPageLabels = showPageLabels;

        this.thumbnailGridListener = thumbnailGridListener;
        this.thumbnailGridPageSelectionManager = thumbnailGridPageSelectionManager;

        this.estimatedItemWidth = estimatedItemWidth;
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());

        this.redactionAnnotationPreviewEnabled = redactionAnnotationPreviewEnabled;
    }

    /**
     * A helper method used from the outside to refresh manually the highlighted page thumbnail.
     *
     * @param position the position of the newly highlighted thumbnail.
     */
    public void setHighlightedItem(@IntRange(from = 0) int position, @NonNull RecyclerView recyclerView) {
        // Highlighting is ignored while editing, matching onBindViewHolder, which never highlights
        // in that mode.
        if (nativeDocumentEditor != null) return;
        // E.g. highlighted 3 and position 3 returns early; with none highlighted (-1), any
        // position goes on.
        boolean isAlreadyHighlighted = highlightedItemPosition > INVALID_ADAPTER_POSITION
                && position == highlightedItemPosition;
        if (isAlreadyHighlighted) return;

        int previouslyHighlightedPageIndex = this.highlightedItemPosition;
        highlightedItemPosition = position;

        // Only attached children are updated here; off-screen items pick up the state when they
        // are next bound.
        final int recyclerViewChildCount = recyclerView.getChildCount();
        for (int i = 0; i < recyclerViewChildCount; i++) {
            final View currentChild = recyclerView.getChildAt(i);
            final int adapterPosition = recyclerView.getChildAdapterPosition(currentChild);
            // Only the new and the previous positions change state, so other children are skipped.
            if (adapterPosition != position && adapterPosition != previouslyHighlightedPageIndex) {
                continue;
            }

            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(currentChild);
            final ThumbnailGridItemView pageView = ((ThumbnailGridItemViewHolder) viewHolder).getDocumentEditorPageView();
            // True for the new position, false for the old one.
            pageView.setHighlighted(adapterPosition == position);
        }
    }

    @Override
    public ThumbnailGridItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every holder gets a new item view; the view type is not used.
        final ThumbnailGridItemView itemView = new ThumbnailGridItemView(context);
        return new ThumbnailGridItemViewHolder(itemView, thumbnailGridListener, thumbnailGridPageSelectionManager);
    }

    @Override
    public void onBindViewHolder(final ThumbnailGridItemViewHolder holder, final int position) {
        // A recycled holder may still have a queued job or a running render for its old position;
        // both are dropped so the old page is not rendered into it.
        removePendingPageRenderRequest(holder);
        holder.disposable = RxJavaUtils.safelyDispose(holder.disposable);

        final ThumbnailGridItemView thumbnailItemView = holder.getDocumentEditorPageView();

        // Editing mode is decided per bind, so a rebind after start or stop switches label, size
        // and render source.
        boolean isInDocumentEditingMode = nativeDocumentEditor != null;

        if (isInDocumentEditingMode || !showPageLabels) {
            // Position 0 is shown as "1"; page labels come from the document only outside editing.
            thumbnailItemView.setItemLabelText(String.valueOf(position + 1));
        } else {
            thumbnailItemView.setItemLabelText(document.getPageLabel(position, true));
        }
        thumbnailItemView.setItemLabelStyle(thumbnailGridItemStyleConfiguration.itemLabelTextStyle);
        thumbnailItemView.setItemLabelBackground(thumbnailGridItemStyleConfiguration.itemLabelBackgroundDrawableRes);
        thumbnailItemView.setHighlighted(!isInDocumentEditingMode && position == highlightedItemPosition);

        // The editor reports the rotated size, so edited pages are laid out in their current
        // orientation.
        final Size originalPageSize = isInDocumentEditingMode ? nativeDocumentEditor.getRotatedPageSize(position) : document.getPageSize(position);
        final float originalPageWidth = originalPageSize.width;
        final float originalPageHeight = originalPageSize.height;
        // A zero side would break the aspect ratio, so the item shows plain white and no render
        // job is queued.
        if (originalPageWidth == 0.0f || originalPageHeight == 0.0f) {
            thumbnailItemView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
            return;
        }

        // The item keeps the estimated width and takes its height from the page's aspect ratio.
        final float pageRatio = originalPageHeight / originalPageWidth;
        // E.g. width 300 and a 612 x 792 page give ratio about 1.294 and height 388, truncated by
        // the int cast.
        int itemSizeHeight = (int) (estimatedItemWidth * pageRatio);

        // we keep the height and width of the rendered image bounded based on the aspect ratio.
        final int renderedItemHeight;
        final int renderedItemWidth;
        // The truncated height makes the left scale at most the right one. For 388/792 (0.48990)
        // vs 300/612 (0.49020) the first branch renders 299 x 388, so the bitmap stays within the
        // item; for a 600 x 800 page both scales are 0.5, and the else branch renders 300 x 400.
        if ((itemSizeHeight / originalPageHeight) < (estimatedItemWidth / originalPageWidth)) {
            renderedItemHeight = itemSizeHeight;
            renderedItemWidth = (int) (originalPageWidth * ((double) itemSizeHeight / (double) originalPageHeight));
        } else {
            renderedItemWidth = estimatedItemWidth;
            renderedItemHeight = (int) (originalPageHeight * ((double) estimatedItemWidth / (double) originalPageWidth));
        }

        // Size the thumbnail view to the item size.
        final ViewGroup.LayoutParams layoutParams = thumbnailItemView.getThumbnailView().getLayoutParams();
        if (layoutParams.width != renderedItemWidth || layoutParams.height != renderedItemHeight) {
            // The view takes the full item size, while the bitmap uses the rendered size, which
            // can be a pixel smaller.
            layoutParams.width = estimatedItemWidth;
            layoutParams.height = itemSizeHeight;
            thumbnailItemView.getThumbnailView().setLayoutParams(layoutParams);
        }

        // We add a color drawable at the start, so even if rendering fails, we
        // won't have blank holes.
        @ColorInt int paperColor = (pageRenderConfiguration.invertColors) ? DrawingUtils.invertColor(pageRenderConfiguration.paperColor) : pageRenderConfiguration.paperColor;
        // Bounded to the item size so the placeholder fills the item before any bitmap arrives.
        BoundedColorDrawable boundedColorDrawable = new BoundedColorDrawable(paperColor, estimatedItemWidth, itemSizeHeight);
        thumbnailItemView.setThumbnailDrawable(boundedColorDrawable);
        thumbnailItemView.setContentDescription(LocalizationUtils.getString(context, R.string.pspdf__page_with_number, thumbnailItemView, position + 1));
        // The tag records the bound position; the success observer compares it to drop results for
        // a view since rebound elsewhere.
        thumbnailItemView.setTag(position);

        // The queue orders by page index, so when many items are bound the lowest pages render
        // first.
        pendingPagesToRender.add(new PageRenderJob(holder,
                position,
                renderedItemWidth,
                renderedItemHeight));
        // Each bind pushes the start back by another PAGE_RENDER_DELAY_MS, so a fast scroll starts
        // rendering only after binding pauses. The runnable starts one job, and every later job is
        // started when the previous job succeeds or fails, so at most one chain runs.
        handler.removeCallbacks(renderPendingPagesRunnable);
        handler.postDelayed(renderPendingPagesRunnable, PAGE_RENDER_DELAY_MS);

        // Notify the PageSelectionManager to refresh the previously created ViewHolder.
        thumbnailGridPageSelectionManager.refreshViewHolder(holder);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the slot, not the page content.
        return position;
    }

    @Override
    public int getItemCount() {
        // Switches to the editor's count while editing, because pages can be added or removed
        // there.
        return nativeDocumentEditor == null ? document.getPageCount() : nativeDocumentEditor.getPageCount();
    }

    @Override
    public void onViewDetachedFromWindow(ThumbnailGridItemViewHolder holder) {
        // clears animation in case it is still running
        holder.itemView.clearAnimation();
    }

    /**
     * Snapshot of one bind's request; the render size is fixed at bind time.
     */
    private static final class PageRenderJob {

        final ThumbnailGridItemViewHolder holder;
        final int pageIndex;
        final int renderW;
        final int renderH;

        PageRenderJob(final ThumbnailGridItemViewHolder holder,
                      final int pageIndex,
                      final int renderW,
                      final int renderH) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.renderW = renderW;
            this.renderH = renderH;
        }
    }

    @NonNull
    private List<PdfDrawable> getPdfDrawablesForGivenPage(Context context, int pageIndex) {
        // Stays empty when there are no providers or each returns null or an empty list.
        final List<PdfDrawable> drawablesResult = new ArrayList<>();

        if (document != null) {
            for (final PdfDrawableProvider drawableProvider : drawableProviders) {
                // Providers are called from the deferred render supplier, on the background
                // scheduler.
                final List<? extends PdfDrawable> drawablesForPage = drawableProvider.getDrawablesForPage(context, document, pageIndex);
                if (drawablesForPage != null && !drawablesForPage.isEmpty()) {
                    drawablesResult.addAll(drawablesForPage);
                }
            }
        }

        return drawablesResult;
    }

    public void startEditing(@NonNull final NativeDocumentEditor nativeDocumentEditor, @NonNull RecyclerView recyclerView) {
        // No notify call here, so bound items keep their content until they are rebound.
        this.nativeDocumentEditor= nativeDocumentEditor;
        // The visible highlight is cleared, but the position is kept so stopEditing's rebind can
        // restore it.
        if (highlightedItemPosition > INVALID_ADAPTER_POSITION) {
            // Returns null when that position has no laid-out holder; then nothing needs clearing.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(highlightedItemPosition);

            if (viewHolder != null) {
                final ThumbnailGridItemView thumbnailItemView = ((ThumbnailGridItemViewHolder) viewHolder).getDocumentEditorPageView();
                thumbnailItemView.setHighlighted(false);
            }
        }
    }

    public void stopEditing() {
        nativeDocumentEditor= null;
        // Rebinding every item brings back document labels, sizes, highlight and the full page
        // render path.
        notifyDataSetChanged();
    }

    /**
     * Matches by holder identity and removes each job queued for that holder.
     */
    private void removePendingPageRenderRequest(@NonNull final ThumbnailGridItemViewHolder holder) {
        final Iterator<PageRenderJob> iterator = pendingPagesToRender.iterator();
        while (iterator.hasNext()) {
            final PageRenderJob pageRenderJob = iterator.next();
            if (pageRenderJob.holder == holder) {
                iterator.remove();
            }
        }
    }

    private void renderNextPendingPage() {
        // Takes the lowest queued page index; an empty queue ends the chain until the next bind
        // posts the runnable again.
        final PageRenderJob renderJob = pendingPagesToRender.poll();
        if (renderJob != null) {
            renderPage(renderJob.holder,
                renderJob.pageIndex,
                renderJob.renderW,
                renderJob.renderH);
        }
    }

    private void renderPage(final ThumbnailGridItemViewHolder holder,
                             final int position,
                             final int renderedItemWidth,
                             final int renderedItemHeight) {
        // The drawable shown now, normally the placeholder from bind, becomes the start of the
        // fade.
        Drawable placeholderDrawable = holder.getDocumentEditorPageView().getThumbnailDrawable();
        // Measured on the calling thread before subscribing, so time waiting for the scheduler
        // counts toward the fade threshold.
        long renderStartTime = SystemClock.uptimeMillis();
        // Deferring runs bitmap pool and option work at subscription, on the background scheduler;
        // the disposable is kept on the holder so the next bind can cancel it.
        holder.disposable = Single.defer(renderPageBitmap(holder, position, renderedItemWidth, renderedItemHeight))
                            // Wrap the rendered bitmap in a FadeInDrawable that starts from the placeholder above.
                            .map(mapToFadeInDrawableIfTookLong(placeholderDrawable, renderStartTime))
                            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(setThumbnailAndStartRenderingNextPage(holder, position));
    }

    @NonNull
    private SimpleSingleObserver<FadeInDrawable> setThumbnailAndStartRenderingNextPage(final ThumbnailGridItemViewHolder holder, final int position) {
        return new SimpleSingleObserver<FadeInDrawable>() {
            @Override
            public void onSuccess(FadeInDrawable fadeInDrawable) {
                // Only set the bitmap if the view hasn't been recycled.
                if ((int) holder.getDocumentEditorPageView().getTag() == position) {
                    holder.getDocumentEditorPageView().setThumbnailDrawable(fadeInDrawable);
                }
                // Start rendering another view if there is another requested.
                renderNextPendingPage();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Keep the render chain going even if this page failed.
                renderNextPendingPage();
            }
        };
    }

    @NonNull
    private Function<Bitmap, FadeInDrawable> mapToFadeInDrawableIfTookLong(Drawable placeholderDrawable, long renderStartTime) {
        return bitmap -> {
            long renderEndTime = SystemClock.uptimeMillis();
            // E.g. 120 ms elapsed passes true and fades in; 30 ms passes false.
            boolean fadeInAnimation = (renderEndTime - renderStartTime) > PAGE_RENDER_FADE_DELAY_MS;
            return new FadeInDrawable(context.getResources(), bitmap,
                    placeholderDrawable,
                    fadeInAnimation);
        };
    }

    @NonNull
    private Supplier<SingleSource<? extends Bitmap>> renderPageBitmap(final ThumbnailGridItemViewHolder holder, final int pageIndex, final int renderedItemWidth, final int renderedItemHeight) {
        return () -> {
            // Each holder keeps one pooled bitmap: the old one goes back to the pool before one of
            // the render size is taken.
            Modules.getBitmapPool().putBitmap(holder.pageBitmap);
            holder.pageBitmap = Modules.getBitmapPool().getBitmap(renderedItemWidth, renderedItemHeight);
            InternalPageRenderConfig renderOptions;

            boolean isNativeDocumentEditor = nativeDocumentEditor != null;

            // The editor and normal paths differ in several arguments; custom drawables are left
            // out while editing.
            renderOptions = InternalPageRenderConfigHelperKt.createRenderOptionsFromJava(
                    document,
                    pageIndex,
                    holder.pageBitmap,
                    null,
                    pageRenderConfiguration,
                    isNativeDocumentEditor ? 10 : 5,
                    nativeDocumentEditor,
                    redactionAnnotationPreviewEnabled,
                    excludedAnnotationTypes,
                    isNativeDocumentEditor ? Collections.emptyList() : getPdfDrawablesForGivenPage(context, pageIndex),
                    isNativeDocumentEditor ? null : 0);

            // The editor path renders through the native editor passed in the options; otherwise
            // the whole document page is rendered.
            return isNativeDocumentEditor
                    ? PageRenderer.renderDocumentEditorPage(renderOptions)
                    : PageRenderer.renderFullPage(renderOptions);
        };
    }

    public boolean isRedactionAnnotationPreviewEnabled() {
        return redactionAnnotationPreviewEnabled;
    }

    public void setRedactionAnnotationPreviewEnabled(boolean enable) {
        // No notify call, so thumbnails already drawn keep their previous preview state until
        // re-rendered.
        this.redactionAnnotationPreviewEnabled = enable;
    }

    public void setShowPageLabels(boolean showPageLabels) {
        // No notify call; the new label choice appears as items are rebound.
        this.showPageLabels = showPageLabels;
    }

    public void setDrawableProviders(final List<PdfDrawableProvider> drawableProviders) {
        // Copied into the owned list, then all items rebind so thumbnails re-render with the new
        // drawables.
        this.drawableProviders.clear();
        this.drawableProviders.addAll(drawableProviders);
        notifyDataSetChanged();
    }

    /**
     * One shared instance, so removeCallbacks in onBindViewHolder can cancel the one posted
     * earlier.
     */
    @NonNull private final Runnable renderPendingPagesRunnable = this::renderNextPendingPage;
}
