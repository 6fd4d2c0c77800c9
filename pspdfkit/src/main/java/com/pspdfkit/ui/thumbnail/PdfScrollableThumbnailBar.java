/*
 * Shows a horizontal strip of page thumbnails for a document and keeps its selection in step with
 * the document's current page. setDocument stores the document and configuration, then builds a
 * ThumbnailAdapter inside a RecyclerView, at once if the view has a size and otherwise after the
 * next global layout. Page changes reported through onPageChanged move the selection and scroll;
 * taps reported back through onThumbnailChanged go to the external listener, with a flag pair
 * suppressing the echo of that navigation. Drawable providers and the current adapter each feed a
 * BehaviorProcessor, and their combined latest values push the providers into whichever adapter
 * exists. Theme setters write into the shared theme configuration and rebuild the adapter from it.
 */
package com.pspdfkit.ui.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.configuration.theming.ScrollableThumbnailBarThemeConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Optional;
import com.pspdfkit.internal.views.utils.DocumentListenerViewGroup;
import com.pspdfkit.internal.views.utils.LayoutManagerUtils;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.processors.BehaviorProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a scroll-able bar with page thumbnails.
 */
public class PdfScrollableThumbnailBar extends DocumentListenerViewGroup implements PSPDFKitViews.PSPDFView, ThumbnailAdapter.OnThumbnailClickListener, PdfThumbnailBarController {

    /** Amount of dp to add as padding. Used to make sure you can always see the selected page border. */
    private static final int VIEW_PADDING_DP = 4;

    /** See {@link LinearLayoutManager#NO_POSITION}. */
    private static final int PAGE_INDEX_NONE = -1;

    /** Milliseconds to schedule thumbnails rendering to debounce multiple fast page updates. */
    private static final int THUMBNAIL_RENDERING_DEBOUNCE_MS = 100;

    /** The document to display thumbnails for. */
    @Nullable
    private InternalPdfDocument document;

    /** Custom listener to notify on page changes. */
    @Nullable
    private PdfThumbnailBar.OnPageChangedListener onPageChangedListener;

    /** Height of a single thumbnail in pixels. */
    private int thumbnailHeight;

    /**
     * Width of a single thumbnail in pixels.
     */
    private int thumbnailWidth;

    /** Spacing between elements in this bar. */
    private int thumbnailMarginPx;

    /** The amount of px to add as padding. Used to make sure you can always see the selected page border. */
    private int viewPaddingPx;

    /** Paint used to draw thumbnail page borders. */
    private Paint thumbnailStrokePaint;

    /** Paint used to draw selected thumbnail page border. */
    private Paint thumbnailSelectedStrokePaint;

    /** The width of the border used for the selected thumbnail. */
    private int selectedStrokeWidth;

    /**
     * Saved instance state should restore the page index, instead of the scroll position.
     * We need to hold the integer until Adapter is created.
     */
    @Nullable
    private Integer scrollingToPage;

    /**
     * Layout manager state restored from the saved instance state.
     */
    @Nullable
    private Parcelable savedLayoutManagerState;

    /** Index of zero-based page that is currently selected. */
    int currentPageIndex = -1;

    /** If true, {@link #onPageChanged(PdfDocument, int)}) has been queried after a call to {@link PdfThumbnailBar.OnPageChangedListener#onPageChanged(PdfThumbnailBarController, int)}. */
    private boolean gotoPageCallQueried = false;

    /** If {@link #gotoPageCallQueried} is true, this holds the target index of the page change we ignore. */
    @IntRange(from = PAGE_INDEX_NONE)
    private int gotoPageCalledQueriedTargetIndex = -1;

    /** If true, the thumbnail bar should show pages 2/3, 4/5 etc next to each other. */
    private boolean useDoublePageMode = false;

    /**
     * Read from the configuration in setDocument; it decides how pages pair into spreads in double
     * page mode, pairing 1/2, 3/4 when true and 0/1, 2/3 when false.
     */
    private boolean firstPageSingle = false;

    /** Pages that have been updated from last thumbnails rendering. */
    @NonNull
    private final Set<Integer> dirtyPages = new HashSet<>();

    /** Dirty pages update runnables. */
    @NonNull
    private final List<Runnable> dirtyPagesRunnables = new ArrayList<>();

