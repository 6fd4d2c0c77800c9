package com.pspdfkit.ui.thumbnail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.configuration.theming.StaticThumbnailBarThemeConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.rendering.PageRenderer;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfigHelperKt;
import com.pspdfkit.internal.ui.thumbnail.StaticThumbnailLayout;
import com.pspdfkit.internal.ui.thumbnail.ThumbnailPosition;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.drawables.BorderedColorDrawable;
import com.pspdfkit.internal.views.utils.DocumentListenerViewGroup;
import com.pspdfkit.internal.views.utils.LayoutManagerUtils;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Displays a static strip of page thumbnails and highlights the current page, or the current
 * double-page spread, with an enlarged thumbnail.
 */
public class PdfStaticThumbnailBar extends DocumentListenerViewGroup implements PSPDFKitViews.PSPDFView, PdfThumbnailBarController {

    private static final String LOG_TAG = "PSPDFKit.StaticThumbnailBar";
    private int availableWidthForThumbnailLayout = 0;

    public enum LayoutStyle {
        /**
         * Matches the content but only up to the available width.
         */
        FLOATING,

        /**
         * Always takes the available width and is filled with the theme's background color.
         */
        PINNED
    }

    // Marks that no page index is set.
    private static final int PAGE_INDEX_NONE = -1;
    private static final float NON_RENDERED_SELECTED_THUMBNAIL_ALPHA = 0.4f;
    private static final int THUMBNAIL_RENDERING_DEBOUNCE_MS = 100;

    private boolean redactionAnnotationPreviewEnabled = false;
    private @Nullable PageRenderConfiguration pageRenderingConfiguration;

    @NonNull
    private final CompositeDisposable thumbnailDisposables = new CompositeDisposable();

    @Nullable
    private InternalPdfDocument document;
    @Nullable
    private PdfThumbnailBar.OnPageChangedListener onPageChangedListener;

    private StaticThumbnailBarThemeConfiguration themeConfig;

    private int thumbnailHeight, thumbnailWidth;
    private int thumbnailPaddingPx;
    private int contentPaddingPx;
    private Paint thumbnailStrokePaint;
    private GestureDetector detector;

    @Nullable
    private ImageView leftSelectedImage;
    @Nullable
    ImageView rightSelectedImage;

    @Nullable
    private Disposable leftSelectedImageRenderDisposable;
    @Nullable
    private Disposable rightSelectedImageRenderDisposable;
    private int thumbnailCount = 0;
    int currentPageIndex = PAGE_INDEX_NONE;
    private int currentPageSiblingIndex = PAGE_INDEX_NONE;
    private ArrayList<AnnotationType> excludedAnnotationTypes;
    private boolean gotoPageCallQueried = false;

    @IntRange(from = PAGE_INDEX_NONE)
    private int gotoPageCalledQueriedTargetIndex = PAGE_INDEX_NONE;
    @Nullable
    private Disposable currentPageDeferRenderingInitializationDisposable;
    private boolean useDoublePageMode = false;
    private boolean firstPageSingle = false;
    @NonNull
    private final Set<Integer> dirtyPages = new HashSet<>();
    @NonNull
    private final List<Runnable> dirtyPagesRunnables = new ArrayList<>();
    private Function<Bitmap, Bitmap> addBorderToBitmap;
    private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    private boolean isRTL = false;

    @Nullable
    private FrameLayout pinnedModeTopSeparator = null;

    private int borderSizePx;

    private LayoutStyle layoutStyle = LayoutStyle.FLOATING;

    @Nullable
    private StaticThumbnailLayout staticThumbnailLayout;

    @Nullable
    private BorderedColorDrawable leftDrawable, rightDrawable;

    public PdfStaticThumbnailBar(@NonNull Context context) {
        super(context, null, R.attr.pspdf__thumbnailBarStyle);
        init(context);
    }

