/*
 * Hosts a document's pages as a scrolling, zooming group of PageLayout children.
 * configureWithFragment creates the collaborators, setDocument resets the pages and the
 * document-bound handlers, and the first layout at a non-zero size builds a LayoutManager from the
 * configuration and runs the ready callback. The layout manager holds the scroll and zoom
 * positions, and the gesture detectors pass touches to it. After each change, updatePageLayouts
 * binds layouts to the pages that meet the viewport and returns the others to a pool.
 * interactionMode records the active special mode, which pages bound later enter too.
 */
package com.pspdfkit.internal.views.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManagerProvider;
import com.pspdfkit.internal.annotations.clipboard.PdfFragmentCopyPasteManager;
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.AnnotationEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.FormEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.ConfigurationUtils;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.document.media.MediaPlayerManager;
import com.pspdfkit.internal.views.magnifier.MagnifierManager;
import com.pspdfkit.internal.views.page.OnPageUpdatedDispatcher;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.utils.LayoutManagerUtils;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The scrolling, zooming view of a document: it keeps one {@link PageLayout} per visible page,
 * placed by the layout manager that fits the configuration, and runs the special modes.
 */
public class DocumentView extends ViewGroup implements PageView.PageViewListener, OnPageUpdatedDispatcher,
    CopyPasteManagerProvider, AnnotationManager.OnAnnotationSelectedListener, AnnotationManager.OnAnnotationDeselectedListener {

    private static final String LOG_TAG = "PSPDFKit.DocumentView";

    /** Told once, at the first touch of the user. */
    public interface OnDocumentInteractionListener {
        /**
         * dispatchTouchEvent calls this on every ACTION_DOWN.
         */
        void onDocumentInteraction();
    }

    /** Told when every visible page has been rendered. */
    public interface OnVisiblePagesRenderedListener {
        /**
         * onPageRendered fires this once each bound page has a low-resolution render.
         */
        void onVisiblePagesRendered();
    }

    /** Told when the document starts or stops scrolling. */
    public interface DocumentScrollListener {
        /**
         * setScrolling calls this only when the scrolling state actually changes.
         */
        void onDocumentScrollStateChanged(boolean isScrolling);
    }

    /** What a touch on the document does. */
    public enum InteractionMode {
        /**
         * Only NONE allows double-tap zoom, and only NONE or TEXT_SELECTION allow a long press to
         * select text.
         */
        NONE, ANNOTATION_CREATION, ANNOTATION_EDITING, FORM_EDITING, TEXT_SELECTION, CONTENT_EDITING
    }

    @Nullable private PdfFragment fragment;
    @Nullable private PdfConfiguration configuration;
    @Nullable private InternalPdfDocument document;
    @Nullable private LayoutManager layoutManager;
    /**
     * Holds the view state while there is no layout manager, that is before the first layout or
     * after a size change; getOrCreateLayoutManager applies it and then clears it.
     */
    @Nullable private LayoutManager.ViewState pendingViewState;
    @Nullable private OnEditRecordedListener onEditRecordedListener;
    @Nullable private ContentEditingSpecialModeHandler contentEditingHandler;
    @Nullable private FormEditingSpecialModeHandler formEditingHandler;
    @Nullable private TextSelectionSpecialModeHandler textSelectionHandler;
    @Nullable private AnnotationViewsFactory annotationViewsFactory;
    @Nullable private AnnotationEditorController annotationEditorController;
    @Nullable private AnnotationCreationSpecialModeHandler annotationCreationHandler;
    @Nullable private AnnotationEditingSpecialModeHandler annotationEditingHandler;
    @Nullable private PdfFragmentCopyPasteManager copyPasteManager;
    @Nullable private DocumentPopupToolbarCoordinator popupToolbarCoordinator;
    @Nullable private MediaPlayerManager mediaPlayerManager;
    @Nullable private MagnifierManager magnifierManager;
    @Nullable private SignatureFormSigningHandler signatureFormSigningHandler;
    /**
     * onLayout runs this after the first layout manager is created and then clears it, so it runs
     * at most once.
     */
    @Nullable private Runnable onReadyRunnable;

    @Nullable private DocumentListener documentListener;
    @Nullable private DocumentScrollListener documentScrollListener;
    @Nullable private OnDocumentInteractionListener onDocumentInteractionListener;
    /**
     * A list, not a set; addOnVisiblePagesRenderedListener skips duplicates itself.
     */
    @NonNull private final List<OnVisiblePagesRenderedListener> visiblePagesRenderedListeners = new ArrayList<>();

    @NonNull private final ContentEditorListenersCollection contentEditingListeners = new ContentEditorListenersCollection();
    /**
     * A pool of detached, recycled page layouts that bindPageLayout reuses before creating new
     * ones.
     */
    @NonNull private final List<PageLayout> recycledPageLayouts = new ArrayList<>();
    @NonNull private final GestureDetector gestureDetector;
    @NonNull private final ScaleGestureDetector scaleGestureDetector;
    /**
     * A scratch matrix that getVisiblePdfRect reuses on every call.
     */
    @NonNull private final Matrix tempMatrix = new Matrix();
    @NonNull private InteractionMode interactionMode = InteractionMode.NONE;
    @Nullable private AnnotationTool activeAnnotationTool;
    @Nullable private AnnotationToolVariant activeAnnotationToolVariant;
    @Nullable private FormElement selectedFormElement;
    /**
     * Created on the first showMeasurementPopupText and reused afterwards.
     */
    @Nullable private PopupWindow measurementPopup;

    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;
    /**
     * Set by onScroll and cleared in computeScroll once the layout manager is idle.
     */
    private boolean isScrolling;
    /**
     * Mirrors a child's request not to intercept touches. While true, the gesture detectors get no
     * events; it is reset on every ACTION_DOWN.
     */
    private boolean disallowIntercept;
    /**
     * The page last reported to the document listener. -1 means none, so the first real page is
     * always reported.
     */
    private int currentPage = -1;
    /**
     * Starts at -1 so that the first zoom seen by notifyIfZoomed differs from it and is reported.
     */
    private float lastReportedZoom = -1;

    public DocumentView(@NonNull Context context) {
        this(context, null);
    }

    public DocumentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The detectors call back into the inner listener classes, which read this view's layout
        // manager and flags.
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Clears ViewGroup's default of skipping its own draw pass.
        setWillNotDraw(false);
        setFocusable(true);
    }

    /**
     * Hands the view everything it works with. May run off the main thread: it touches no views.
     * The runnable runs once the first page layout of a document is done.
     */
    public void configureWithFragment(@NonNull PdfFragment fragment, @NonNull OnEditRecordedListener onEditRecordedListener,
                                      @NonNull SignatureFormSigningHandler signatureFormSigningHandler,
                                      @NonNull AnnotationViewsFactory annotationViewsFactory, @NonNull AudioModeManager audioModeManager,
                                      @NonNull AnnotationPreferencesManagerImpl annotationPreferences, @NonNull Font defaultFont,
                                      @NonNull Runnable onReady) {
        // The configuration is read from the fragment once, here; getConfiguration throws until
        // this has run.
        this.fragment = fragment;
        this.configuration = fragment.getConfiguration();
        this.onEditRecordedListener = onEditRecordedListener;
        this.signatureFormSigningHandler = signatureFormSigningHandler;
        this.annotationViewsFactory = annotationViewsFactory;
        this.onReadyRunnable = onReady;
        // The editor controller and the magnifier are built before the handlers because the
        // handlers take them as arguments.
        this.annotationEditorController = new DocumentViewAnnotationEditorController(this, fragment, onEditRecordedListener);
        this.magnifierManager = new MagnifierManager(this);
        // The dispatcher comes from the fragment through requireFragment, so the fragment field
        // must already be set.
        AnnotationEventDispatcher dispatcher = getAnnotationEventDispatcher();
        this.annotationCreationHandler = new AnnotationCreationSpecialModeHandler(dispatcher, annotationEditorController, audioModeManager, fragment,
            annotationPreferences, PSPDFKitPreferences.get(getContext()), defaultFont, new Handler(Looper.getMainLooper()), onEditRecordedListener, magnifierManager);
        this.annotationEditingHandler = new AnnotationEditingSpecialModeHandler(dispatcher, annotationEditorController, audioModeManager, fragment, this, onEditRecordedListener);
        this.copyPasteManager = new PdfFragmentCopyPasteManager(getContext(), fragment, onEditRecordedListener);
        this.formEditingHandler = new FormEditingSpecialModeHandler(fragment, this, onEditRecordedListener);
        this.popupToolbarCoordinator = new DocumentPopupToolbarCoordinator(fragment, this);
        this.mediaPlayerManager = new MediaPlayerManager(getContext(), configuration);
        // Registering lets selection events switch the interaction mode through
        // onAnnotationSelectionFinished and onAnnotationDeselected; removeListeners undoes this.
        dispatcher.addOnAnnotationSelectedListener(this);
        dispatcher.addOnAnnotationDeselectedListener(this);
    }

    @UiThread
    public void setDocument(@NonNull InternalPdfDocument document, @NonNull PdfFragment fragment) {
        // Setting the same document again does nothing, so pages and position are kept.
        if (this.document == document) return;
        // The layouts are recycled while this.document still refers to the old document.
        removeAllPageLayouts();
        this.document = document;
        this.fragment = fragment;
        // Reset to -1 so the new document's first page is reported even if its index equals the
        // old current page.
        this.currentPage = -1;
        // Dropping the manager makes the next onLayout build one for the new document and report
        // its starting page.
        this.layoutManager = null;
        if (copyPasteManager != null) copyPasteManager.setDocument(document);
        // Both handlers are bound to one document, so each document gets new ones. They need the
        // edit listener from configureWithFragment and are not created without it.
        if (onEditRecordedListener != null) contentEditingHandler = new ContentEditingSpecialModeHandler(fragment, document, contentEditingListeners, onEditRecordedListener);
        if (onEditRecordedListener != null) textSelectionHandler = new TextSelectionSpecialModeHandler(fragment, document, new TextSelectionListenersCollection(), popupToolbarCoordinator, onEditRecordedListener);
        document.setCopyPasteManager(copyPasteManager);
        requestLayout();
    }

    @Nullable
    public InternalPdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        if (configuration == null) throw new IllegalStateException("The document view is not configured.");
        return configuration;
    }

    @Nullable
    public PdfFragment getFragment() {
        return fragment;
    }

    public int getPageCount() {
        // Returns 0 without a document, so page loops then do nothing.
        return document != null ? document.getPageCount() : 0;
    }

    // ------------------------------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The old manager was built for the old size, and in AUTO mode a new aspect ratio can
        // change whether pages are paired. Its state is saved so the next manager restores the
        // position.
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutManager != null) {
            pendingViewState = layoutManager.getViewState();
            layoutManager = null;
        }
    }

    @Nullable
    private LayoutManager getOrCreateLayoutManager() {
        // Returns the existing manager. Otherwise it returns null until a document, a
        // configuration and a non-zero size all exist, and onLayout stops on that null.
        if (layoutManager != null || document == null || configuration == null || getWidth() == 0 || getHeight() == 0) return layoutManager;
        PageLayoutMode layoutMode = configuration.getLayoutMode();
        // Pages are paired only when there is more than one page. In AUTO mode they are paired
        // only when the view is wider than tall: a 1200x800 view shows pairs, an 800x1200 view
        // single pages.
        boolean doublePage = document.getPageCount() > 1 &&
            (layoutMode == PageLayoutMode.DOUBLE || (layoutMode == PageLayoutMode.AUTO && getWidth() > getHeight()));
        // The converter gets the same doublePage flag as the layout manager, so both agree on how
        // pages are grouped.
        PageIndexConverter converter = PageIndexConverter.createPageIndexConverterForDocument(document, configuration, doublePage);
        // The minimum zoom is fixed at 1; the start and maximum zoom come from the configuration.
        layoutManager = LayoutManagerUtils.getLayoutManager(configuration.getScrollDirection(), configuration.getScrollMode(), configuration.getFitMode(),
            this, getWidth(), getHeight(), configuration.getStartZoomScale(), 1f, configuration.getMaxZoomScale(), configuration.getPagePadding(),
            doublePage, configuration.isFirstPageAlwaysSingle(), configuration.showGapBetweenPages(), converter);
        // The manager learns the current size before any saved state is applied, so restored
        // positions are placed against this size.
        layoutManager.onSizeChanged(getWidth(), getHeight());
        if (pendingViewState != null) {
            layoutManager.setViewState(pendingViewState);
            pendingViewState = null;
        }
        return layoutManager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full size the parent offers. Children are measured only once a layout
        // manager exists, since only it knows the page sizes.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (layoutManager != null) {
            for (int i = 0; i < getChildCount(); i++) {
                layoutManager.measureChild(getChildAt(i), MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recorded before the manager is created, so the first layout with a new manager can be
        // told apart from later ones.
        boolean wasReady = layoutManager != null;
        if (getOrCreateLayoutManager() == null) return;
        updatePageLayouts();
        if (!wasReady) {
            // Reports the starting page; notifyIfPageChanged ignores an index that was already
            // reported.
            notifyIfPageChanged(layoutManager.getCurrentPageIndex());
            if (onReadyRunnable != null) {
                // The field is cleared before the callback runs, so the callback runs only once
                // even if it causes another layout.
                Runnable onReady = onReadyRunnable;
                onReadyRunnable = null;
                onReady.run();
            }
        }
    }

    /** Binds a page layout to every page that can be seen and recycles the others. */
    private void updatePageLayouts() {
        // A local copy guards against the field being cleared during the loops.
        LayoutManager lm = layoutManager;
        if (lm == null || document == null) return;
        List<Integer> visible = computeVisiblePages(lm);
        // Walks backwards because recycling removes views and shifts the indices after them.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            PageLayout child = getChildAt(i);
            // Layouts without state, or showing a page that is no longer visible, go back to the
            // pool.
            if (!child.hasState() || !visible.contains(child.getState().getPageIndex())) recyclePageLayout(child);
        }
        for (int pageIndex : visible) {
            PageLayout child = getChildWithPageIndex(pageIndex);
            // A page without a layout gets one from the pool or a new one.
            if (child == null) child = bindPageLayout(pageIndex, lm);
            float zoom = lm.getZoomScale(pageIndex);
            // Only layouts whose zoom differs are updated, which saves an updateView on every
            // scroll step.
            if (child.getZoomScale() != zoom) setPageZoom(child, zoom);
            // Each visible child is measured and placed on every call, so scrolling moves the
            // layouts that are already bound.
            lm.measureChild(child, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            lm.layoutChild(child);
        }
    }

    @NonNull
    private List<Integer> computeVisiblePages(@NonNull LayoutManager lm) {
        List<Integer> visible = new ArrayList<>();
        // The viewport is in content coordinates, scroll offset plus size: a scroll y of 1500 on a
        // view 1000 high covers 1500 to 2500.
        RectF viewport = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // Every page is tested, so the cost grows with the page count.
        for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++) {
            int x = lm.getPageX(pageIndex);
            int y = lm.getPageY(pageIndex);
            // RectF.intersects needs overlap, not just touching: in the example above, a page
            // starting at y 2500 is not visible.
            if (RectF.intersects(viewport, new RectF(x, y, x + lm.getPageWidth(pageIndex), y + lm.getPageHeight(pageIndex)))) {
                visible.add(pageIndex);
            }
        }
        return visible;
    }

    @NonNull
    private PageLayout bindPageLayout(int pageIndex, @NonNull LayoutManager lm) {
        // Takes the first pooled layout if there is one; pooled layouts have already been recycled
        // and removed from the view.
        PageLayout pageLayout = recycledPageLayouts.isEmpty() ? new PageLayout(this, document) : recycledPageLayouts.remove(0);
        Size unscaledSize = lm.getUnscaledPageSize(pageIndex);
        addView(pageLayout);
        // The state carries the page's unscaled size and the manager's current zoom for it.
        pageLayout.bind(new PageLayout.State(document, pageIndex, unscaledSize, lm.getZoomScale(pageIndex),
            ConfigurationUtils.getPageRenderConfiguration(getConfiguration(), document), false));
        return pageLayout;
    }

    private void setPageZoom(@NonNull PageLayout child, float zoom) {
        // The zoom is written into the state first because updateView redraws from that state.
        child.getState().setZoom(zoom);
        child.updateView();
    }

    /** Called by a page layout once it shows its page; starts the active mode on it. */
    public void onPageLayoutBound(@NonNull PageLayout pageLayout) {
        // Brings a newly shown page into the active mode. Creation mode also needs a tool, and
        // content editing needs its handler. Other modes are not entered here.
        if (mediaPlayerManager != null) mediaPlayerManager.addMediaPlayer(pageLayout.getMediaPlayer());
        pageLayout.getPageView().setDrawableProviders(requireFragment().getDrawableProviders());
        if (interactionMode == InteractionMode.ANNOTATION_CREATION && activeAnnotationTool != null && annotationCreationHandler != null) {
            pageLayout.getSpecialModeView().enterAnnotationCreationMode(activeAnnotationTool, activeAnnotationToolVariant, annotationCreationHandler);
        }
        if (interactionMode == InteractionMode.CONTENT_EDITING && contentEditingHandler != null) pageLayout.getSpecialModeView().enterContentEditingMode(contentEditingHandler);
    }

    private void recyclePageLayout(@NonNull PageLayout pageLayout) {
        // The media player is detached before the layout is removed and recycled, and the layout
        // goes into the pool last.
        if (mediaPlayerManager != null) mediaPlayerManager.removeMediaPlayer(pageLayout.getMediaPlayer());
        removeView(pageLayout);
        pageLayout.recycle();
        recycledPageLayouts.add(pageLayout);
    }

    private void removeAllPageLayouts() {
        // Backwards for the same reason as in updatePageLayouts.
        for (int i = getChildCount() - 1; i >= 0; i--) recyclePageLayout(getChildAt(i));
    }

    @Override
    public PageLayout getChildAt(int index) {
        // The cast relies on this view adding children only through bindPageLayout.
        return (PageLayout) super.getChildAt(index);
    }

    @Nullable
    public PageLayout getChildWithPageIndex(int pageIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            PageLayout child = getChildAt(i);
            // Layouts without state are skipped, so a page index never matches a layout that is
            // not bound.
            if (child.hasState() && child.getState().getPageIndex() == pageIndex) return child;
        }
        return null;
    }

    @NonNull
    public List<Integer> getVisiblePages() {
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).hasState()) pages.add(getChildAt(i).getState().getPageIndex());
        }
        // Child order follows binding order, so the indices are sorted to return pages in order.
        Collections.sort(pages);
        return pages;
    }

    @Override
    public void computeScroll() {
        // While the manager is still moving the content, as after a fling, pages are rebound every
        // frame and another frame is requested.
        if (layoutManager != null && layoutManager.computeScroll()) {
            updatePageLayouts();
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Work queued for after the scroll (a view state being restored) runs once it is done.
            if (layoutManager != null) layoutManager.executeOnScrollRunnables();
            // Scrolling is reported as ended only when the manager is idle.
            if (isScrolling && isIdle()) setScrolling(false);
        }
    }

    private void setScrolling(boolean scrolling) {
        // Repeated calls with the same value do nothing, so listeners hear only real changes.
        if (isScrolling == scrolling) return;
        isScrolling = scrolling;
        if (popupToolbarCoordinator != null) {
            // The popup toolbar coordinator is told both when scrolling starts and when it stops.
            if (scrolling) popupToolbarCoordinator.onDocumentViewScrolling();
            else popupToolbarCoordinator.onDocumentViewStoppedScrolling();
        }
        if (documentScrollListener != null) documentScrollListener.onDocumentScrollStateChanged(scrolling);
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    // ------------------------------------------------------------------------------------------
    // Coordinates, pages and zoom
    // ------------------------------------------------------------------------------------------

    /** Maps PDF points of a page to this view's coordinates. */
    @Nullable
    public Matrix getPdfToDocumentViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix reuse) {
        if (layoutManager == null) return null;
        // Starts from the page's PDF-to-page-layout matrix, then shifts by the page's content
        // position minus the scroll. A page at y 2000 with a scroll y of 1800 is shifted 200 down.
        Matrix matrix = layoutManager.getPdfToPageLayoutTransformation(pageIndex, reuse);
        matrix.postTranslate(layoutManager.getPageX(pageIndex) - getScrollX(), layoutManager.getPageY(pageIndex) - getScrollY());
        return matrix;
    }

    /** Writes the shown part of a page, in PDF coordinates, to the target; false if none is shown. */
    public boolean getVisiblePdfRect(@NonNull RectF targetRect, @IntRange(from = 0) int pageIndex) {
        // The shared tempMatrix is filled here, so the method is not reentrant.
        Matrix matrix = getPdfToDocumentViewTransformation(pageIndex, tempMatrix);
        if (matrix == null || layoutManager == null) return false;
        int x = layoutManager.getPageX(pageIndex) - getScrollX();
        int y = layoutManager.getPageY(pageIndex) - getScrollY();
        RectF pageRect = new RectF(x, y, x + layoutManager.getPageWidth(pageIndex), y + layoutManager.getPageHeight(pageIndex));
        // The page rectangle is clipped to the view; intersect returns false when no part of the
        // page is on screen.
        if (!pageRect.intersect(0, 0, getWidth(), getHeight())) return false;
        // Inverting the matrix maps the clipped view rectangle back into the page's PDF points.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(targetRect, pageRect);
        return true;
    }

    public int getPage() {
        // Without a manager the last reported page is returned, which is -1 before any report.
        return layoutManager != null ? layoutManager.getCurrentPageIndex() : currentPage;
    }

    public int getSiblingPageIndex(int pageIndex) {
        // Returns -1 when there is no manager.
        return layoutManager != null ? layoutManager.getSiblingPageIndex(pageIndex) : -1;
    }

    public void setPage(@IntRange(from = 0) int pageIndex, boolean animated) {
        if (layoutManager == null) return;
        layoutManager.setPage(pageIndex, animated);
        // Pages are rebound at once for the jump; an animated move continues through
        // computeScroll.
        updatePageLayouts();
    }

    public void gotoNextPage(boolean animated) {
        int page = getPage();
        // Does nothing on the last page or without a current page: with 10 pages, a request from
        // page 9 or from -1 is ignored.
        if (page >= 0 && page < getPageCount() - 1) setPage(page + 1, animated);
    }

    public void gotoPreviousPage(boolean animated) {
        int page = getPage();
        // Does nothing on page 0 or without a current page.
        if (page > 0) setPage(page - 1, animated);
    }

    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        // Returns 1 until a layout manager exists.
        return layoutManager != null ? layoutManager.getZoomScale(pageIndex) : 1f;
    }

    public void zoomTo(@NonNull RectF pdfRect, @IntRange(from = 0) int pageIndex, long durationMs) {
        if (layoutManager != null) layoutManager.zoomTo(pdfRect, pageIndex, durationMs);
    }

    public void zoomBy(int pivotX, int pivotY, @IntRange(from = 0) int pageIndex, float scale, long durationMs) {
        if (layoutManager != null) layoutManager.zoomBy(pivotX, pivotY, pageIndex, scale, durationMs);
    }

    /** Scrolls so the given PDF rectangle of a page is shown. */
    public void scrollTo(@NonNull RectF pdfRect, @IntRange(from = 0) int pageIndex, long durationMs, boolean isSharpZooming) {
        if (layoutManager != null) layoutManager.scrollTo(pdfRect, pageIndex, durationMs, isSharpZooming);
    }

    /** Called by the layout manager after each zoom step. */
    public void notifyIfZoomed() {
        // Only the current page's zoom is compared. A change updates every bound child to its own
        // page's zoom and tells the listener once.
        if (layoutManager == null || document == null) return;
        int page = getPage();
        if (page < 0) return;
        float zoom = layoutManager.getZoomScale(page);
        // Exact float equality, so any change at all is reported.
        if (zoom == lastReportedZoom) return;
        lastReportedZoom = zoom;
        for (int i = 0; i < getChildCount(); i++) {
            PageLayout child = getChildAt(i);
            if (child.hasState()) setPageZoom(child, layoutManager.getZoomScale(child.getState().getPageIndex()));
        }
        if (documentListener != null) documentListener.onDocumentZoomed(document, page, zoom);
    }

    /** Called by the layout manager when another page became the current one. */
    public void notifyIfPageChanged(int pageIndex) {
        // Ignores negative indices and repeats, and ignores everything while there is no document.
        if (pageIndex == currentPage || pageIndex < 0 || document == null) return;
        currentPage = pageIndex;
        if (documentListener != null) documentListener.onPageChanged(document, pageIndex);
    }

    /** Called by the layout manager when a saved view state was applied. */
    public void onViewStateRestored(@NonNull LayoutManager.ViewState viewState) {
        // Rebinds pages for the restored position before reporting its page.
        updatePageLayouts();
        notifyIfPageChanged(viewState.currentPageIndex);
    }

    @Nullable
    public LayoutManager.ViewState getViewState() {
        // Without a manager the pending state is returned, so a state set before layout survives
        // being saved again.
        return layoutManager != null ? layoutManager.getViewState() : pendingViewState;
    }

    public void setViewState(@NonNull LayoutManager.ViewState viewState) {
        // Without a manager the state waits in pendingViewState; a later call replaces an earlier
        // one.
        if (layoutManager != null) layoutManager.setViewState(viewState);
        else pendingViewState = viewState;
    }

    public boolean isIdle() {
        // Counts as idle when there is no manager.
        return layoutManager == null || layoutManager.isIdle();
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isZoomingEnabled() {
        return zoomingEnabled;
    }

    public void setZoomingEnabled(boolean zoomingEnabled) {
        this.zoomingEnabled = zoomingEnabled;
    }

    // ------------------------------------------------------------------------------------------
    // Touch
    // ------------------------------------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every gesture starts with interception allowed again.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowIntercept = false;
            if (onDocumentInteractionListener != null) onDocumentInteractionListener.onDocumentInteraction();
            // The manager is told about each new touch before any child sees it.
            if (layoutManager != null) layoutManager.onDown();
        }
        // Children get the event first and the detectors afterwards. So a child that calls
        // requestDisallowInterceptTouchEvent during this dispatch stops scrolling and zooming for
        // the rest of the gesture.
        boolean handled = super.dispatchTouchEvent(ev);
        if (!disallowIntercept && layoutManager != null) {
            // The scale detector is fed before the gesture detector, so onScroll can see a pinch
            // in progress and ignore it.
            if (zoomingEnabled) scaleGestureDetector.onTouchEvent(ev);
            handled |= gestureDetector.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // On up or cancel the manager is told and an animation frame is requested, so
        // computeScroll can run whatever movement follows.
        if (layoutManager != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            layoutManager.onUp(true);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Once a layout manager exists, every event is claimed, so this view keeps receiving the
        // rest of the gesture.
        return handled || layoutManager != null;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Kept in sync because dispatchTouchEvent decides from this copy whether the detectors get
        // events.
        this.disallowIntercept = disallowIntercept;
    }

    /** One finger draws while an annotation tool is active, so only more fingers move the document then. */
    private boolean isDrawing(@NonNull MotionEvent event) {
        // Two or more fingers still scroll and zoom while an annotation tool is active.
        return interactionMode == InteractionMode.ANNOTATION_CREATION && event.getPointerCount() == 1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // A pinch in progress, disabled scrolling or one-finger drawing leave the scroll to
            // others.
            if (!scrollingEnabled || layoutManager == null || scaleGestureDetector.isInProgress() || isDrawing(e2)) return false;
            setScrolling(true);
            // Distances are rounded to whole pixels, so 2.6 becomes 3.
            boolean handled = layoutManager.onScroll(Math.round(distanceX), Math.round(distanceY));
            updatePageLayouts();
            return handled;
        }

        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            if (!scrollingEnabled || layoutManager == null || isDrawing(e2)) return false;
            // Velocities are passed negated: a swipe with x velocity -800 reaches the manager as
            // 800.
            boolean handled = layoutManager.onFling(Math.round(-velocityX), Math.round(-velocityY));
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return handled;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            // Double tap zooms only outside every special mode.
            if (!zoomingEnabled || layoutManager == null || interactionMode != InteractionMode.NONE) return false;
            boolean handled = layoutManager.onDoubleTap(Math.round(e.getX()), Math.round(e.getY()));
            ViewCompat.postInvalidateOnAnimation(DocumentView.this);
            return handled;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            return layoutManager != null && layoutManager.onScaleBegin(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            if (layoutManager == null) return false;
            boolean handled = layoutManager.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // Each scale step rebinds pages and reports the zoom, so pages entering view during a
            // pinch appear at once.
            updatePageLayouts();
            notifyIfZoomed();
            return handled;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            if (layoutManager != null) layoutManager.onScaleEnd(detector.getScaleFactor());
            // Pages are rebound after the manager settles the final scale.
            updatePageLayouts();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Page views
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean onPageViewClicked(@NonNull PageView pageView, @Nullable MotionEvent e, @Nullable PointF pdfPoint, @Nullable Annotation clickedAnnotation) {
        // A page view whose layout has no state gets no handling.
        if (document == null || !pageView.getParentView().hasState()) return false;
        int pageIndex = pageView.getParentView().getState().getPageIndex();
        // The document listener sees the click first and can consume it.
        if (documentListener != null && documentListener.onPageClick(document, pageIndex, e, pdfPoint, clickedAnnotation)) return true;
        // A tap while text is selected only ends the selection.
        if (interactionMode == InteractionMode.TEXT_SELECTION) {
            exitCurrentlyActiveMode();
            return true;
        }
        // A tap on no annotation with nothing selected counts as a document click.
        if (clickedAnnotation == null && getSelectedAnnotations().isEmpty()) {
            return documentListener != null && documentListener.onDocumentClick();
        }
        // Otherwise the selection is cleared. A tap on an annotation while nothing is selected
        // therefore returns false.
        return clearSelectedAnnotations();
    }

    @Override
    public boolean onPageViewLongPress(@NonNull PageView pageView, @Nullable MotionEvent e, @Nullable PointF pdfPoint, @Nullable Annotation longPressedAnnotation) {
        // A long press selects text only on empty page space outside the other special modes, and
        // only when the configuration enables text selection.
        if (textSelectionHandler == null || pdfPoint == null || longPressedAnnotation != null
            || (interactionMode != InteractionMode.NONE && interactionMode != InteractionMode.TEXT_SELECTION)
            || !getConfiguration().isTextSelectionEnabled() || !pageView.getParentView().hasState()) return false;
        TextSelection selection = textSelectionHandler.selectWordAt(pageView.getParentView().getState().getPageIndex(), pdfPoint);
        // Where there is no word, the paste toolbar is offered instead.
        if (selection == null) return showPasteToolbar(pageView.getParentView().getState().getPageIndex(), pdfPoint);
        // A long press on another word while text is selected selects that word instead.
        if (interactionMode == InteractionMode.TEXT_SELECTION) exitCurrentlyActiveMode();
        // The mode is set before the page enters text selection.
        interactionMode = InteractionMode.TEXT_SELECTION;
        pageView.getParentView().getSpecialModeView().enterTextSelectionMode(selection, textSelectionHandler);
        return true;
    }

    @Override
    public void onPageRendered(@NonNull PageView pageView, @NonNull PageView.RenderType renderType) {
        // Returns as soon as any child lacks a low-resolution render. With no children at all, the
        // listeners fire at once, and they may fire again on later renders.
        for (int i = 0; i < getChildCount(); i++) {
            if (!getChildAt(i).getPageView().hasRenderedLowRes()) return;
        }
        // A copy is iterated so that listeners can unregister themselves during the callback.
        for (OnVisiblePagesRenderedListener listener : new ArrayList<>(visiblePagesRenderedListeners)) {
            listener.onVisiblePagesRendered();
        }
    }

    @Override
    public void notifyPageUpdated(int pageIndex) {
        if (document != null && documentListener != null) documentListener.onPageUpdated(document, pageIndex);
    }

    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        // Only a page that is currently bound is refreshed; annotations on other pages are
        // skipped.
        PageLayout pageLayout = getChildWithPageIndex(annotation.getPageIndex());
        if (pageLayout != null) {
            pageLayout.getAnnotationRenderingCoordinator().refreshRenderingForAnnotations(Collections.singletonList(annotation), false, null);
        }
    }

    public void notifyAnnotationsHaveChanged(@NonNull List<? extends Annotation> annotations) {
        for (Annotation annotation : annotations) notifyAnnotationHasChanged(annotation);
    }

    // ------------------------------------------------------------------------------------------
    // Special modes
    // ------------------------------------------------------------------------------------------

    @NonNull
    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public boolean isInSpecialMode() {
        return interactionMode != InteractionMode.NONE;
    }

    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool) {
        // Uses the tool's default variant.
        enterAnnotationCreationMode(annotationTool, AnnotationToolVariant.defaultVariant());
    }

    /** Enters the creation mode of a tool on every shown page, if the license and configuration allow it. */
    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool, @NonNull AnnotationToolVariant variant) {
        // The tool must be allowed by the licensed features and the configuration; otherwise a
        // warning is logged and the mode stays as it is.
        if (annotationCreationHandler == null || !Modules.getFeatures().canUseAnnotationTool(getConfiguration(), annotationTool)) {
            PdfLog.w(LOG_TAG, "Annotation tool %s can't be used.", annotationTool);
            return;
        }
        // Any selection is cleared before creation mode begins.
        clearSelectedAnnotations();
        interactionMode = InteractionMode.ANNOTATION_CREATION;
        activeAnnotationTool = annotationTool;
        activeAnnotationToolVariant = variant;
        // Enters every bound page now; pages bound later enter through onPageLayoutBound.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getSpecialModeView().enterAnnotationCreationMode(annotationTool, variant, annotationCreationHandler);
        }
    }

    /** Selects the annotations on their page, which starts the editing mode. */
    public void enterAnnotationEditingMode(@NonNull List<Annotation> annotations) {
        // An empty list does nothing. All annotations go to the page of the first one, and only if
        // that page is bound.
        if (annotations.isEmpty()) return;
        PageLayout pageLayout = getChildWithPageIndex(annotations.get(0).getPageIndex());
        if (pageLayout != null) pageLayout.getPageEditor().setSelectedAnnotations(annotations);
    }

    public void enterFormEditingMode(@NonNull FormElement formElement) {
        // The mode changes only if the handler accepts the element.
        if (formEditingHandler == null || !formEditingHandler.selectFormElement(formElement)) return;
        selectedFormElement = formElement;
        interactionMode = InteractionMode.FORM_EDITING;
    }

    /** Enters content editing on every shown page, if the license and configuration allow it. */
    public void enterContentEditingMode() {
        // The handler decides whether content editing may start; if it refuses, the mode is
        // unchanged.
        if (contentEditingHandler == null || !contentEditingHandler.enterContentEditingMode()) return;
        interactionMode = InteractionMode.CONTENT_EDITING;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).getSpecialModeView().enterContentEditingMode(contentEditingHandler);
    }

    /**
     * Closes form editing whatever the mode, and exits content editing only when in it. Then each
     * bound page leaves its special mode, the selection is cleared, and the mode state is reset to
     * NONE last.
     */
    public void exitCurrentlyActiveMode() {
        if (formEditingHandler != null) formEditingHandler.closeFormEditing();
        if (interactionMode == InteractionMode.CONTENT_EDITING && contentEditingHandler != null) contentEditingHandler.exitContentEditingMode();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).getSpecialModeView().exitSpecialMode();
        clearSelectedAnnotations();
        activeAnnotationTool = null;
        activeAnnotationToolVariant = null;
        selectedFormElement = null;
        interactionMode = InteractionMode.NONE;
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return activeAnnotationTool;
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return activeAnnotationToolVariant;
    }

    public boolean isAnnotationMultiSelectionActive() {
        // True only while the multi-selection tool is the active tool.
        return activeAnnotationTool == AnnotationTool.ANNOTATION_MULTI_SELECTION;
    }

    @NonNull
    public AnnotationEditingSpecialModeHandler getAnnotationEditingHandler() {
        if (annotationEditingHandler == null) throw new IllegalStateException("The document view is not configured.");
        return annotationEditingHandler;
    }

    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        // Returns an empty list until configureWithFragment has created the handler.
        return annotationEditingHandler != null ? annotationEditingHandler.getCurrentlySelectedAnnotations() : Collections.emptyList();
    }

    public boolean clearSelectedAnnotations() {
        boolean cleared = false;
        for (int i = 0; i < getChildCount(); i++) {
            // The |= always makes the call, so every page with a selection is cleared, not just
            // the first.
            if (getChildAt(i).getPageEditor().hasSelection()) cleared |= getChildAt(i).getPageEditor().clearSelection(true, false);
        }
        return cleared;
    }

    @Override
    public boolean onPrepareAnnotationSelection(@NonNull com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController controller, @NonNull Annotation annotation, boolean longPress) {
        // Every annotation may be selected.
        return true;
    }

    @Override
    public void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
    }

    @Override
    public void onAnnotationSelectionFinished(@NonNull List<Annotation> annotations, boolean annotationsCreated) {
        if (annotationEditingHandler == null) return;
        // ANNOTATION_EDITING is entered only from NONE, so a selection made during creation mode
        // keeps that mode.
        if (interactionMode == InteractionMode.NONE) interactionMode = InteractionMode.ANNOTATION_EDITING;
        annotationEditingHandler.selectAnnotationForEditing(annotations);
    }

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean fromUserInteraction) {
        if (annotationEditingHandler == null) return;
        // The remaining selection is built on a copy, which then replaces the handler's selection.
        List<Annotation> remaining = new ArrayList<>(annotationEditingHandler.getCurrentlySelectedAnnotations());
        remaining.remove(annotation);
        annotationEditingHandler.selectAnnotationForEditing(remaining);
        // Returns to NONE only when the last selected annotation is gone and the mode is
        // annotation editing.
        if (remaining.isEmpty() && interactionMode == InteractionMode.ANNOTATION_EDITING) interactionMode = InteractionMode.NONE;
    }

    @Nullable
    public FormElement getSelectedFormElement() {
        return selectedFormElement;
    }

    /** Text selection needs its special mode handler; without one there is no selection. */
    @Nullable
    public TextSelection getTextSelection() {
        return textSelectionHandler != null ? textSelectionHandler.getTextSelection() : null;
    }

    @Nullable
    public FormEditingController getFormEditingController() {
        return formEditingHandler;
    }

    @Nullable
    public ContentEditingSpecialModeHandler getContentEditingHandler() {
        return contentEditingHandler;
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        return null;
    }

    @NonNull
    public ContentEditingManager getContentEditingManager() {
        // The listener collection that the content editing handler is built with also serves as
        // the manager.
        return contentEditingListeners;
    }

    // ------------------------------------------------------------------------------------------
    // Collaborators
    // ------------------------------------------------------------------------------------------

    @NonNull
    private PdfFragment requireFragment() {
        // Throws until a fragment is set by configureWithFragment or setDocument.
        if (fragment == null) throw new IllegalStateException("The document view is not configured.");
        return fragment;
    }

    @NonNull
    public ActionResolver getActionResolver() {
        // The fragment itself resolves actions.
        return requireFragment();
    }

    @NonNull
    public AnnotationEventDispatcher getAnnotationEventDispatcher() {
        // Throws before configuration, as requireFragment does.
        return requireFragment().getInternal().getAnnotationListeners();
    }

    @NonNull
    public AnnotationViewsFactory getAnnotationViewsFactory() {
        if (annotationViewsFactory == null) throw new IllegalStateException("The document view is not configured.");
        return annotationViewsFactory;
    }

    @NonNull
    public AnnotationEditorController getAnnotationEditorController() {
        if (annotationEditorController == null) throw new IllegalStateException("The document view is not configured.");
        return annotationEditorController;
    }

    @NonNull
    public OnEditRecordedListener getOnEditRecordedListener() {
        if (onEditRecordedListener == null) throw new IllegalStateException("The document view is not configured.");
        return onEditRecordedListener;
    }

    @Nullable
    public SignatureFormSigningHandler getSignatureFormSigningHandler() {
        return signatureFormSigningHandler;
    }

    @Nullable
    @Override
    public PdfFragmentCopyPasteManager getCopyPasteManager() {
        return copyPasteManager;
    }

    @Nullable
    public MagnifierManager getMagnifierManager() {
        // Returns null when the configuration disables the magnifier, even if a magnifier was
        // created.
        return getConfiguration().isMagnifierEnabled() ? magnifierManager : null;
    }

    @NonNull
    public List<MediaContentState> getMediaContentStates() {
        // Returns a new empty list until configured.
        return mediaPlayerManager != null ? mediaPlayerManager.getState() : new ArrayList<>();
    }

    public void setMediaContentStates(@NonNull List<MediaContentState> mediaContentStates) {
        if (mediaPlayerManager != null) mediaPlayerManager.setState(mediaContentStates);
    }

    // ------------------------------------------------------------------------------------------
    // Popups
    // ------------------------------------------------------------------------------------------

    @NonNull
    public PopupToolbar createNewPopupToolbar() {
        if (popupToolbarCoordinator == null) throw new IllegalStateException("The document view is not configured.");
        return popupToolbarCoordinator.createNewToolbar();
    }

    public void showPopupToolbar(@NonNull PopupToolbar toolbar, @IntRange(from = 0) int pageIndex, float x, float y) {
        if (popupToolbarCoordinator != null) popupToolbarCoordinator.showPopupToolbar(toolbar, pageIndex, x, y);
    }

    public void dismissActivePopupToolbar() {
        if (popupToolbarCoordinator != null) popupToolbarCoordinator.dismissActivePopupToolbar();
    }

    /** Offers to paste the clipboard's annotations at the PDF point of the page; false when there is nothing to paste. */
    private boolean showPasteToolbar(int pageIndex, @NonNull PointF pdfPoint) {
        // Returns false without a coordinator, without a copy-paste manager, or when the clipboard
        // holds no annotations.
        if (popupToolbarCoordinator == null || copyPasteManager == null || !copyPasteManager.canPasteAnnotations()) return false;
        popupToolbarCoordinator.showPasteToolbar(pageIndex, pdfPoint.x, pdfPoint.y);
        return true;
    }

    public void dismissAllPopupToolbars() {
        dismissActivePopupToolbar();
        hideMeasurementTextPopup();
    }

    /** Shows a measured value over the document while a measurement is changed. */
    public void showMeasurementPopupText(@NonNull String text) {
        if (measurementPopup == null) {
            TextView textView = new TextView(getContext());
            // Padding is 8 dp horizontally and half that vertically: at density 2.0 that is 16 px
            // and 8 px.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            // A mostly opaque black background with white text.
            textView.setBackgroundColor(0xCC000000);
            textView.setTextColor(0xFFFFFFFF);
            measurementPopup = new PopupWindow(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        ((TextView) measurementPopup.getContentView()).setText(text);
        // Only the text changes while the popup is showing; a detached view does not show it.
        if (!measurementPopup.isShowing() && isAttachedToWindow()) {
            // Centred horizontally, a tenth of the view's height from the top: 100 px in a view
            // 1000 high.
            measurementPopup.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getHeight() / 10);
        }
    }

    public void hideMeasurementTextPopup() {
        // Dismissing keeps the popup, so the next show reuses it.
        if (measurementPopup != null) measurementPopup.dismiss();
    }

    // ------------------------------------------------------------------------------------------
    // Listeners and release
    // ------------------------------------------------------------------------------------------

    public void setDocumentListener(@Nullable DocumentListener documentListener) {
        this.documentListener = documentListener;
    }

    public void setDocumentScrollListener(@Nullable DocumentScrollListener documentScrollListener) {
        this.documentScrollListener = documentScrollListener;
    }

    public void setOnDocumentInteractionListener(@Nullable OnDocumentInteractionListener listener) {
        this.onDocumentInteractionListener = listener;
    }

    public void addOnVisiblePagesRenderedListener(@NonNull OnVisiblePagesRenderedListener listener) {
        // A listener that is already registered is not added twice.
        if (!visiblePagesRenderedListeners.contains(listener)) visiblePagesRenderedListeners.add(listener);
    }

    public void removeOnVisiblePagesRenderedListener(@NonNull OnVisiblePagesRenderedListener listener) {
        visiblePagesRenderedListeners.remove(listener);
    }

    /**
     * Unregisters from the fragment's annotation events that configureWithFragment registered.
     */
    public void removeListeners() {
        documentListener = null;
        documentScrollListener = null;
        onDocumentInteractionListener = null;
        visiblePagesRenderedListeners.clear();
        if (fragment != null) {
            fragment.getInternal().getAnnotationListeners().removeOnAnnotationSelectedListener(this);
            fragment.getInternal().getAnnotationListeners().removeOnAnnotationDeselectedListener(this);
        }
    }

    /** Recycles every page layout; the view can't be used afterwards. */
    public void recycle() {
        // The layouts are first recycled into the pool, and the pool is then emptied so that they
        // are released.
        removeAllPageLayouts();
        recycledPageLayouts.clear();
        if (magnifierManager != null) magnifierManager.dismiss();
        // Without a manager or document, layout, scrolling and page lookups do nothing from here
        // on.
        layoutManager = null;
        document = null;
    }
}