    /* Thumbnail bar components. */
    private RecyclerView recyclerView;
    /**
     * Kept with its concrete type, rather than read back from the RecyclerView, so
     * smartScrollToPosition and the visibility queries can be called on it.
     */
    private ScrollableThumbnailBarLayoutManager layoutManager;
    /**
     * Replaced by a new instance on every rebuild and null while no thumbnails exist, so every use
     * of it checks for null first.
     */
    @Nullable
    private ThumbnailAdapter adapter;
    /**
     * Null until setDocument runs; the only paths that read it also need a non-null document,
     * which setDocument assigns in the same call.
     */
    private PdfConfiguration configuration;
    /**
     * Shared with each adapter at construction; the public setters write into this object before
     * rebuilding, so it is the single source of the current sizes and colors.
     */
    private ScrollableThumbnailBarThemeConfiguration themeConfig;

    /** Holds the current background color. */
    private int backgroundColor = Color.TRANSPARENT;

    /** Provides callback when drawable providers change. */
    private final BehaviorProcessor<List<PdfDrawableProvider>> drawableProvidersProcessor = BehaviorProcessor.create();

    /** Provides callback when thumbnail adapter changes. */
    private final BehaviorProcessor<Optional<ThumbnailAdapter>> adapterBehaviorProcessor = BehaviorProcessor.create();

    /**
     * Every constructor forwards to init, which builds the paints, the RecyclerView and the
     * provider subscription before any document is set.
     */
    @SuppressWarnings("unused")
    public PdfScrollableThumbnailBar(@NonNull final Context context) {
        super(context, null, R.attr.pspdf__scrollableThumbnailBarStyle);
        init(context);
    }