    public PdfStaticThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.attr.pspdf__thumbnailBarStyle);
        init(context);
    }

    public PdfStaticThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PdfStaticThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setId(R.id.pspdf__static_thumbnail_bar);
        detector = new GestureDetector(context, new GestureListener());
        detector.setIsLongpressEnabled(false);
        final float density = context.getResources().getDisplayMetrics().density;
        thumbnailStrokePaint = new Paint();
        thumbnailStrokePaint.setStyle(Paint.Style.STROKE);
        thumbnailStrokePaint.setStrokeWidth(density);
        thumbnailPaddingPx = getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_bar_thumbnails_padding);

        contentPaddingPx = getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_bar_content_padding);

        borderSizePx = getResources().getDimensionPixelOffset(R.dimen.pspdf__thumbnail_bar_border_size);

        setClipToPadding(false);

        addBorderToBitmap = new AddBorderToBitmap(thumbnailStrokePaint);

        themeConfig = new StaticThumbnailBarThemeConfiguration(getContext());

        // This will also refresh the view
        refresh();
    }

    private void refresh() {
        // Pending renders of the enlarged images are cancelled because the rebuild below replaces
        // those views.
        cancelAllRenderingSubscriptions();

        if (layoutStyle == LayoutStyle.FLOATING) {
            Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pspdf__thumbnail_bar_background);
            if (backgroundDrawable != null) {
                backgroundDrawable = ViewUtils.tintDrawable(backgroundDrawable.mutate(), themeConfig.backgroundColor);

                // We create a border using a stroke on the background
                Drawable strokeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.pspdf__thumbnail_bar_background).mutate();
                if (strokeDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) strokeDrawable).setColor(Color.TRANSPARENT);
                    ((GradientDrawable) strokeDrawable).setStroke(borderSizePx, themeConfig.borderColor);
                }
                backgroundDrawable = new LayerDrawable(new Drawable[] {backgroundDrawable, strokeDrawable});
            }
            super.setBackground(backgroundDrawable);
        } else {
            super.setBackgroundColor(themeConfig.backgroundColor);
        }

        // Elevation is set in both styles, not only FLOATING.
        ViewCompat.setElevation(this, getResources().getDimension(R.dimen.pspdf__floating_thumbnail_bar_elevation));

        thumbnailStrokePaint.setColor(themeConfig.thumbnailBorderColor);
        thumbnailWidth = themeConfig.thumbnailWidth;
        thumbnailHeight = themeConfig.thumbnailHeight;
        createThumbnailsAfterLayout();
        updateCurrentlySelectedPageView();
    }

    /**
     * Sets how this {@link PdfStaticThumbnailBar} should be styled. This styling mostly refers to the background of the view.
     *
     * @param layoutStyle {@link LayoutStyle#FLOATING} for a bar sized to its content with a bordered background, and
     *                    {@link LayoutStyle#PINNED} for a bar taking up the available width, filled with the background color.
     */
    public void setLayoutStyle(@NonNull LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
        refresh();
    }

    /**
     * See {@link #setLayoutStyle(LayoutStyle)} for more information.
     *
     * @return the current {@link LayoutStyle}
     */
    @NonNull
    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    @Override
    public void setOnPageChangedListener(@Nullable PdfThumbnailBar.OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    /**
     * @return true if the background is transparent and false otherwise.
     */
    @Override
    public boolean isBackgroundTransparent() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            // Only a plain color background can be checked; layered drawables are reported as
            // opaque.
            return ((ColorDrawable) background).getColor() == Color.TRANSPARENT;
        }
        // It is too hard to determine, assume non-transparent.
        return false;
    }

    /**
     * Returns the current thumbnail background color.
     */
    @Override
    @ColorInt
    public int getBackgroundColor() {
        return themeConfig.backgroundColor;
    }

    /**
     * Returns the current thumbnail width, in pixels.
     */
    @Override
    @IntRange(from = 1)
    public int getThumbnailWidth() {
        // With page aspect ratios, the first computed thumbnail's width is reported, since widths
        // differ per page.
        if (themeConfig.usePageAspectRatio
            && staticThumbnailLayout != null
            && staticThumbnailLayout.getCalculatedPagePositions().size() > 0) {

            return (int) staticThumbnailLayout.getCalculatedPagePositions().get(0).getThumbnailSize().width;
        }
        return themeConfig.thumbnailWidth;
    }

    /**
     * Returns the current thumbnail height, in pixels.
     */
    @Override
    @IntRange(from = 1)
    public int getThumbnailHeight() {
        return themeConfig.thumbnailHeight;
    }

    /**
     * Retrieves current thumbnail border color.
     */
    @Override
    @ColorInt
    public int getThumbnailBorderColor() {
        return themeConfig.thumbnailBorderColor;
    }

    /**
     * Retrieves the border color of the selected thumbnail.
     */
    @Override
    public int getSelectedThumbnailBorderColor() {
        return themeConfig.thumbnailSelectedBorderColor;
    }

    @Override
    public void setSelectedThumbnailBorderColor(@ColorInt int borderColor) {

    }

    /**
     * @return true if redaction annotations are currently previewed in the thumbnail bar.
     */
    @Override
    public boolean isRedactionAnnotationPreviewEnabled() {
        return redactionAnnotationPreviewEnabled;
    }

    @Override
    public void setRedactionAnnotationPreviewEnabled(boolean enable) {
        if (redactionAnnotationPreviewEnabled == enable) {
            // State is the same, nothing to change
            return;
        }
        redactionAnnotationPreviewEnabled = enable;
        refresh();
    }

    /**
     * Sets {@link PdfDrawableProvider}s to be used in all thumbnails.
     *
     * Every time the providers are changed, all thumbnails will be re-created.
     *
     * @param drawableProviders a list of {@link PdfDrawableProvider}.
     */
    @Override
    public void setDrawableProviders(List<PdfDrawableProvider> drawableProviders) {
        this.drawableProviders.clear();
        this.drawableProviders.addAll(drawableProviders);
        refresh();
    }

    /**
     * Sets thumbnail border color.
     *
     * @param borderColor The border color.
     */
    @Override
    public void setThumbnailBorderColor(@ColorInt int borderColor) {
        themeConfig.thumbnailBorderColor = borderColor;
        refresh();
    }

    /**
     * Sets thumbnail height.
     *
     * @param thumbnailHeight The height value in pixels.
     */
    @Override
    public void setThumbnailHeight(@IntRange(from = 1) int thumbnailHeight) {
        themeConfig.thumbnailHeight = thumbnailHeight;
        refresh();
    }

    /**
     * Sets thumbnail width.
     *
     * @param thumbnailWidth The width in pixels.
     */
    @Override
    public void setThumbnailWidth(@IntRange(from = 1) int thumbnailWidth) {
        themeConfig.thumbnailWidth = thumbnailWidth;
        refresh();
    }

    @Override
    public boolean isUsingPageAspectRatio() {
        return themeConfig.usePageAspectRatio;
    }

    @Override
    public void setUsePageAspectRatio(boolean usePageAspectRatio) {
        themeConfig.usePageAspectRatio = usePageAspectRatio;
        refresh();
    }

    /**
     * Sets thumbnail background color.
     *
     * @param backgroundColor The color.
     */
    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        themeConfig.backgroundColor = backgroundColor;
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a document the bar takes no space.
        if (document == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        availableWidthForThumbnailLayout = MeasureSpec.getSize(widthMeasureSpec);

        int width = availableWidthForThumbnailLayout;
        if (layoutStyle == LayoutStyle.FLOATING) {
            // Without a computed layout, the content width assumes every page has a fixed-width
            // thumbnail: padding + n × (width + gap) − last gap + padding. Example: 10 pages, 40
            // px thumbnails, 4 px gaps, 8 px padding gives 456.
            int maxContentWidth = contentPaddingPx +
                document.getPageCount() * (thumbnailWidth + thumbnailPaddingPx)
                - thumbnailPaddingPx + contentPaddingPx;
            if (staticThumbnailLayout != null) {
                int availableSpace = availableWidthForThumbnailLayout - contentPaddingPx * 2;
                staticThumbnailLayout.updateAvailableSpace(availableSpace);
                if (!staticThumbnailLayout.getCalculatedPagePositions().isEmpty()) {
                    List<ThumbnailPosition> pagePositions = staticThumbnailLayout.getCalculatedPagePositions();
                    ThumbnailPosition lastThumbnail = pagePositions.get(pagePositions.size() - 1);
                    // Once positions exist, the exact width is the last thumbnail's right edge
                    // plus padding on both sides.
                    maxContentWidth = (int) (contentPaddingPx * 2 + lastThumbnail.getThumbnailPositionX() + lastThumbnail.getThumbnailSize().width);
                }
            }
            // FLOATING never grows beyond the available width; PINNED always uses all of it.
            if (maxContentWidth < width) {
                width = maxContentWidth;
            }
        }
        int height = contentPaddingPx + thumbnailHeight + contentPaddingPx;

        if (layoutStyle == LayoutStyle.PINNED) {
            // PINNED also reserves room for the top separator and the bottom padding.
            height += getPaddingBottom() + borderSizePx;
        }

        setMeasuredDimension(width, height);
    }

    @NonNull
    @Override
    public DocumentListener getDocumentListener() {
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Keep the parent from intercepting touches while the user moves over the thumbnails.
        getParent().requestDisallowInterceptTouchEvent(true);
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (document != null && width > 0 && height > 0 && (oldWidth != width || oldHeight != height)) {
            // Rebuild the thumbnails for the new size.
            refresh();
        }
    }

    @UiThread
    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        Preconditions.requireArgumentNotNull(document, "document");
        Preconditions.requireArgumentNotNull(configuration, "configuration");

        // A hidden bar skips the document entirely, so none of its state is updated.
        if (getVisibility() == View.GONE) {
            return;
        }

        // The selection is reset only for a new document; the same document keeps the current
        // page.
        final boolean hasDocumentChanged = this.document != document;

        this.document = (InternalPdfDocument) document;
        this.pageRenderingConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, document);
        this.isRTL = document.getPageBinding() == PageBinding.RIGHT_EDGE;
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.firstPageSingle = configuration.isFirstPageAlwaysSingle();
        this.useDoublePageMode = DeviceUtils.shouldUseDoublePageMode(getContext(), document, configuration);

        if (hasDocumentChanged) {
            //Initial page indexes
            currentPageIndex = 0;

            if (firstPageSingle || document.getPageCount() <= 1) {
                currentPageSiblingIndex = PAGE_INDEX_NONE;
            } else {
                currentPageSiblingIndex = 1;
            }
        }

        removeAllViews();

        thumbnailCount = 0;

        staticThumbnailLayout = new StaticThumbnailLayout(document);
        staticThumbnailLayout.updateThemeAttributes(thumbnailPaddingPx, useDoublePageMode, isRTL, firstPageSingle, themeConfig);

        // The thumbnails are built after the next global layout, when the view's width is known;
        // the listener removes itself after one call.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {

    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void clearDocument() {
        document = null;

        cancelAllRenderingSubscriptions();

        removeAllViews();
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }

    @NonNull
    @Override
    public PSPDFKitViews.Type getPSPDFViewType() {
        return PSPDFKitViews.Type.VIEW_THUMBNAIL_BAR;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
        // While a user-initiated jump is pending, every page change is ignored; the pending state
        // ends only when the reported index equals the requested target, so intermediate pages do
        // not move the selection back.
        if (gotoPageCallQueried) {
            if (gotoPageCalledQueriedTargetIndex == pageIndex) {
                // no need to update if page has already been updated via user interaction.
                gotoPageCallQueried = false;
                gotoPageCalledQueriedTargetIndex = PAGE_INDEX_NONE;
            }
            return;
        }

        RxJavaUtils.safelyDispose(currentPageDeferRenderingInitializationDisposable);

        if (useDoublePageMode) {

            if (pageIndex == 0) {
                //Initial page indexes
                currentPageIndex = 0;

                if (firstPageSingle || document.getPageCount() <= 1) {
                    currentPageSiblingIndex = PAGE_INDEX_NONE;
                } else {
                    currentPageSiblingIndex = 1;
                }
            } else if (pageIndex == 1 && !firstPageSingle) {
                currentPageIndex = 0;
                currentPageSiblingIndex = document.getPageCount() > 1 ? 1 : PAGE_INDEX_NONE;
            } else {
                // With the first page paired, spreads start on even indices (0-1, 2-3); with the
                // first page single they start on odd ones (1-2, 3-4).
                boolean leftIndicesAreEvenNumbers = !firstPageSingle;
                boolean selectedPageHasEvenNumberedIndex = (pageIndex % 2) == 0;

                boolean selectedPageIsLeft = leftIndicesAreEvenNumbers ?
                    selectedPageHasEvenNumberedIndex //Left page must have an even index
                    : !selectedPageHasEvenNumberedIndex; //Left page must have an odd index

                if (selectedPageIsLeft) {
                    currentPageIndex = pageIndex;
                    // The sibling is only set when a following page exists, so the last page of an
                    // odd-length spread shows alone.
                    currentPageSiblingIndex = document.getPageCount() - 1 > currentPageIndex ? currentPageIndex + 1 : PAGE_INDEX_NONE;
                } else {
                    currentPageIndex = pageIndex - 1;
                    currentPageSiblingIndex = pageIndex;
                }
            }
        } else {
            currentPageIndex = pageIndex;
            currentPageSiblingIndex = PAGE_INDEX_NONE;
        }

        updateCurrentlySelectedPageView();
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
        // Updates arriving within the debounce window are collected in a set, so a page updated
        // many times renders once.
        dirtyPages.add(pageIndex);

        // Whichever posted runnable runs first renders all collected pages and removes the other
        // pending runnables, so the batch is flushed once per burst. Example: updates to pages 2,
        // 2 and 5 within 100 ms give one render each for 2 and 5.
        Runnable runnable = () -> {
            for (Integer integer : dirtyPages) {
                notifyPageUpdated(integer);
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keep the parent from intercepting touches; the gesture detector decides whether this view takes them.
        getParent().requestDisallowInterceptTouchEvent(true);
        return detector.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The layout listener is removed so a detached bar does not refresh.
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();

        thumbnailDisposables.clear();

        currentPageDeferRenderingInitializationDisposable = RxJavaUtils.safelyDispose(currentPageDeferRenderingInitializationDisposable);
        cancelAllRenderingSubscriptions();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCurrentlySelectedPageView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (document == null || staticThumbnailLayout == null || staticThumbnailLayout.getCalculatedPagePositions().isEmpty()) {
            return;
        }
        if (thumbnailCount == 0) {
            // nothing to layout
            return;
        }

        // The separator is removed and re-added every layout so it is always the last child and
        // drawn on top.
        if (pinnedModeTopSeparator != null) {
            removeViewInLayout(pinnedModeTopSeparator);
        }

        int totalContentWidth = right - left - 2 * contentPaddingPx;

        final ThumbnailPosition lastThumbnail = staticThumbnailLayout.getCalculatedPagePositions().get(thumbnailCount - 1);
        int topPadding = contentPaddingPx;

        if (layoutStyle == LayoutStyle.PINNED) {
            topPadding += borderSizePx;
        }

        int totalChildrenWidth = (int) (lastThumbnail.getThumbnailPositionX() + lastThumbnail.getThumbnailSize().width);

        // Thumbnails are centred in the content area by splitting the leftover width equally on
        // both sides.
        int leftOffset = (totalContentWidth - totalChildrenWidth) / 2;

        for (int i = 0; i < thumbnailCount; i++) {

            View child = getChildAt(i);

            // The enlarged images are positioned separately below; their place is set by
            // translationX, not by layout.
            if (child == leftSelectedImage || child == rightSelectedImage) {
                continue;
            }

            ThumbnailPosition thumbnailPosition = (ThumbnailPosition) child.getTag(R.id.pspdf__tag_key_thumbnail_position);

            int childLeft = contentPaddingPx + leftOffset + (int) thumbnailPosition.getThumbnailPositionX();
            int childRight = (int) (childLeft + thumbnailPosition.getThumbnailSize().width);

            int childTop = topPadding;
            int childBottom = (int) (childTop + thumbnailHeight);

            child.layout(childLeft, childTop, childRight, childBottom);
        }

        if (leftSelectedImage != null) {
            boolean shouldUpdateLeftImage = false;
            boolean shouldUpdateRightImage = false;

            leftSelectedImage.getLayoutParams().width = getSelectedThumbnailWidth();
            leftSelectedImage.getLayoutParams().height = getSelectedThumbnailHeight();

            int cl = 0;
            // The enlarged image starts one thumbnail gap above the strip, so its padding forms a
            // border around the page.
            int ct = (topPadding) - thumbnailPaddingPx;
            int cr = cl + getSelectedThumbnailWidth();
            int cb = ct + getSelectedThumbnailHeight();

            leftSelectedImage.layout(cl, ct, cr, cb);

            if (leftSelectedImage.getVisibility() != View.VISIBLE) {
                shouldUpdateLeftImage = true;
            }

            if (rightSelectedImage != null) {
                rightSelectedImage.getLayoutParams().width = getSiblingSelectedThumbnailWidth();
                rightSelectedImage.getLayoutParams().height = getSiblingSelectedThumbnailHeight();
                rightSelectedImage.layout(
                        cr, ct,
                        cr + getSiblingSelectedThumbnailWidth(), cb);

                shouldUpdateRightImage = rightSelectedImage.getVisibility() != View.VISIBLE && currentPageSiblingIndex != PAGE_INDEX_NONE;
            }

            // The selection is refreshed once the enlarged images are first laid out while still
            // hidden, because the earlier update ran before their sizes and offsets existed.
            if (shouldUpdateLeftImage || shouldUpdateRightImage) {
                updateCurrentlySelectedPageView();
            }
        }

        if (layoutStyle == LayoutStyle.PINNED && getChildCount() > 0) {
            View separator = getPinnedModeTopSeparator();
            addViewInLayout(separator, -1, generateDefaultLayoutParams());
            separator.layout(0, 0, getMeasuredWidth(), borderSizePx);
        }
    }

    private View getPinnedModeTopSeparator() {
        if (pinnedModeTopSeparator == null) {
            pinnedModeTopSeparator = new FrameLayout(getContext());
            pinnedModeTopSeparator.setBackgroundColor(themeConfig.borderColor);
        }
        return pinnedModeTopSeparator;
    }

    private int getSelectedThumbnailWidth() {
        return getSelectedThumbnailWidth(currentPageIndex);
    }

    private int getSelectedThumbnailHeight() {
        return getSelectedThumbnailHeight(currentPageIndex);
    }

    private int getSiblingSelectedThumbnailWidth() {
        if (currentPageSiblingIndex != PAGE_INDEX_NONE) {
            return getSelectedThumbnailWidth(currentPageSiblingIndex);
        }

        return getSelectedThumbnailWidth(currentPageIndex);
    }

    private int getSiblingSelectedThumbnailHeight() {
        if (currentPageSiblingIndex != PAGE_INDEX_NONE) {
            return getSelectedThumbnailHeight(currentPageSiblingIndex);
        }

        return getSelectedThumbnailHeight(currentPageIndex);
    }

    private int getSelectedThumbnailWidth(int pageIndex) {
        if (staticThumbnailLayout == null) {
            // we don't know about the thumbnail size, so we return 0 (no width)
            return 0;
        }

        // Selected sizes add the padding on both sides, which holds the selected border color.
        return (int) (staticThumbnailLayout.getThumbnailSize(pageIndex).width + thumbnailPaddingPx * 2);
    }

    private int getSelectedThumbnailHeight(int pageIndex) {
        if (staticThumbnailLayout == null) {
            // we don't know about the thumbnail size, so we return 0 (no height)
            return 0;
        }

        return (int) (staticThumbnailLayout.getThumbnailSize(pageIndex).height + thumbnailPaddingPx * 2);
    }

    private void notifyPageUpdated(@IntRange(from = 0) int pageIndex) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof ImageView) {
                ImageView imageView = (ImageView) getChildAt(i);

                Object tag = imageView.getTag(R.id.pspdf__tag_key_page_index);
                if (tag != null && (Integer) tag == pageIndex) {
                    renderThumbnailIntoImageView(imageView, pageIndex, false, false);
                }
            }
        }
    }

    private void createThumbnailsAfterLayout() {
        if (document == null || staticThumbnailLayout == null) {
            // we return early, because we don't know about the dimensions of what we are supposed to render
            return;
        }

        // Child views are cleared first, which releases their bitmaps to the pool and cancels
        // their renders.
        removeChildViews();

        // If the measured width is not known yet, fall back to the current view width.
        int width = availableWidthForThumbnailLayout != 0 ? availableWidthForThumbnailLayout : getWidth();
        int amountOfAvailableSpace = width - contentPaddingPx * 2;

        staticThumbnailLayout.updateThemeAttributes(thumbnailPaddingPx, useDoublePageMode, isRTL, firstPageSingle, themeConfig);
        staticThumbnailLayout.updateAvailableSpace(amountOfAvailableSpace);

        Context context = getContext();

        addThumbnailsToGroup(context);

        ViewGroup.LayoutParams largerImageLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The enlarged images are added after all page thumbnails, so the child index of a
        // thumbnail matches its index in the computed positions.
        leftSelectedImage = enlargeSelectedThumbnail(context, largerImageLp);
        if (useDoublePageMode) {
            rightSelectedImage = enlargeSelectedThumbnail(context, largerImageLp);
        } else {
            rightSelectedImage = null;
        }

        requestLayout();
    }

    private ImageView enlargeSelectedThumbnail(Context context, ViewGroup.LayoutParams largerImageLp) {
        ImageView result = new ImageView(context);
        result.setVisibility(View.INVISIBLE);
        ViewUtils.setLayoutDirectionLtr(result);
        result.setAdjustViewBounds(true);
        result.setScaleType(ImageView.ScaleType.FIT_CENTER);
        result.setBackgroundColor(this.getSelectedThumbnailBorderColor());
        result.setPadding(thumbnailPaddingPx, thumbnailPaddingPx, thumbnailPaddingPx, thumbnailPaddingPx);
        if (pageRenderingConfiguration != null) {
            result.setImageDrawable(new ColorDrawable(pageRenderingConfiguration.paperColor));
        }
        result.setFocusable(false);
        result.setFocusableInTouchMode(false);
        addViewInLayout(result, getChildCount(), largerImageLp);
        return result;
    }

    private void addThumbnailsToGroup(Context context) {
        if (document == null || staticThumbnailLayout == null) {
            // we return early, because we don't know about the dimensions of what we are supposed to render
            return;
        }
        // thumbnailCount counts only the page thumbnails, not the enlarged images or separator,
        // and onLayout relies on it.
        thumbnailCount = 0;

        for (ThumbnailPosition thumbnailPosition : staticThumbnailLayout.getCalculatedPagePositions()) {
            Size pageSize = document.getPageSize(thumbnailPosition.getPageIndex());
            addThumbnailImage(context, thumbnailPosition, pageSize);

            ++thumbnailCount;
        }
    }

    private void addThumbnailImage(Context context, ThumbnailPosition thumbnailPosition, Size pageSize) {
        if (pageRenderingConfiguration == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        // The rendered bitmap is scaled to fit centered inside the thumbnail view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewUtils.setLayoutDirectionLtr(imageView);

        BorderedColorDrawable placeholder = new BorderedColorDrawable(pageRenderingConfiguration.invertColors ? DrawingUtils.invertColor(pageRenderingConfiguration.paperColor) : pageRenderingConfiguration.paperColor, (int) pageSize.width, (int) pageSize.height, thumbnailStrokePaint);
        placeholder.setBounds(0, 0, (int) pageSize.width, (int) pageSize.height);
        imageView.setImageDrawable(placeholder);

        imageView.setContentDescription(getResources().getString(R.string.pspdf__page_with_number, thumbnailPosition.getPageIndex() + 1));
        imageView.setFocusable(true);

        imageView.setTag(R.id.pspdf__tag_key_page_index, thumbnailPosition.getPageIndex());
        imageView.setTag(R.id.pspdf__tag_key_thumbnail_position, thumbnailPosition);

        imageView.setOnClickListener(v -> {
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(PdfStaticThumbnailBar.this, thumbnailPosition.getPageIndex());
            }
        });

        addViewInLayout(imageView, getChildCount(), new ViewGroup.LayoutParams(
                (int) thumbnailPosition.getThumbnailSize().width,
                (int) thumbnailPosition.getThumbnailSize().height));

        thumbnailDisposables.add(renderThumbnailIntoImageView(imageView, thumbnailPosition.getPageIndex(), true, false));
    }

    private void removeChildViews() {
        thumbnailDisposables.clear();

        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);

                // Bitmaps are returned to the pool, and the page tag is reset so pending updates
                // no longer match this view.
                Bitmap b = (Bitmap) child.getTag(R.id.pspdf__tag_key_bitmap);
                if (b != null) {
                    Modules.getBitmapPool().putBitmap(b);
                }
                child.setTag(R.id.pspdf__tag_key_page_index, PAGE_INDEX_NONE);
            }
        }

        removeAllViewsInLayout();
    }

    /**
     * Returns the x-offset at which the selected thumbnail for the given page should be placed.
     *
     * @param pageIndex The page index of the document for which we want to find the offset.
     * @return The x-offset of the page's thumbnail minus the thumbnail padding, or 0 if it can't be determined.
     */
    public int getThumbnailOffsetX(@IntRange(from = 0) int pageIndex) {
        if (staticThumbnailLayout == null || staticThumbnailLayout.getCalculatedPagePositions().size() == 0 || getChildCount() == 0) {
            // we cannot tell where the page would reside
            return 0;
        }
        List<ThumbnailPosition> thumbnailPositions = new ArrayList<>(staticThumbnailLayout.getCalculatedPagePositions());
        List<Integer> pages = staticThumbnailLayout.getDisplayedPages();
        if (isRTL) {
            Collections.reverse(pages);
        }

        // binarySearch needs ascending order; for right-edge binding the displayed pages are
        // reversed, then the found index is mapped back to the child order.
        int idx = Collections.binarySearch(pages, pageIndex);
        if (idx >= 0) {
            // We found the selected item
            // TODO: We could have a tag mapping instead.
            int i;
            if (isRTL) {
                i = pages.size() - 1 - idx;
            } else {
                i = idx;
            }
            return getChildAt(i).getLeft() - thumbnailPaddingPx;
        } else {
            // We didn't find the page that is fully visible - The binary search will return (-(insertion point) - 1), where the insertion point points to the position (usually where an item should be inserted, which is "left + 1" if we're looking for the left item).
            // This also means that we need to calculate, based on the distance we know from left -> right, the position we should insert the item at. If it was found, it would return the same (just with a + instead of the -)
            int foundPageIndex = -idx - 2;
            if (isRTL) {
                foundPageIndex = pages.size() - 1 - foundPageIndex;
                foundPageIndex -= 1;
            }

            if (foundPageIndex < 0) {
                // Item to the left. Should NOT happen -> we probably have a bug in the check above, that should verify that the item is NOT to the left
                return 0;
            }

            if ((foundPageIndex + 1) < thumbnailPositions.size()) {
                // We have a page to the left and a page to the right, so we can calculate.

                // The distance from left child to right child... gives us the total amount of pixels we are talking about.
                int leftChild = getChildAt(foundPageIndex).getLeft();
                int rightChild = getChildAt(foundPageIndex + 1).getLeft();

                // And the total amount of pages
                int totalPageDiff = thumbnailPositions.get(foundPageIndex + 1).getPageIndex() - thumbnailPositions.get(foundPageIndex).getPageIndex();
                int pageDiff = pageIndex - thumbnailPositions.get(foundPageIndex).getPageIndex();

                // So the amount of distance between two pages is
                float pageStepSize = (float) (rightChild - leftChild) / (float) totalPageDiff; // always > 0

                return leftChild + (int) (pageStepSize * pageDiff) - thumbnailPaddingPx;
            } else {
                // We only have a page to the left, but nothing to the right; probably out of bounds.
                return getChildAt(foundPageIndex).getLeft() - thumbnailPaddingPx;
            }
        }
    }

    int getDoublePageThumbnailOffsetX(@IntRange(from = 0) int pageIndex) {
        if (staticThumbnailLayout == null || staticThumbnailLayout.getCalculatedPagePositions().size() == 0 || getChildCount() == 0) {
            // we cannot tell where the page would reside
            return 0;
        }
        // Spreads are positioned by their first page, so a second page is moved to its spread's
        // first page before the lookup.
        final int representativePageIndex = LayoutManagerUtils.isPageFirstInDoublePageMode(pageIndex, firstPageSingle)
            ? pageIndex
            : pageIndex - 1;
        List<ThumbnailPosition> thumbnailPositions = new ArrayList<>(staticThumbnailLayout.getCalculatedPagePositions());
        List<Integer> pages = staticThumbnailLayout.getDisplayedPages();
        if (isRTL) {
            Collections.reverse(pages);
        }

        int idx = Collections.binarySearch(pages, representativePageIndex);
        if (idx >= 0) {
            // We found the selected item
            // TODO: We could have a tag mapping instead.
            int i;
            if (isRTL) {
                i = pages.size() - 1 - idx;
            } else {
                i = idx;
            }
            // If the representative page is represented by a child view that is not the first page, we should subtract one.
            if (!LayoutManagerUtils.isPageFirstInDoublePageMode(i, firstPageSingle)) {
                --i;
            }
            return getChildAt(i).getLeft() - thumbnailPaddingPx;
        } else {
            // We didn't find the page that is fully visible - The binary search will return (-(insertion point) - 1), where the insertion point points to the position (usually where an item should be inserted, which is "left + 1" if we're looking for the left item).
            // NOTE: This is usually off by one -> CALL getChildAt(left) if we are looking for the page index that is one before the currently displayed page.
            // This also means that we need to calculate, based on the distance we know from left -> right, the position we should insert the item at. If it was found, it would return the same (just with a + instead of the -)
            int foundPageIndex = -idx - 2;
            int leftChildPageIndex;

            if (isRTL) {
                leftChildPageIndex = pages.size() - 1 + idx;
            } else {
                leftChildPageIndex = foundPageIndex - 1;
            }

            if (leftChildPageIndex < -1) {
                // Item to the left. Should NOT happen -> we probably have a bug in the check above, that should verify that the item is NOT to the left
                return 0;
            }
            int rightChildPageIndex;
            // An index of -1 means the page lies before the first pair, so children 0 and 1 are
            // used as the interpolation bounds.
            if (leftChildPageIndex == -1) {
                leftChildPageIndex = 0;
                rightChildPageIndex = 1;
            } else {
                rightChildPageIndex = leftChildPageIndex + 2;
            }

            if ((leftChildPageIndex + 2) < thumbnailPositions.size()) {
                // We have a page to the left and a page to the right, so we can calculate.

                // The distance from left and right child
                int leftChildX = getChildAt(leftChildPageIndex).getLeft();
                int rightChildX = getChildAt(rightChildPageIndex).getLeft();
                // Note that we're always comparing children on the children sets (first page, second page, etc.), so we have to take into account that what we are playing around with is the displayed page width (and we don't necessarily compare "pages"), so it might be 3 pages -> so one page in another spread is 1/3th of these pages.
                int totalDistanceInBetween = rightChildX - leftChildX;
                // The step between children spans several pages, so the distance is divided by the
                // page difference between the two children, not by 2.
                int totalPagesInBetween = thumbnailPositions.get(rightChildPageIndex).getPageIndex() - thumbnailPositions.get(leftChildPageIndex).getPageIndex();
                int indexDistanceFromLeftChild = representativePageIndex - thumbnailPositions.get(leftChildPageIndex).getPageIndex();

                // So the number of pixels per page is:
                return leftChildX + (int) ((float) totalDistanceInBetween / (float) totalPagesInBetween * indexDistanceFromLeftChild) - 2 * thumbnailPaddingPx;
            } else {
                // We only have a page to the left, but nothing to the right; probably out of bounds.
                return getChildAt(leftChildPageIndex).getLeft() - 2 * thumbnailPaddingPx;
            }
        }

    }

    @Nullable
    public ImageView getLeftSelectedImage() {
        return leftSelectedImage;
    }

    @NonNull
    private Disposable renderThumbnailIntoImageView(@NonNull final ImageView imageView, @IntRange(from = 0) final int pageIndex, final boolean crossFade, final boolean isLargerImage) {
        // Returns an already disposed handle so callers can add or dispose it like a real render.
        if (document == null || pageRenderingConfiguration == null) {
            // The document has been unset after a delayed rendering request.
            return Disposable.disposed();
        }
        Size pageSize = document.getPageSize(pageIndex);
        double ar = (double) pageSize.width / (double) pageSize.height;

        final int renderH = thumbnailHeight;
        // Renders at the configured thumbnail height and the page's aspect ratio, with width at
        // least 1 px so a very tall page still gets a valid bitmap.
        final int renderW = Math.max((int) (renderH * ar), 1);

        final long renderStartTime = SystemClock.uptimeMillis();

        Drawable placeholder = imageView.getDrawable();

        // The bitmap previously bound to this view goes back to the pool before a new one is
        // taken, so re-rendering a view keeps one pooled bitmap per view.
        Modules.getBitmapPool().putBitmap((Bitmap) imageView.getTag(R.id.pspdf__tag_key_bitmap));
        Bitmap thumbnailBitmap = Modules.getBitmapPool().getBitmap(renderW, renderH);
        imageView.setTag(R.id.pspdf__tag_key_bitmap, thumbnailBitmap);
        imageView.setTag(R.id.pspdf__tag_key_page_index, pageIndex);

        final InternalPageRenderConfig options = InternalPageRenderConfigHelperKt.createRenderOptionsFromJava(
            document, pageIndex, thumbnailBitmap, null, pageRenderingConfiguration, 3, null, redactionAnnotationPreviewEnabled, excludedAnnotationTypes, getPdfDrawablesForGivenPage(getContext(), pageIndex), 0);

        // The subscriber keeps only a weak reference so a pending render does not keep a removed
        // thumbnail view alive.
        final WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);
        return PageRenderer.renderFullPage(options)
            .observeOn(Modules.getThreading().getBackgroundScheduler())
            .map(addBorderToBitmap)
            .map(new PdfThumbnailBar.ConvertToDrawable(imageView.getResources(), crossFade, renderStartTime, placeholder))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(drawable -> {
                final ImageView iv = weakImageView.get();
                if (iv != null) {
                    iv.setImageDrawable(drawable);

                    if (isLargerImage) {
                        float selectedPageX = useDoublePageMode ? getDoublePageThumbnailOffsetX(currentPageIndex) : getThumbnailOffsetX(currentPageIndex);

                        if (iv == leftSelectedImage) {
                            Size leftPageRenderedImageSize = getRenderedThumbnailImageSize(currentPageIndex, getSelectedThumbnailWidth(), getSelectedThumbnailHeight());
                            float offsetSoThatRenderedImageTouchesTheRightEdge;
                            // With a single selected page no shift is applied; with a spread, the
                            // left image is shifted right by half its unused width so the fitted
                            // bitmap meets the right image. Example: 120 px slot, 90 px fitted
                            // image gives a 15 px shift.
                            if (currentPageSiblingIndex == PAGE_INDEX_NONE) {
                                offsetSoThatRenderedImageTouchesTheRightEdge = 0f;
                            } else {
                                offsetSoThatRenderedImageTouchesTheRightEdge = leftPageRenderedImageSize != null && useDoublePageMode ? (getSelectedThumbnailWidth() - leftPageRenderedImageSize.width) / 2f : 0f;
                            }
                            iv.setTranslationX(selectedPageX + offsetSoThatRenderedImageTouchesTheRightEdge);
                        } else {
                            Size rightPageRenderedImageSize = getRenderedThumbnailImageSize(currentPageSiblingIndex, getSiblingSelectedThumbnailWidth(), getSiblingSelectedThumbnailHeight());
                            // The mirror case: the right image is shifted left by half its unused
                            // width so both rendered pages touch in the middle.
                            float offsetSoThatRenderedImageTouchesTheLeftEdge = rightPageRenderedImageSize != null && useDoublePageMode ? (getSiblingSelectedThumbnailWidth() - rightPageRenderedImageSize.width) / 2f : 0f;
                            iv.setTranslationX(selectedPageX - offsetSoThatRenderedImageTouchesTheLeftEdge);
                        }
                        ViewCompat.animate(iv)
                            .alpha(1f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                }
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Failed to render thumbnail image!"));
    }

    @NonNull
    private List<PdfDrawable> getPdfDrawablesForGivenPage(Context context, int position) {
        List<PdfDrawable> drawablesResult = new ArrayList<>();

        if (document == null) {
            return drawablesResult;
        }

        for (PdfDrawableProvider provider : drawableProviders) {
            List<? extends PdfDrawable> drawablesForPage = provider.getDrawablesForPage(context, document, position);
            if (drawablesForPage != null && !drawablesForPage.isEmpty()) {
                drawablesResult.addAll(drawablesForPage);
            }
        }
        return drawablesResult;
    }

    private Size getRenderedThumbnailImageSize(int pageIndex, final int thumbnailWidth, final int thumbnailHeight) {
        // Returns null for out-of-range indices, including PAGE_INDEX_NONE, and callers then fall
        // back to no offset.
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount()) {
            return null;
        }
        Size pageSize = document.getPageSize(pageIndex);
        // To find out how much the bitmap would actually be scaled...
        float widthRatio = thumbnailWidth / pageSize.width;
        float heightRatio = thumbnailHeight / pageSize.height;

        float smallerRatio = Math.min(widthRatio, heightRatio);

        return new Size(pageSize.width * smallerRatio, pageSize.height * smallerRatio);
    }

    private void updateCurrentlySelectedPageView() {

        if (document == null || leftSelectedImage == null || getChildCount() == 0 || currentPageIndex == PAGE_INDEX_NONE || pageRenderingConfiguration == null) {
            return;
        }

        ViewCompat.animate(leftSelectedImage).cancel();
        if (rightSelectedImage != null) {
            ViewCompat.animate(rightSelectedImage).cancel();
        }

        RxJavaUtils.safelyDispose(currentPageDeferRenderingInitializationDisposable);

        cancelAllRenderingSubscriptions();

        Size pageSize = document.getPageSize(currentPageIndex);
        Size siblingPageSize = (currentPageSiblingIndex != PAGE_INDEX_NONE && currentPageSiblingIndex < document.getPageCount()) ? document.getPageSize(currentPageSiblingIndex) : null;

        boolean invertColors = pageRenderingConfiguration.invertColors;
        int pageColor = pageRenderingConfiguration.paperColor;

        if (leftDrawable == null) {
            leftDrawable = new BorderedColorDrawable(
                invertColors ? DrawingUtils.invertColor(pageColor) : pageColor,
                (int) pageSize.width, (int) pageSize.height,
                thumbnailStrokePaint);
        }
        leftDrawable.setBounds(0, 0, (int) pageSize.width, (int) pageSize.height);
        leftSelectedImage.setImageDrawable(leftDrawable);

        if (rightSelectedImage != null && siblingPageSize != null) {
            if (rightDrawable == null) {
                rightDrawable = new BorderedColorDrawable(
                    invertColors ? DrawingUtils.invertColor(pageColor) : pageColor,
                    (int) siblingPageSize.width, (int) siblingPageSize.height,
                    thumbnailStrokePaint);
            }
            // The right placeholder is bounded by the current page's size, not the sibling's.
            rightDrawable.setBounds(0, 0, (int) pageSize.width, (int) pageSize.height);
            rightSelectedImage.setImageDrawable(rightDrawable);
        }

        // Rendering of the enlarged pages is deferred by 200 ms and the previous deferred job is
        // disposed first, so rapid selection changes only render the last selection.
        currentPageDeferRenderingInitializationDisposable =
            Observable
                .defer(() -> {
                    // if we have a sibling index now and it's a valid page, we render both pages of the spread
                    final boolean hasTwoPages = (rightSelectedImage != null && currentPageSiblingIndex != PAGE_INDEX_NONE && currentPageSiblingIndex < document.getPageCount());
                    final int actualLeftIndex;
                    final int actualRightIndex;
                    // For right-edge binding the two pages swap sides, so the sibling (higher
                    // index) is drawn in the left image.
                    if (isRTL && hasTwoPages) {
                        actualLeftIndex = currentPageSiblingIndex;
                        actualRightIndex = currentPageIndex;
                    } else {
                        actualLeftIndex = currentPageIndex;
                        actualRightIndex = currentPageSiblingIndex;
                    }
                    leftSelectedImageRenderDisposable = renderThumbnailIntoImageView(leftSelectedImage, actualLeftIndex, false, true);
                    if (hasTwoPages) {
                        rightSelectedImageRenderDisposable = renderThumbnailIntoImageView(rightSelectedImage, actualRightIndex, false, true);
                    }
                    return Observable.just(new Object());
                })
                .delaySubscription(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe();

        float currentPageX = useDoublePageMode ? (float) getDoublePageThumbnailOffsetX(currentPageIndex) : getThumbnailOffsetX(currentPageIndex);

        leftSelectedImage.setContentDescription(getResources().getString(R.string.pspdf__page_with_number, currentPageIndex + 1));
        leftSelectedImage.setTranslationX(currentPageX);
        // The enlarged image is hidden when the offset lookup returns a negative x, since it would
        // be placed before the strip.
        leftSelectedImage.setVisibility(currentPageIndex < 0 || currentPageX < 0 ? View.INVISIBLE : View.VISIBLE);
        // The enlarged images stay semi-transparent until their render finishes and animates alpha
        // to 1.
        leftSelectedImage.setAlpha(NON_RENDERED_SELECTED_THUMBNAIL_ALPHA);
        if (rightSelectedImage != null) {
            rightSelectedImage.setContentDescription(getResources().getString(R.string.pspdf__page_with_number, currentPageSiblingIndex + 1));
            rightSelectedImage.setTranslationX(currentPageX);
            rightSelectedImage.setVisibility(currentPageSiblingIndex == PAGE_INDEX_NONE ? View.INVISIBLE : View.VISIBLE);
            rightSelectedImage.setAlpha(NON_RENDERED_SELECTED_THUMBNAIL_ALPHA);
        }
    }

    private void cancelAllRenderingSubscriptions() {
        leftSelectedImageRenderDisposable = RxJavaUtils.safelyDispose(leftSelectedImageRenderDisposable);
        rightSelectedImageRenderDisposable = RxJavaUtils.safelyDispose(rightSelectedImageRenderDisposable);
    }

    @Override
    public View focusSearch(@NonNull View focused, int direction) {
        final boolean shouldFindFocus = shouldFindFocus(focused, direction);
        if (!shouldFindFocus) {
            return super.focusSearch(focused, direction);
        }

        final FocusFinder focusFinder = FocusFinder.getInstance();
        final View foundFocus = focusFinder.findNextFocus(this, focused, direction);
        return foundFocus != null ? foundFocus : super.focusSearch(focused, direction);
    }

    /**
     * We don't want to find focus when the focused view is the first or the last view. This will let the focus search work properly.
     */
    private boolean shouldFindFocus(@NonNull View focused, int direction) {
        // Focus at the first or last page is left to the parent's search, so it can leave the
        // strip.
        if (direction == FOCUS_BACKWARD &&
            focused.getTag(R.id.pspdf__tag_key_page_index).equals(0)) {
            return false;
        }

        return direction != FOCUS_FORWARD ||
            !focused.getTag(R.id.pspdf__tag_key_page_index).equals(document.getPageCount() - 1);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            PdfStaticThumbnailBar.this.refresh();
        }
    };

    private static final class AddBorderToBitmap implements Function<Bitmap, Bitmap> {

        private final Paint strokePaint;

        AddBorderToBitmap(Paint strokePaint) {
            this.strokePaint = strokePaint;
        }

        @Override
        public Bitmap apply(Bitmap thumbnail) {
            Canvas c = new Canvas(thumbnail);
            // Draws the thumbnail stroke directly into the rendered bitmap.
            c.drawRect(0, 0, thumbnail.getWidth(), thumbnail.getHeight(), strokePaint);
            return thumbnail;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean scrollToPage(int touchedX, int touchedY) {
            if (document == null || getChildCount() == 0 || staticThumbnailLayout == null) {
                return false;
            }

            final boolean isFingerInLineWithThumbnails = (touchedY >= 0 && touchedY <= contentPaddingPx * 2 + thumbnailHeight);

            if (!isFingerInLineWithThumbnails) {
                return false;
            }

            final ThumbnailPosition lastThumbnail = staticThumbnailLayout.getCalculatedPagePositions().get(thumbnailCount - 1);
            int totalChildrenWidth = (int) (lastThumbnail.getThumbnailPositionX() + lastThumbnail.getThumbnailSize().width);
            int pageThumbnailsStartingX = (getWidth() - totalChildrenWidth) / 2;
            int pageCount = document.getPageCount();
            // This divides by the document page count, not the number of thumbnails shown, so the
            // slot width is an average over all pages even when the layout shows only some of
            // them.
            float singleChildWidth = ((float) totalChildrenWidth / pageCount);

            // Maps the touch to a page by treating the strip as equally wide slots per page,
            // clamped to [0, pageCount - 1]. Example: 500 px of thumbnails, 10 pages, touch 20 px
            // past the start plus 130 gives slot 2.
            int targetPage = (int) Math.min(Math.max(touchedX - pageThumbnailsStartingX, 0) / singleChildWidth, pageCount - 1);
            if (isRTL) {
                targetPage = document.getPageCount() - targetPage - 1;
            }
            // In double-page mode a touch on the second page of a spread is moved to the spread's
            // first page, which is what currentPageIndex holds; page 0 is never decremented.
            if (useDoublePageMode && (!LayoutManagerUtils.isPageFirstInDoublePageMode(targetPage, firstPageSingle)) && targetPage > 0) {
                --targetPage;
            }

            // Skips a re-dispatch while the finger stays on the same target, so each scroll event
            // over one page does not re-notify the listener. Example: scrolling across page 4
            // fires onPageChanged once, not once per move event.
            if (targetPage != currentPageIndex && gotoPageCalledQueriedTargetIndex != targetPage) {

                gotoPageCalledQueriedTargetIndex = targetPage;

                if (onPageChangedListener != null) {
                    // The flag is cleared before the local call so onPageChanged runs its full
                    // index update, then set so the echo from the listener's page change is
                    // swallowed until it reports the target page.
                    gotoPageCallQueried = false;
                    PdfStaticThumbnailBar.this.onPageChanged(document, targetPage);
                    gotoPageCallQueried = true;
                    onPageChangedListener.onPageChanged(PdfStaticThumbnailBar.this, targetPage);
                }
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, @NonNull MotionEvent motionEvent2, float distanceX, float distanceY) {
            return scrollToPage((int) motionEvent2.getX(), (int) motionEvent2.getY());
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return scrollToPage((int) e.getX(), (int) e.getY());
        }
    }
}
