/*
 * Shows one thumbnail per document page in a RecyclerView and keeps the selected page's thumbnail
 * highlighted. Binding an item first shows a bordered placeholder sized to the page, then starts
 * an asynchronous chain: the page is rendered into a pooled bitmap, the border and any selection
 * highlight are painted onto a second pooled bitmap, the result becomes a drawable, and that
 * drawable is set on the main thread. Sizes and border colors live in the shared theme
 * configuration; each setter writes there and then reruns applyTheme, which refreshes the cached
 * dimensions and the area-based scale factors. In double page mode, margins, gravity, cropping and
 * selection are worked out per pair, so two adjacent items read as one spread. selectPage stores
 * the new index and notifies the affected items so they rebind, and clicks report the page index
 * that renderThumbnail stored as a tag on the image view.
 */
package com.pspdfkit.ui.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.configuration.theming.ScrollableThumbnailBarThemeConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfigHelperKt;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.drawables.RoundedBorderedColorDrawable;
import com.pspdfkit.internal.views.utils.LayoutManagerUtils;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView Adapter for the thumbnail bar.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * Pixel radius of the selected border's rounded corners. The placeholder uses it directly,
     * while the rendered bitmap gets it through an area-based scale factor.
     */
    private static final float RADIUS_SELECTED_BORDER_ROUND_CORNERS_PX = 15;
    private static final String LOG_TAG = "PSPDFKit.ThumbnailGrid";

    private final Context context;
    private final InternalPdfDocument document;
    private final int thumbnailMarginPx;
    @ColorInt private final int pageColor;
    private final boolean invertColors;
    private final Paint thumbnailStrokePaint;
    private final Paint thumbnailSelectedStrokePaint;
    private final Paint fillPaint;
    @NonNull private final OnThumbnailClickListener onThumbnailClickListener;
    private final int selectedStrokeWidth;
    /**
     * Selected page index. isPageSelected compares it with each item's page, or in double page
     * mode with the left page of the item's pair.
     */
    private int selectedPage;
    /**
     * These three factors are pixel sizes divided by the thumbnail area (width times height), set
     * in applyTheme. AddBorderToBitmap multiplies them by the rendered bitmap's area, e.g. a 4 px
     * stroke with a 100x150 theme gives 4/15000, and a 50x150 render gets 7500*4/15000 = 2 px.
     */
    private float selectedBorderScaleFactor;
    private float borderScaleFactor;
    private float radiusSelectedBorderRoundCornersScaleFactor;
    @NonNull private final PageRenderConfiguration pageRenderConfiguration;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private final boolean useDoublePageMode;
    private final boolean firstPageSingle;
    private final boolean isRTL;
    /**
     * Adapter-owned copy of the configuration's excluded types, passed to every render request.
     */
    private final ArrayList<AnnotationType> excludedAnnotationTypes;
    /**
     * Filled only through setDrawableProviders and queried per page each time a render starts.
     */
    private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    private final ScrollableThumbnailBarThemeConfiguration themeConfig;

    private boolean redactionAnnotationPreviewEnabled = false;

    ThumbnailAdapter(
        Context context,
        InternalPdfDocument document,
        int thumbnailMarginPx,
        @NonNull Paint strokePaint,
        @NonNull Paint selectedStrokePaint,
        @NonNull PdfConfiguration pdfConfiguration,
        @NonNull ThumbnailAdapter.OnThumbnailClickListener onThumbnailClickListener,
        @Nullable ScrollableThumbnailBarThemeConfiguration themeConfig,
        @Nullable Integer scrollingPage) {

        this.context = context;
        this.document = document;
        this.thumbnailMarginPx = thumbnailMarginPx;
        // Paper color and color inversion for the placeholders are read from this derived
        // configuration, not from the PdfConfiguration.
        this.pageRenderConfiguration = ConfigurationUtils.getPageRenderConfiguration(pdfConfiguration, document);
        this.pageColor = pageRenderConfiguration.paperColor;
        this.invertColors = pageRenderConfiguration.invertColors;
        this.excludedAnnotationTypes = new ArrayList<>(pdfConfiguration.getExcludedAnnotationTypes());
        this.thumbnailStrokePaint = strokePaint;
        this.thumbnailSelectedStrokePaint = selectedStrokePaint;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFilterBitmap(true);

        this.onThumbnailClickListener = onThumbnailClickListener;
        // Truncated to whole pixels. It is added to both item dimensions in onCreateViewHolder so
        // the selected border has room.
        this.selectedStrokeWidth = (int) selectedStrokePaint.getStrokeWidth();

        useDoublePageMode = DeviceUtils.shouldUseDoublePageMode(context, document, pdfConfiguration);
        firstPageSingle = pdfConfiguration.isFirstPageAlwaysSingle();
        // The theme object is mutated by the setters, so a caller-supplied instance sees those
        // changes.
        this.themeConfig = themeConfig != null ? themeConfig : new ScrollableThumbnailBarThemeConfiguration(context);

        // With no scrolling page given, page 0 starts out selected.
        selectedPage = scrollingPage != null ? scrollingPage : 0;

        // Right-edge binding is treated as right-to-left when the layout helpers decide which page
        // of a pair comes first.
        isRTL = document.getPageBinding() == PageBinding.RIGHT_EDGE;
        // Must run last, because it reads themeConfig and the stroke paints assigned above.
        applyTheme();
    }

    /**
     * Recolors the two stroke paints in place (they are the instances passed to the constructor)
     * and recomputes the cached size and scale factors. Items already bound pick up the new values
     * only when they are rebound.
     */
    private void applyTheme() {
        thumbnailStrokePaint.setColor(themeConfig.borderColor);
        thumbnailSelectedStrokePaint.setColor(themeConfig.selectedBorderColor);

        thumbnailWidth = themeConfig.thumbnailWidth;
        thumbnailHeight = themeConfig.thumbnailHeight;

        // With a zero dimension the area is zero, and the float divisions below do not throw;
        // renderThumbnail skips rendering when the height is zero.
        final int totalArea = thumbnailWidth * thumbnailHeight;

        selectedBorderScaleFactor = thumbnailSelectedStrokePaint.getStrokeWidth() / totalArea;
        borderScaleFactor = thumbnailStrokePaint.getStrokeWidth() / totalArea;
        radiusSelectedBorderRoundCornersScaleFactor = RADIUS_SELECTED_BORDER_ROUND_CORNERS_PX / totalArea;
    }

    /**
     * Sets a new list of {@link PdfDrawableProvider}s that will be used to provide overlays for thumbnails.
     *
     * @param drawableProviders List of new providers. Cannot be null.
     */
    public void setDrawableProviders(@NonNull List<PdfDrawableProvider> drawableProviders) {
        // The list is copied into the adapter's own list. notifyDataSetChanged rebinds every item,
        // so each thumbnail re-renders with the new overlays.
        Preconditions.requireArgumentNotNull(drawableProviders, "drawableProviders");
        this.drawableProviders.clear();
        this.drawableProviders.addAll(drawableProviders);
        notifyDataSetChanged();
    }

    /**
     * @return The width of a single thumbnail in pixels.
     */
    @IntRange(from = 1)
    public int getThumbnailWidth() {
        // Reads the theme value, which matches the cached thumbnailWidth once applyTheme has run.
        return themeConfig.thumbnailWidth;
    }

    /**
     * Updates the thumbnail width.
     *
     * @param thumbnailWidth The width of a single thumbnail in pixels. Should be at least one.
     */
    public void setThumbnailWidth(@IntRange(from = 1) int thumbnailWidth) {
        // Writes to the shared theme first, because applyTheme copies the size from there into the
        // cached field and factors.
        themeConfig.thumbnailWidth = thumbnailWidth;
        applyTheme();
    }

    /**
     * @return The height of a single thumbnail in pixels.
     */
    @IntRange(from = 1)
    public int getThumbnailHeight() {
        return themeConfig.thumbnailHeight;
    }

    /**
     * Updates the height of a single thumbnail.
     *
     * @param thumbnailHeight The height of a single thumbnail in pixels. Should be at least one.
     */
    public void setThumbnailHeight(@IntRange(from = 1) int thumbnailHeight) {
        themeConfig.thumbnailHeight = thumbnailHeight;
        applyTheme();
    }

    /**
     * @return The color of the thumbnail border.
     */
    @ColorInt
    public int getThumbnailBorderColor() {
        return themeConfig.borderColor;
    }

    /**
     * Updates the color of the thumbnail border.
     *
     * @param borderColor The color of the border of regular (non-selected) thumbnails.
     */
    public void setThumbnailBorderColor(@ColorInt int borderColor) {
        themeConfig.borderColor = borderColor;
        applyTheme();
    }

    /**
     * @return The color of the selected thumbnail border.
     */
    @ColorInt
    public int getSelectedThumbnailBorderColor() {
        return themeConfig.selectedBorderColor;
    }

    /**
     * Updates the color of the selected thumbnail border.
     *
     * @param borderColor The color of the border of selected thumbnails.
     */
    public void setSelectedThumbnailBorderColor(@ColorInt int borderColor) {
        themeConfig.selectedBorderColor = borderColor;
        applyTheme();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final FrameLayout root = new FrameLayout(context);
        // Each item is the thumbnail size plus the selected stroke width in both directions, e.g.
        // 100x150 with a 4 px stroke gives a 104x154 item.
        final RecyclerView.LayoutParams rootParams = new RecyclerView.LayoutParams(thumbnailWidth + selectedStrokeWidth,
            thumbnailHeight + selectedStrokeWidth);
        root.setLayoutParams(rootParams);

        return new ThumbnailViewHolder(root, getImageView(root), onThumbnailClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailViewHolder holder, final int position) {
        // A recycled holder may still have a render running for its previous page; disposing it
        // keeps that late result off this view.
        RxJavaUtils.safelyDispose(holder.renderThumbnail);

        boolean cutLeft = false;
        boolean cutRight = false;

        // Margins are computed per mode: single mode spaces every item, while double mode lets
        // pair partners touch.
        if (useDoublePageMode) {
            setMarginsDoublePageMode(holder, position);
        } else {
            setMarginsSinglePageMode(holder, position);
        }

        // The page's own size gives the placeholder the page's proportions before the real bitmap
        // exists.
        final Size pageSize = getPageSize(position);
        boolean isPageSelected = isPageSelected(position);
        final int gravity;
        if (useDoublePageMode) {
            // A page shown alone is centered and uncut. The first page of a pair leans toward its
            // partner (END) with its right edge cut, and the second leans START with its left edge
            // cut, so the two meet in the middle.
            if (LayoutManagerUtils.isPageSingleInDoublePageMode(position, firstPageSingle, document.getPageCount())) {
                cutLeft = false;
                cutRight = false;
                gravity = Gravity.CENTER;
            } else if (LayoutManagerUtils.isPageFirstInDoublePageMode(position, firstPageSingle, isRTL)) {
                cutLeft = false;
                cutRight = true;
                gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            } else {
                cutLeft = true;
                cutRight = false;
                gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }
            ((FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams()).gravity = gravity;
        }

        // Backgrounds with border and page background color.
        RoundedBorderedColorDrawable placeHolder = new RoundedBorderedColorDrawable(
            invertColors ? DrawingUtils.invertColor(pageColor) : pageColor,
                (int) pageSize.width,
                (int) pageSize.height,
                isPageSelected ? thumbnailSelectedStrokePaint : thumbnailStrokePaint,
                thumbnailSelectedStrokePaint,
                RADIUS_SELECTED_BORDER_ROUND_CORNERS_PX,
                isPageSelected,
                cutLeft,
                cutRight);

        // The placeholder stays until the render finishes, and renderThumbnail takes it as the
        // drawable to cross-fade from.
        holder.thumbnail.setImageDrawable(placeHolder);
        // Spoken page numbers are 1-based: position 0 reads as page 1.
        holder.thumbnail.setContentDescription(context.getResources().getString(R.string.pspdf__page_with_number, position + 1));

        // The disposable is kept on the holder so the next bind, or a recycle through another
        // bind, can cancel it.
        holder.renderThumbnail = renderThumbnail(holder.thumbnail, position, true);
    }

    @Override
    public int getItemCount() {
        // One item per page in both modes; a double-page spread is two adjacent items.
        return document.getPageCount();
    }

    @NonNull
    private ImageView getImageView(FrameLayout root) {
        // The height matches the parent and the width wraps, and adjustViewBounds is on, so the
        // view's width follows the drawable's aspect ratio at the fixed item height.
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        // Starts empty; onBindViewHolder always sets a placeholder before a render begins.
        imageView.setImageBitmap(null);
        imageView.setPadding(0, 0, 0, 0);
        // Forces a left-to-right layout direction on the image view itself.
        ViewUtils.setLayoutDirectionLtr(imageView);
        root.addView(imageView);

        return imageView;
    }

    @NonNull
    private Size getPageSize(int position) {
        return document.getPageSize(position);
    }

    private void setMarginsSinglePageMode(ThumbnailViewHolder holder, int position) {
        // A lone page gets no margins, the first page only an end margin, the last only a start
        // margin, and middle pages both. Neighbors are therefore 2 x margin apart with no margin
        // at the list ends, e.g. 8 px gives 16 px gaps.
        if (document.getPageCount() == 1) {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else if (position == 0) {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, thumbnailMarginPx, 0);
        } else if (position == document.getPageCount() - 1) {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(thumbnailMarginPx, 0, 0, 0);
        } else {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(thumbnailMarginPx, 0, thumbnailMarginPx, 0);
        }
    }

    private void setMarginsDoublePageMode(ThumbnailViewHolder holder, int position) {
        // A single first page keeps an end margin before the next spread, while a paired first
        // page needs none because it abuts its partner.
        if (position == 0) {
            if (LayoutManagerUtils.isPageSingleInDoublePageMode(
                position, firstPageSingle, document.getPageCount())) {
                ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, thumbnailMarginPx, 0);
            } else {
                ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        } else if (position == document.getPageCount() - 1) {
            // The last page mirrors the first: a start margin when it stands alone, none when it
            // closes a pair.
            if (LayoutManagerUtils.isPageSingleInDoublePageMode(
                position, firstPageSingle, document.getPageCount())) {
                ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(thumbnailMarginPx, 0, 0, 0);
            } else {
                ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        } else {
            // Inside the list, the helper's first page of a pair gets only the outer start margin
            // and its partner only the outer end margin, so partners touch and spreads sit 2 x
            // margin apart.
            if (LayoutManagerUtils.isPageFirstInDoublePageMode(position, firstPageSingle, isRTL)) {
                ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(thumbnailMarginPx, 0, 0, 0);
            } else {
                ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, thumbnailMarginPx, 0);
            }
        }
    }

    /**
     * Requests thumbnail rendering and displays it as imageview's content
     *
     * @param imageView Imageview in which thumbnail will start to display.
     * @param pageIndex Page for which thumbnail will be rendered.
     * @param renderFirst Whether the rendered thumbnail cross-fades from the previous drawable.
     * @return disposable which can be disposed on cancellation.
     */
    @NonNull
    private Disposable renderThumbnail(@NonNull ImageView imageView, @IntRange(from = 0) int pageIndex,
        boolean renderFirst) {
        // With no height there is nothing to render; an already-disposed Disposable lets callers
        // dispose it safely.
        if (document == null || thumbnailHeight == 0) {
            return Disposable.disposed();
        }

        final Size pageSize = getPageSize(pageIndex);
        // The width comes from the page aspect ratio at the fixed thumbnail height, with a floor
        // of 1 px. For example, a 612x792 page at height 150 gives ratio 0.7727 and width 115.
        final double ar = (double) pageSize.width / pageSize.height;
        final int height = thumbnailHeight;
        final int width = Math.max((int) (height * ar), 1);

        // ConvertToDrawable receives this start time along with renderFirst and the placeholder.
        final long renderStartTime = SystemClock.uptimeMillis();

        // Preserve previous drawable for cross fade
        final Drawable placeholder = imageView.getDrawable();

        Bitmap thumbnailBitmap, thumbnailOutputBitmap;

        final int bitmapWidth = width;
        final int bitmapHeight = height;

        // The bitmap from this view's previous render goes back to the pool before two new ones
        // are taken. One is the render target; the other is the canvas that AddBorderToBitmap
        // draws on.
        Modules.getBitmapPool().putBitmap((Bitmap) imageView.getTag(R.id.pspdf__tag_key_bitmap));
        thumbnailBitmap = Modules.getBitmapPool().getBitmap(bitmapWidth, bitmapHeight);

        thumbnailOutputBitmap = Modules.getBitmapPool().getBitmap(bitmapWidth, bitmapHeight);

        // Only the render target is recorded on the view, so the next render of this view can hand
        // it back to the pool.
        imageView.setTag(R.id.pspdf__tag_key_bitmap, thumbnailBitmap);
        // onClick reads this page index tag to report which page was tapped.
        imageView.setTag(R.id.pspdf__tag_key_page_index, pageIndex);

        // The render size is taken from the pooled bitmap's actual dimensions. The redaction flag,
        // excluded types and provider drawables are captured now, so changing them affects only
        // later renders.
        final InternalPageRenderConfig options = InternalPageRenderConfigHelperKt.createRenderOptionsFromJava(
                document,
                pageIndex,
                null,
                new android.util.Size(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight()),
                pageRenderConfiguration,
                3,
                null,
                redactionAnnotationPreviewEnabled,
                excludedAnnotationTypes,
                getPdfDrawablesForGivenPage(context, pageIndex),
                0
        );

        // A weak reference, so a pending render does not keep a recycled or detached view alive.
        final WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);

        // Rendering is followed by a switch to the background scheduler, so the border drawing and
        // drawable conversion run off the main thread.
        Single<Bitmap> thumbnailRendererSingle = PageRenderer.renderFullPage(options)
            .observeOn(Modules.getThreading().getBackgroundScheduler());

        // The selection state is fixed when the chain is built, so a later selection change shows
        // only after selectPage notifies the item and it rebinds. The final observeOn is needed
        // because views must be touched on the main thread.
        return thumbnailRendererSingle
                .map(new AddBorderToBitmap(thumbnailStrokePaint,
                        thumbnailSelectedStrokePaint,
                        fillPaint,
                        isPageSelected(pageIndex),
                        thumbnailOutputBitmap,
                        selectedBorderScaleFactor,
                        borderScaleFactor,
                        radiusSelectedBorderRoundCornersScaleFactor,
                        pageIndex,
                        document,
                        useDoublePageMode,
                        firstPageSingle,
                        isRTL))
                .map(new PdfThumbnailBar.ConvertToDrawable(imageView.getResources(), renderFirst, renderStartTime, placeholder))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setImageDrawable(pageIndex, weakImageView), logError());
    }

    @NonNull
    private Consumer<Throwable> logError() {
        // Failures are only logged, and the placeholder remains on screen.
        return throwable -> PdfLog.e(LOG_TAG, throwable, "Failed to render thumbnail image!");
    }

    @NonNull
    private Consumer<Drawable> setImageDrawable(@IntRange(from = 0) int pageIndex, WeakReference<ImageView> weakImageView) {
        // If the view has been collected, the result is dropped. Otherwise the drawable is set and
        // the same double-page gravity as in onBindViewHolder is applied again.
        return drawable -> {
            final ImageView iv = weakImageView.get();
            if (iv != null) {
                iv.setImageDrawable(drawable);
                final int gravity;
                if (useDoublePageMode) {
                    if (LayoutManagerUtils.isPageSingleInDoublePageMode(pageIndex, firstPageSingle, document.getPageCount())) {
                        gravity = Gravity.CENTER;
                        ((FrameLayout.LayoutParams) iv.getLayoutParams()).gravity = gravity;
                    } else if (LayoutManagerUtils.isPageFirstInDoublePageMode(pageIndex, firstPageSingle, isRTL)) {
                        gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        ((FrameLayout.LayoutParams) iv.getLayoutParams()).gravity = gravity;
                    } else {
                        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        ((FrameLayout.LayoutParams) iv.getLayoutParams()).gravity = gravity;
                    }
                }
            }
        };
    }

    @NonNull
    private List<PdfDrawable> getPdfDrawablesForGivenPage(Context context, int position) {
        // Providers are asked in list order and their drawables concatenated. Null or empty
        // answers are skipped, and the result may be empty.
        final List<PdfDrawable> drawablesResult = new ArrayList<>();
        if (document != null) {
            for (PdfDrawableProvider provider : drawableProviders) {
                final List<? extends PdfDrawable> drawablesForPage = provider.getDrawablesForPage(context, document, position);
                if (drawablesForPage != null && !drawablesForPage.isEmpty()) {
                    drawablesResult.addAll(drawablesForPage);
                }
            }
        }
        return drawablesResult;
    }

    /**
     * Takes a thumbnail position and determines if the thumbnail corresponds to the selected page.
     * Note that in case of a double page mode a specific thumbnail might represent two different pages.
     *
     * @param position Position of the thumbnail.
     * @return true if thumbnail is currently selected, false otherwise.
     */
    private boolean isPageSelected(int position) {
        // Maps a position to the left page of its pair and compares that with selectedPage. With
        // firstPageSingle, position 1 gives false^true = left, so 1, and position 2 gives
        // false^false = right, so 1 too. Without it, position 2 maps to 2 and position 3 maps to
        // 2.
        int currentPageIndex;
        if (useDoublePageMode) {
            if (position == 0) {
                currentPageIndex = 0;
            } else if (position == 1 && !firstPageSingle) {
                currentPageIndex = 0;
            } else {
                // Figure out if page is on left side or right side.
                boolean leftIndicesAreEvenNumbers = !firstPageSingle;
                boolean selectedPageHasEvenNumberedIndex = position % 2 == 0;
                boolean selectedPageIsLeft = leftIndicesAreEvenNumbers ^ !selectedPageHasEvenNumberedIndex;
                if (selectedPageIsLeft) {
                    currentPageIndex = position;
                } else {
                    currentPageIndex = position - 1;
                }
            }
        } else {
            currentPageIndex = position;
        }

        // In single page mode this reduces to position == selectedPage.
        return currentPageIndex == selectedPage;
    }

    /**
     * Marks a thumbnail as selected and updates the corresponding border colors.
     *
     * @param currentPageIndex Page index to select
     */
    public void selectPage(@IntRange(from = 0) int currentPageIndex) {
        // Both the old and the new selection are notified so each rebinds with the correct border.
        // In double page mode both items of a pair are notified, because their cut borders form
        // one highlight.
        if (useDoublePageMode) {
            final int prevSelectedPage = selectedPage;
            selectedPage = currentPageIndex;
            // The previous pair is found from the previous index: the first page of a pair also
            // refreshes the next item, and the second page refreshes the item before it.
            if (LayoutManagerUtils.isPageSingleInDoublePageMode(prevSelectedPage, firstPageSingle, document.getPageCount())) {
                notifyItemChanged(prevSelectedPage);
            } else if (LayoutManagerUtils.isPageFirstInDoublePageMode(prevSelectedPage, firstPageSingle)) {
                notifyItemChanged(prevSelectedPage);
                notifyItemChanged(prevSelectedPage + 1);
            } else {
                notifyItemChanged(prevSelectedPage);
                notifyItemChanged(prevSelectedPage - 1);
            }

            // The same pair logic, applied to the newly selected index.
            if (LayoutManagerUtils.isPageSingleInDoublePageMode(selectedPage, firstPageSingle, document.getPageCount())) {
                notifyItemChanged(selectedPage);
            } else if (LayoutManagerUtils.isPageFirstInDoublePageMode(selectedPage, firstPageSingle)) {
                notifyItemChanged(selectedPage);
                notifyItemChanged(selectedPage + 1);
            } else {
                notifyItemChanged(selectedPage);
                notifyItemChanged(selectedPage - 1);
            }
        } else {
            // One item each for the old and new index; when they are equal, the same item is
            // notified twice.
            final int prevSelectedPage = selectedPage;
            selectedPage = currentPageIndex;
            notifyItemChanged(prevSelectedPage);
            notifyItemChanged(selectedPage);
        }
    }

    @IntRange(from = 0)
    int getSelectedPage() {
        return selectedPage;
    }

    /**
     * @return <code>true</code> if the annotations marked for redaction are rendered on the thumbnail image, <code>false</code> otherwise.
     */
    boolean isRedactionAnnotationPreviewEnabled() {
        return redactionAnnotationPreviewEnabled;
    }

    /**
     * Draws annotations marked for redaction on the thumbnails.
     *
     * @param enable Enables/disables rendering marked annotations.
     */
    void setRedactionAnnotationPreviewEnabled(boolean enable) {
        // The flag is only read when a render starts, so thumbnails already shown keep their
        // current image until they are rebound.
        if (redactionAnnotationPreviewEnabled == enable) {
            return;
        }
        redactionAnnotationPreviewEnabled = enable;
    }

    /**
     * Implemented by the owner of the adapter, which receives each thumbnail tap through it.
     */
    public interface OnThumbnailClickListener {
        /**
         * Called when a thumbnail bar item changes (via UI interaction).
         *
         * @param clickedView The view that was clicked.
         * @param position The position of PageIndex in the document.
         */
        void onThumbnailChanged(@NonNull View clickedView, @IntRange(from = 0) int position);
    }

    /**
     * Holds the item's frame and image view plus the pending render. Taps on the image view are
     * forwarded with the page index stored as a view tag.
     */
    static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @NonNull private final OnThumbnailClickListener onThumbnailClickListener;
        @NonNull private final ImageView thumbnail;
        @NonNull private final FrameLayout root;
        /**
         * Pending render for the current binding; onBindViewHolder disposes it before starting a
         * new one.
         */
        @Nullable private Disposable renderThumbnail;

        ThumbnailViewHolder(@NonNull FrameLayout root, @NonNull ImageView itemView,
            @NonNull OnThumbnailClickListener onThumbnailClickListener) {
            super(root);
            this.root = root;
            this.thumbnail = itemView;
            // The listener is set on the image view, not the frame, so margins and empty areas
            // around the thumbnail do not react to taps.
            thumbnail.setOnClickListener(this);

            this.onThumbnailClickListener = onThumbnailClickListener;
        }

        @Override
        public void onClick(View view) {
            // The page index tag exists only after renderThumbnail has run for this view; taps
            // before that are ignored.
            if (thumbnail.getTag(R.id.pspdf__tag_key_page_index) != null) {
                onThumbnailClickListener.onThumbnailChanged(view, (Integer) thumbnail.getTag(R.id.pspdf__tag_key_page_index));
            }
        }
    }

    /**
     * Runs on the background scheduler. It draws the rendered page with its border, and when
     * selected a rounded highlight, onto the pooled output bitmap, then crops it for double-page
     * pairs.
     */
    private final static class AddBorderToBitmap implements Function<Bitmap, Bitmap> {
        @NonNull private final Paint strokePaint;
        @NonNull private final Paint selectedStrokePaint;
        @NonNull private final Paint fillPaint;
        private final boolean selected;
        @NonNull private final Bitmap output;
        private final float selectedBorderScaleFactor;
        private final float borderScaleFactor;
        private final float radiusSelectedBorderRoundCornersScaleFactor;
        private final int pageIndex;
        @Nullable private final PdfDocument document;
        private final boolean doublePageMode;
        private final boolean firstSinglePage;
        private final boolean isRTL;

        AddBorderToBitmap(@NonNull Paint strokePaint,
                @NonNull Paint selectedStrokePaint,
                @NonNull Paint fillPaint,
                boolean selected,
                @NonNull Bitmap output,
                float selectedBorderScaleFactor,
                float borderScaleFactor,
                float radiusSelectedBorderRoundCornersScaleFactor,
                int pageIndex,
                @Nullable PdfDocument document,
                boolean doublePageMode,
                boolean firstSinglePage,
                boolean isRTL) {
            this.strokePaint = strokePaint;
            this.selectedStrokePaint = selectedStrokePaint;
            this.fillPaint = fillPaint;
            this.selected = selected;
            this.output = output;
            this.selectedBorderScaleFactor = selectedBorderScaleFactor;
            this.borderScaleFactor = borderScaleFactor;
            this.radiusSelectedBorderRoundCornersScaleFactor = radiusSelectedBorderRoundCornersScaleFactor;
            this.pageIndex = pageIndex;
            this.document = document;
            this.doublePageMode = doublePageMode;
            this.firstSinglePage = firstSinglePage;
            this.isRTL = isRTL;
        }

        @Override
        public Bitmap apply(Bitmap thumbnail) {

            // The area-based factors are turned back into pixels using this bitmap's area. For
            // example, a 115x150 render with factor 4/15000 gives a 4 px selected border and a 2
            // px inset.
            final int totalArea = thumbnail.getWidth() * thumbnail.getHeight();
            final int selectedBorderWidth = (int) (totalArea * selectedBorderScaleFactor);
            // Half the selected border width is used as the inset on every side.
            final int halfSelectedBorderPx = (int) (selectedBorderWidth * 0.5);
            final int borderWidth = (int) (totalArea * borderScaleFactor);
            final int scaledRadiusSelectedBorderCorners = (int) (totalArea * radiusSelectedBorderRoundCornersScaleFactor);

            final Canvas canvas = new Canvas(output);
            final Rect rect = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
            final RectF rectF = new RectF(rect);
            // The page image is shrunk into a rectangle inset by half the selected border, leaving
            // room for the highlight stroke drawn over the full bounds.
            final Rect rectDest = new Rect(halfSelectedBorderPx, halfSelectedBorderPx,
                    thumbnail.getWidth() - halfSelectedBorderPx, thumbnail.getHeight() - halfSelectedBorderPx);
            final RectF rectFDest = new RectF(rectDest);

            // Create transparent background.
            if (selected) {
                // Fills the full rounded area under the highlight before the page is drawn over
                // it.
                canvas.drawRoundRect(rectF, scaledRadiusSelectedBorderCorners, scaledRadiusSelectedBorderCorners, fillPaint);
            }

            // Set choice border to the actual thumbnail depending on selected status of the page.
            canvas.drawBitmap(thumbnail, rect, rectDest, fillPaint);
            // A copy, so setting the scaled width does not change the stroke paint shared with the
            // adapter.
            final Paint paintBorder = new Paint(strokePaint);
            paintBorder.setStrokeWidth(borderWidth);
            // The regular border outlines the inset page image and is drawn for selected and
            // unselected pages alike.
            canvas.drawRect(rectFDest, paintBorder);

            // Draw on top highlight if current page is selected.
            if (selected) {
                // Also a copy of the shared paint. The highlight is drawn last so it sits on top
                // of the regular border.
                final Paint paintSelectedBorder = new Paint(selectedStrokePaint);
                paintSelectedBorder.setStrokeWidth(selectedBorderWidth);
                canvas.drawRoundRect(rectF, scaledRadiusSelectedBorderCorners, scaledRadiusSelectedBorderCorners, paintSelectedBorder);
            }

            // The single page of a spread keeps the full bitmap. The first page of a pair drops
            // its right half-border strip, and the second drops its left one, so the partners meet
            // without a doubled gap; e.g. a 115 px output with a 2 px inset becomes 113 px wide.
            if (doublePageMode) {
                if (document != null && LayoutManagerUtils.isPageSingleInDoublePageMode(pageIndex, firstSinglePage, document.getPageCount())) {
                    return output;
                } else if (LayoutManagerUtils.isPageFirstInDoublePageMode(pageIndex, firstSinglePage, isRTL)) {
                    return Bitmap.createBitmap(output, 0, 0, output.getWidth() - halfSelectedBorderPx, output.getHeight());
                } else {
                    return Bitmap.createBitmap(output, halfSelectedBorderPx, 0, output.getWidth() - halfSelectedBorderPx, output.getHeight());
                }
            } else {
                return output;
            }
        }
    }

}