    @SuppressWarnings("unused")
    public PdfScrollableThumbnailBar(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs, R.attr.pspdf__scrollableThumbnailBarStyle);
        init(context);
    }

    @SuppressWarnings("unused")
    public PdfScrollableThumbnailBar(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressWarnings("unused")
    public PdfScrollableThumbnailBar(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Builds the paints first because applyTheme, called near the end, sets their colors and the
     * selected stroke width on them.
     */
    private void init(final Context context) {
        setId(R.id.pspdf__static_thumbnail_bar);
        final float density = context.getResources().getDisplayMetrics().density;
        thumbnailStrokePaint = new Paint();
        thumbnailStrokePaint.setStyle(Paint.Style.STROKE);
        thumbnailStrokePaint.setStrokeWidth(density);
        thumbnailStrokePaint.setAntiAlias(true);
        // SRC_IN keeps the stroke only where pixels are already drawn, so borders appear only over
        // the thumbnail content beneath them.
        thumbnailStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The cast truncates: density 2.0 gives 8 px, and density 1.5 gives 6 px.
        viewPaddingPx = (int) (density * VIEW_PADDING_DP);

        thumbnailSelectedStrokePaint = new Paint();
        thumbnailSelectedStrokePaint.setStyle(Paint.Style.STROKE);
        thumbnailSelectedStrokePaint.setAntiAlias(true);
        thumbnailSelectedStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Disabled so the selected border, which reaches into the padding, is not cut off.
        setClipToPadding(false);

        recyclerView = new RecyclerView(getContext());
        layoutManager = new ScrollableThumbnailBarLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes in adapter content do not change its own size, so
        // item updates skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        themeConfig = new ScrollableThumbnailBarThemeConfiguration(getContext());

        applyTheme();

        // combineLatest emits only after both processors have a value, so nothing reaches an
        // adapter until setDrawableProviders has been called at least once; after that every new
        // adapter immediately gets the latest provider list.
        Flowable.combineLatest(adapterBehaviorProcessor, drawableProvidersProcessor, getCombiner())
            .subscribe(setDrawableProvidersToAdapter());
    }

    @NonNull
    private Consumer<Pair<Optional<ThumbnailAdapter>, List<PdfDrawableProvider>>> setDrawableProvidersToAdapter() {
        return optionalListPair -> {
            Optional<ThumbnailAdapter> adapterOptional = optionalListPair.first;
            // An empty Optional is emitted while the adapter is torn down, so providers are
            // dropped in that window and reapplied when the next adapter is published.
            if (!adapterOptional.isNull()) {
                adapterOptional.value.setDrawableProviders(optionalListPair.second);
            }
        };
    }

    @NonNull
    private BiFunction<Optional<ThumbnailAdapter>, List<PdfDrawableProvider>, Pair<Optional<ThumbnailAdapter>, List<PdfDrawableProvider>>> getCombiner() {
        // Pairs the two latest values unchanged so the consumer can read the adapter and the
        // provider list together.
        return Pair::new;
    }

    private void applyTheme() {
        // applyTheme reapplies the current background color.
        setBackgroundColor(backgroundColor);
        // Paint colors come from the theme config so that colors changed through the setters are
        // picked up here.
        thumbnailStrokePaint.setColor(themeConfig.borderColor);
        thumbnailSelectedStrokePaint.setColor(themeConfig.selectedBorderColor);

        thumbnailWidth = themeConfig.thumbnailWidth;
        thumbnailHeight = themeConfig.thumbnailHeight;
        thumbnailMarginPx = themeConfig.thumbnailMargin;

        selectedStrokeWidth = themeConfig.selectionBorderWidth;
        thumbnailSelectedStrokePaint.setStrokeWidth(selectedStrokeWidth);

        // Uses the narrowest width to height ratio over all pages, so every thumbnail slot fits
        // the narrowest page. Example: pages of 600x800 (0.75) and 800x600 (1.33) give 0.75, so a
        // height of 120 gives a width of 90.
        if (themeConfig.usePageAspectRatio && document != null) {
            float ratio = Float.MAX_VALUE;
            for (int i = 0; i < document.getPageCount(); i++) {
                final Size pageSize = document.getPageSize(i);
                final float pageRatio = pageSize.width / pageSize.height;
                ratio = Math.min(ratio, pageRatio);
            }
            thumbnailWidth = (int) ((float) thumbnailHeight * ratio);
            // Written back so getThumbnailWidth reports the computed width rather than the
            // configured one.
            themeConfig.thumbnailWidth = thumbnailWidth;
        }

        // Rebuilds the adapter so the new sizes and paints take effect; this does nothing when no
        // document is set.
        createThumbnailsAfterLayout(configuration);
        invalidate();
    }

    @Nullable
    PdfThumbnailBar.OnPageChangedListener getOnPageChangedListener() {
        return onPageChangedListener;
    }

    @Override
    public void setOnPageChangedListener(@Nullable final PdfThumbnailBar.OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    @Override
    public boolean isBackgroundTransparent() {
        // Reads the color of the current background drawable, not the stored backgroundColor
        // field.
        return ((ColorDrawable) getBackground()).getColor() == Color.TRANSPARENT;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        // Stored first so applyTheme can reapply the same color later.
        super.setBackgroundColor(color);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // Height is forced to fit one thumbnail plus padding and the selected border on both
        // sides. Example: height 100, padding 8 and stroke 3 give 100 + 16 + 6 = 122 px.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(thumbnailHeight + 2 * viewPaddingPx + selectedStrokeWidth * 2, MeasureSpec.EXACTLY));
    }

    @Override
    @IntRange(from = 1)
    public int getThumbnailWidth() {
        return themeConfig.thumbnailWidth;
    }

    @Override
    @IntRange(from = 1)
    public int getThumbnailHeight() {
        return themeConfig.thumbnailHeight;
    }

    @Override
    @ColorInt
    public int getThumbnailBorderColor() {
        return themeConfig.borderColor;
    }

    @Override
    @ColorInt
    public int getSelectedThumbnailBorderColor() {
        return themeConfig.selectedBorderColor;
    }

    /**
     * Each theme setter updates the shared config and the live adapter, then applyTheme refreshes
     * the paints and rebuilds the adapter from the config.
     */
    @Override
    public void setSelectedThumbnailBorderColor(@ColorInt int borderColor) {
        themeConfig.selectedBorderColor = borderColor;
        if (adapter != null) {
            adapter.setSelectedThumbnailBorderColor(borderColor);
        }
        applyTheme();
    }

    @Override
    public boolean isRedactionAnnotationPreviewEnabled() {
        if (adapter == null) {
            return false;
        }
        return adapter.isRedactionAnnotationPreviewEnabled();
    }

    @Override
    public void setRedactionAnnotationPreviewEnabled(boolean enable) {
        if (adapter != null) {
            adapter.setRedactionAnnotationPreviewEnabled(enable);
        }
    }

    @Override
    public void setThumbnailBorderColor(@ColorInt int borderColor) {
        themeConfig.borderColor = borderColor;
        if (adapter != null) {
            adapter.setThumbnailBorderColor(borderColor);
        }
        applyTheme();
    }

    @Override
    public void setThumbnailHeight(@IntRange(from = 1) final int thumbnailHeight) {
        themeConfig.thumbnailHeight = thumbnailHeight;
        if (adapter != null) {
            adapter.setThumbnailHeight(thumbnailHeight);
        }
        applyTheme();
    }

    @Override
    public void setThumbnailWidth(@IntRange(from = 1) final int thumbnailWidth) {
        themeConfig.thumbnailWidth = thumbnailWidth;
        if (adapter != null) {
            adapter.setThumbnailWidth(thumbnailWidth);
        }
        applyTheme();
    }

    @Override
    public boolean isUsingPageAspectRatio() {
        return themeConfig.usePageAspectRatio;
    }

    @Override
    public void setUsePageAspectRatio(boolean usePageAspectRatio) {
        // Has a visible effect only once a document is set, since applyTheme needs page sizes to
        // compute the ratio.
        themeConfig.usePageAspectRatio = usePageAspectRatio;
        applyTheme();
    }

    @Override
    public void setDrawableProviders(final List<PdfDrawableProvider> drawableProviders) {
        // Emitted into a BehaviorProcessor, so the value is kept and delivered to adapters created
        // later as well.
        drawableProvidersProcessor.onNext(drawableProviders);
    }

    //region DocumentListener

    @Override
    @NonNull
    public DocumentListener getDocumentListener() {
        // The view itself handles the document callbacks, such as onPageChanged and onPageUpdated.
        return this;
    }

    //endregion

    //region Overrides

    /**
     * Lets the superclass handle window insets but does not consume them.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        super.fitSystemWindows(insets);
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds only on a real size change with a document and configuration present; a zero
        // size, as while hidden, is skipped.
        if (document != null && configuration != null && w > 0 && h > 0) {
            if (oldw != w || oldh != h) {
                createThumbnailsAfterLayout(configuration);
            }
        }
    }

    @Override
    @NonNull
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        if (adapter != null) {
            // Left at 0 when no adapter exists, so a restore then selects page 0.
            ss.selectedPosition = adapter.getSelectedPage();
        }
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            ss.layoutManager = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Foreign state goes straight to the superclass and leaves the pending restore fields
        // untouched.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Both values are consumed later: scrollingToPage when the next adapter is created, and
        // the layout manager state on the next onPageChanged.
        scrollingToPage = ss.selectedPosition;
        savedLayoutManagerState = ss.layoutManager;
    }

    static class SavedState extends View.BaseSavedState {

        int selectedPosition;
        Parcelable layoutManager;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(@NonNull final Parcel source) {
            super(source);
            selectedPosition = source.readInt();
            // The layout manager's class loader is needed to unparcel its saved state.
            layoutManager = source.readParcelable(RecyclerView.LayoutManager.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // Must match the read order in the Parcel constructor: the int first, then the
            // parcelable.
            dest.writeInt(selectedPosition);
            dest.writeParcelable(layoutManager, flags);
        }

        /**
         * Android looks up this static CREATOR field to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<PdfScrollableThumbnailBar.SavedState> CREATOR = new Parcelable.Creator<PdfScrollableThumbnailBar.SavedState>() {
            @NonNull
            @Override
            public PdfScrollableThumbnailBar.SavedState createFromParcel(@NonNull final Parcel in) {
                return new PdfScrollableThumbnailBar.SavedState(in);
            }

            @NonNull
            @Override
            public PdfScrollableThumbnailBar.SavedState[] newArray(final int size) {
                return new PdfScrollableThumbnailBar.SavedState[size];
            }
        };
    }

    //endregion

    @UiThread
    @Override
    public void setDocument(@NonNull final PdfDocument document, @NonNull final PdfConfiguration configuration) {
        Preconditions.requireArgumentNotNull(document, "document");
        Preconditions.requireArgumentNotNull(configuration, "configuration");

        // A GONE bar stores nothing, so a later setDocument is needed once it becomes visible.
        if (getVisibility() == View.GONE) {
            return;
        }

        // Compared by reference; passing the same document object again keeps the current page
        // index.
        final boolean hasDocumentChanged = this.document != document;
        this.document = (InternalPdfDocument) document;
        firstPageSingle = configuration.isFirstPageAlwaysSingle();
        useDoublePageMode = DeviceUtils.shouldUseDoublePageMode(getContext(), document, configuration);

        this.configuration = configuration;
        if (hasDocumentChanged) {
            currentPageIndex = 0;
        }

        // Existing thumbnails are removed first so an old adapter is not shown while the new one
        // is pending.
        removeAllViews();
        // A laid-out view is rebuilt at once; otherwise the rebuild waits for the first layout so
        // the sizes are known.
        if (getWidth() > 0 && getHeight() > 0) {
            applyTheme();
            createThumbnailsAfterLayout(configuration);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first callback so the rebuild runs once per setDocument.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    applyTheme();
                    createThumbnailsAfterLayout(configuration);
                }
            });
        }
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        // Not implemented
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        // Not implemented
    }

    @Override
    public void show() {
        // Not implemented
    }

    @Override
    public void hide() {
        // Not implemented
    }

    @Override
    public void clearDocument() {
        // With the document null, applyTheme, onLayout and onSizeChanged do nothing until
        // setDocument is called again.
        document = null;
        removeAllViews();
    }

    @Override
    public boolean isDisplayed() {
        // Not implemented
        return false;
    }

    @NonNull
    @Override
    public PSPDFKitViews.Type getPSPDFViewType() {
        return PSPDFKitViews.Type.VIEW_THUMBNAIL_BAR;
    }

    @Override
    public void onPageChanged(@NonNull final PdfDocument document, final int pageIndex) {
        // The first page change after a state restore only reapplies the saved scroll position and
        // selection and skips the normal handling.
        if (restoreLayoutManagerPosition()) return;
        // Set while a tap is being forwarded to the listener; events are swallowed until the one
        // for the requested page arrives, which clears the flag.
        if (gotoPageCallQueried) {
            if (gotoPageCalledQueriedTargetIndex == pageIndex) {
                gotoPageCallQueried = false;
                gotoPageCalledQueriedTargetIndex = PAGE_INDEX_NONE;
            }
            return;
        }
        // In double page mode the selection is the left page of a spread. With firstPageSingle
        // false, page 3 maps to 2; with it true, page 3 stays 3 and page 4 maps to 3.
        if (useDoublePageMode) {
            if (pageIndex == 0) {
                currentPageIndex = 0;
            } else if (pageIndex == 1 && !firstPageSingle) {
                currentPageIndex = 0;
            } else {
                final boolean leftIndicesAreEvenNumbers = !firstPageSingle;
                final boolean selectedPageHasEvenNumberedIndex = pageIndex % 2 == 0;
                // XOR of the two booleans is true when the page's parity matches the left-page
                // parity, so the page is the left page of its spread.
                final boolean selectedPageIsLeft = leftIndicesAreEvenNumbers ^ !selectedPageHasEvenNumberedIndex;
                if (selectedPageIsLeft) {
                    currentPageIndex = pageIndex;
                } else {
                    currentPageIndex = pageIndex - 1;
                }
            }
        } else {
            currentPageIndex = pageIndex;
        }
        // Full slot width of one item. Example: width 90, margin 4 and stroke 3 give 90 + 8 + 6 =
        // 104 px.
        final int totalViewWidth = thumbnailWidth + thumbnailMarginPx * 2 + selectedStrokeWidth * 2;
        layoutManager.smartScrollToPosition(currentPageIndex, totalViewWidth, recyclerView, useDoublePageMode);
        if (adapter != null) {
            adapter.selectPage(currentPageIndex);
        }
        // The index is kept so the next adapter is created with it as its initial selection.
        scrollingToPage = currentPageIndex;
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
        // Updates are batched: each call adds the page and posts a runnable; whichever runs first,
        // 100 ms after the first update, notifies all collected pages and removes every other
        // pending runnable. Example: updates for pages 2 and 5 at 0 and 40 ms are both notified
        // once at 100 ms.
        dirtyPages.add(pageIndex);
        final Runnable runnable = () -> {
            for (Integer dirtyPage : dirtyPages) {
                notifyPageUpdated(dirtyPage);
            }
            dirtyPages.clear();
            for (Runnable dirtyPagesRunnable : dirtyPagesRunnables) {
                removeCallbacks(dirtyPagesRunnable);
            }
            dirtyPagesRunnables.clear();
        };
        dirtyPagesRunnables.add(runnable);
        postDelayed(runnable, THUMBNAIL_RENDERING_DEBOUNCE_MS);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Without a document there are no children to place.
        if (document == null) {
            return;
        }
        final int totalContentWidth = right - left;
        final int totalContentHeight = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int width = child.getMeasuredWidth();
            // Centers each child horizontally and insets it vertically by the padding. Example:
            // width 1000 and child 600 give a gap of 200, laid out from 200 to 800.
            final int gap = (totalContentWidth - width) / 2;
            child.layout(gap, viewPaddingPx, totalContentWidth - gap, totalContentHeight - viewPaddingPx);
        }
    }

    /**
     * Notifies the adapter that this specific thumbnail was updated (force re-render)
     */
    private void notifyPageUpdated(@IntRange(from = 0) int pageIndex) {
        if (adapter != null) {
            // Forces a re-render of that item only, which keeps the other cached thumbnails.
            adapter.notifyItemChanged(pageIndex);
        }
    }

    private void createThumbnailsAfterLayout(@NonNull final PdfConfiguration configuration) {
        if (document == null) {
            return;
        }

        // Detaches the old adapter and publishes an empty Optional before the new adapter is
        // created.
        removeChildViews();

        // scrollingToPage, which may be null, is the initial selection, so restored or
        // last-selected pages survive a rebuild.
        adapter = new ThumbnailAdapter(getContext(), document, thumbnailMarginPx, thumbnailStrokePaint, thumbnailSelectedStrokePaint, configuration, this, themeConfig, scrollingToPage);
        recyclerView.setAdapter(adapter);
        // Right-edge binding reverses the strip so page 0 starts at the right.
        layoutManager.setReverseLayout(document.getPageBinding() == PageBinding.RIGHT_EDGE);
        // Publishing the adapter makes the combined stream push the latest drawable providers into
        // it.
        adapterBehaviorProcessor.onNext(new Optional<>(adapter));

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Added without requesting layout from inside a layout pass; requestLayout then schedules
        // one pass for the new child.
        addViewInLayout(recyclerView, 0, params, false);
        requestLayout();
    }

    private boolean restoreLayoutManagerPosition() {
        if (savedLayoutManagerState != null) {
            // Cleared immediately after use so the saved position is applied only once.
            recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutManagerState);
            savedLayoutManagerState = null;
            if (scrollingToPage != null) {
                currentPageIndex = scrollingToPage;
                // Scrolls only if the restored page is not fully visible after the saved position
                // is reapplied.
                if (layoutManager.findLastCompletelyVisibleItemPosition() < currentPageIndex ||
                    layoutManager.findFirstCompletelyVisibleItemPosition() > currentPageIndex) {
                    final int totalViewWidth = thumbnailWidth + thumbnailMarginPx * 2 + selectedStrokeWidth * 2;
                    layoutManager.smartScrollToPosition(scrollingToPage, totalViewWidth, recyclerView, useDoublePageMode);
                }
            }
            // Returns true even when no scroll was needed, so the caller still skips its normal
            // handling.
            return true;
        }
        return false;
    }

    private void removeChildViews() {
        removeAllViewsInLayout();
        recyclerView.setAdapter(null);
        adapter = null;
        // Lets subscribers see that no adapter exists, so providers are not pushed into a detached
        // one.
        adapterBehaviorProcessor.onNext(new Optional<>(null));
    }

    /**
     * Returns 0 when no thumbnails are built.
     */
    public int getItemCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    /**
     * Returns 0 without an adapter, the same value as when page 0 is selected.
     */
    public int getSelectedPage() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getSelectedPage();
    }

    @Override
    public void onThumbnailChanged(@NonNull final View view, @IntRange(from = 0) final int pageIndex) {
        // Events during animations or before thumbnails exist are ignored.
        if (document == null || getChildCount() == 0 || recyclerView.isAnimating()) {
            return;
        }
        final int targetPage;
        // A tap on the right page of a spread reports the left page, and page 0 is never shifted
        // below zero.
        if (useDoublePageMode && !LayoutManagerUtils.isPageFirstInDoublePageMode(pageIndex, firstPageSingle)) {
            // In double page mode, report the first page of the spread.
            if (pageIndex > 0) {
                targetPage = pageIndex - 1;
            } else {
                targetPage = pageIndex;
            }
        } else {
            targetPage = pageIndex;
        }

        // Emit change event only if target page is different than currently selected page and that we are not already navigating to this page.
        if (targetPage != currentPageIndex && gotoPageCalledQueriedTargetIndex != targetPage) {
            // Keep track of pages we are navigating to and ignore events triggered when they display.
            gotoPageCalledQueriedTargetIndex = targetPage;
            if (onPageChangedListener != null) {
                // The flag is cleared so onPageChanged selects and scrolls locally, then set so
                // the echo of the listener's navigation is ignored until the target page arrives.
                gotoPageCallQueried = false;
                onPageChanged(document, targetPage);
                gotoPageCallQueried = true;
                onPageChangedListener.onPageChanged(this, targetPage);
            }
        }
    }
}
