/*
 * Loads a document from its sources with RxJava, or takes an already open one, and hands it to a
 * PdfFragmentViewCoordinator that owns the document view. Most page, zoom, mode and selection
 * calls are queued on the coordinator until that view is ready. onCreate reads the configuration,
 * sources and saved state; onViewCreated shows or loads the document; onStop autosaves;
 * onDestroyView cancels loading and unhooks the JavaScript delegate. The fragment is the
 * DocumentListener that fans events out to registered listeners, and the ActionResolver that lets
 * action listeners claim an action before its built-in executor runs.
 */
package com.pspdfkit.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration;
import com.pspdfkit.annotations.measurements.MeasurementValueConfigurationEditor;
import com.pspdfkit.internal.undo.measurementvalueconfiguration.MeasurementValueConfigurationEdit;
import com.pspdfkit.internal.annotations.configuration.AnnotationConfigurationRegistryImpl;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.HideAction;
import com.pspdfkit.annotations.actions.JavaScriptAction;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSelectionRectangles;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.annotations.actions.executors.GoToActionExecutor;
import com.pspdfkit.internal.annotations.actions.executors.GoToEmbeddedActionExecutor;
import com.pspdfkit.internal.annotations.actions.executors.HideActionExecutor;
import com.pspdfkit.internal.annotations.actions.executors.JavaScriptActionExecutor;
import com.pspdfkit.internal.audio.manager.AudioModeManagerImpl;
import com.pspdfkit.internal.document.javascript.InternalJavaScriptProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.page.MediaPlayer;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.ui.javascript.PdfFragmentJsPlatformDelegate;
import com.pspdfkit.internal.undo.UndoManagerImpl;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.views.PdfFragmentViewCoordinator;
import com.pspdfkit.internal.views.document.AnnotationListenersCollection;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.SpecialModeManager;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.SdkInitializer;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.navigation.PageNavigator;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.undo.UndoManager;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows a PDF document: loads it from its sources and hosts the document view with its pages,
 * zoom, special modes and listeners.
 */
public class PdfFragment extends Fragment implements DocumentListener, DocumentView.DocumentScrollListener, SpecialModeManager,
    ActionResolver, PageNavigator, AnnotationManager {

    /**
     * Keys of the arguments bundle and the saved instance state; renaming them makes state saved
     * under the old keys unreadable.
     */
    private static final String LOG_TAG = "PSPDFKit.PdfFragment";
    private static final String ARG_SOURCES = "PSPDFKit.Sources";
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    private static final String STATE_VIEW_STATE = "PSPDFKit.ViewState";
    private static final String STATE_PAGE_INDEX = "PSPDFKit.PageIndex";

    /** Reaches the fragment's internal parts. */
    public final class Internal {
        @NonNull
        public PdfFragmentViewCoordinator getViewCoordinator() {
            return viewCoordinator;
        }

        @NonNull
        public AnnotationListenersCollection getAnnotationListeners() {
            return annotationListeners;
        }
    }

    @NonNull private final Internal internal = new Internal();
    /**
     * Holds every annotation selection, update and mode listener; the add and remove methods at
     * the end of the class only forward to it.
     */
    @NonNull private final AnnotationListenersCollection annotationListeners = new AnnotationListenersCollection(Modules.getThreading());
    /**
     * Copy-on-write, so each dispatch loop walks a snapshot and a listener may remove itself while
     * it is being called.
     */
    @NonNull private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<DocumentActionListener> documentActionListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    /**
     * Shared with the view coordinator and bound to each document in showDocument; the measurement
     * editor records its edits here too.
     */
    @NonNull private final UndoManagerImpl undoManager = new UndoManagerImpl();
    @NonNull private final PdfFragmentViewCoordinator viewCoordinator;
    @NonNull private final AudioModeManager audioModeManager;

    @Nullable private PdfConfiguration configuration;
    @Nullable private List<DocumentSource> documentSources;
    /**
     * Set by withDocument before the fragment is attached, or by showDocument once a load
     * finishes; cleared by setCustomPdfSources.
     */
    @Nullable private InternalPdfDocument document;
    /**
     * Set while a load may be in flight; loadDocument returns early while it is non-null, so no
     * second load starts beside it.
     */
    @Nullable private Disposable loadingDisposable;
    @Nullable private PdfFragmentJsPlatformDelegate jsPlatformDelegate;
    /**
     * Restored from saved state, applied once when the document view is next ready and then
     * dropped; it takes precedence over pageIndex.
     */
    @Nullable private LayoutManager.ViewState pendingViewState;
    @Nullable private AnnotationConfigurationRegistry annotationConfiguration;
    @NonNull private final MeasurementValueConfigurations measurementValueConfigurations = new MeasurementValueConfigurations();
    /**
     * The page to show while the view can't report one; kept current by onPageChanged and
     * setPageIndex, and clamped to the document in showDocument.
     */
    private int pageIndex = 0;

    public PdfFragment() {
        // The audio manager is built first because the coordinator takes it, together with the
        // undo manager and a signing handler bound to this fragment.
        audioModeManager = new AudioModeManagerImpl(this);
        viewCoordinator = new PdfFragmentViewCoordinator(this, undoManager, new SignatureFormSigningHandler(this), audioModeManager);
    }

    /** A fragment that shows the document of the given sources with the given configuration. */
    @NonNull
    public static PdfFragment newInstance(@NonNull List<DocumentSource> sources, @NonNull PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        // Only parcelable arguments are stored, so the framework can recreate the fragment with
        // the same sources and configuration.
        fragment.setArguments(arguments(sources, configuration));
        return fragment;
    }

    @NonNull
    private static Bundle arguments(@NonNull List<DocumentSource> sources, @NonNull PdfConfiguration configuration) {
        Bundle args = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList requires that type.
        args.putParcelableArrayList(ARG_SOURCES, new ArrayList<>(sources));
        args.putParcelable(ARG_CONFIGURATION, configuration);
        return args;
    }

    @NonNull
    public static PdfFragment newInstance(@NonNull Uri documentUri, @NonNull PdfConfiguration configuration) {
        return newInstance(Collections.singletonList(new DocumentSource(documentUri)), configuration);
    }

    /** A fragment showing an open document; it is not reloaded after the fragment is recreated. */
    @NonNull
    public static PdfFragment newInstance(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        return withDocument(new PdfFragment(), document, configuration);
    }

    /** Sets up {@code fragment}, a new fragment of this class or a subclass, to show an open document. */
    @NonNull
    protected static <T extends PdfFragment> T withDocument(@NonNull T fragment, @NonNull PdfDocument document,
                                                            @NonNull PdfConfiguration configuration) {
        // The document field is not part of the arguments, so after recreation the fragment has
        // only these sources and loads a new document from them in onViewCreated.
        fragment.setArguments(arguments(document.getDocumentSources(), configuration));
        ((PdfFragment) fragment).document = (InternalPdfDocument) document;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ensures the SDK is initialized even when the fragment is hosted by an activity other
        // than the viewer activity.
        SdkInitializer.ensureInitialized(requireContext());
        Bundle args = requireArguments();
        configuration = args.getParcelable(ARG_CONFIGURATION);
        // Sources given through setCustomPdfSources before onCreate take precedence over the
        // arguments.
        if (documentSources == null) documentSources = args.getParcelableArrayList(ARG_SOURCES);
        if (savedInstanceState != null) {
            // The saved view state is applied when the document view is ready; when no page index
            // was saved, the current value is kept.
            pendingViewState = savedInstanceState.getParcelable(STATE_VIEW_STATE);
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, pageIndex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The coordinator builds the whole view hierarchy; the fragment holds no view references
        // of its own.
        return viewCoordinator.onCreateView(inflater);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCoordinator.onViewCreated();
        viewCoordinator.setBackgroundColor(getConfiguration().getBackgroundColor());
        // An open document, from withDocument or kept from before the view was destroyed, is shown
        // directly; otherwise the sources are loaded.
        if (document != null) showDocument(document);
        else loadDocument();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null while no document view exists; then only the page index is saved and later
        // restored.
        LayoutManager.ViewState viewState = viewCoordinator.getViewState();
        if (viewState != null) outState.putParcelable(STATE_VIEW_STATE, viewState);
        // getPageIndex prefers the page the view reports over the stored field, so the saved page
        // is the visible one.
        outState.putInt(STATE_PAGE_INDEX, getPageIndex());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Autosave runs on every stop while a document is open, for example when the app goes to
        // the background.
        if (document != null && getConfiguration().isAutosaveEnabled()) save(document);
    }

    /** Saves the document's changes to its sources in the background, unless a document listener stops it. */
    private void save(@NonNull InternalPdfDocument document) {
        final DocumentSaveOptions options = document.getDefaultDocumentSaveOptions();
        for (DocumentListener listener : documentListeners) {
            // A listener returning false vetoes the save: every listener, including the vetoing
            // one, is told it was cancelled, and nothing is written. Example: with listeners A and
            // B, if B returns false, A has already approved, but both get onDocumentSaveCancelled.
            if (listener.onDocumentSave(document, options)) continue;
            for (DocumentListener cancelled : documentListeners) cancelled.onDocumentSaveCancelled(document);
            return;
        }
        // saveIfModified runs on the document's metadata scheduler and its result is observed on
        // the main thread; listeners hear onDocumentSaved only when it returned true.
        Single.fromCallable(() -> document.saveIfModified(options))
            .subscribeOn(document.getMetadataScheduler(5))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(saved -> {
                if (saved) for (DocumentListener listener : documentListeners) listener.onDocumentSaved(document);
            }, throwable -> {
                // Failures are logged and reported to every listener. The subscription is not
                // kept, so a save runs to its end even after the view is gone.
                PdfLog.e(LOG_TAG, throwable, "Failed to save the document.");
                for (DocumentListener listener : documentListeners) listener.onDocumentSaveFailed(document, throwable);
            });
    }

    @Override
    public void onDestroyView() {
        // Cancelling the load keeps its callbacks from reaching views that are about to be
        // destroyed; the result goes back into the field that loadDocument checks before starting.
        loadingDisposable = RxJavaUtils.safelyDispose(loadingDisposable);
        // Unhooked before the views go, while the document still holds the delegate.
        unregisterJsPlatformDelegate();
        viewCoordinator.destroyViews();
        super.onDestroyView();
    }

    // ------------------------------------------------------------------------------------------
    // Document
    // ------------------------------------------------------------------------------------------

    private void loadDocument() {
        // With no sources, or with a load already running, there is nothing to start.
        if (documentSources == null || documentSources.isEmpty() || loadingDisposable != null) return;
        viewCoordinator.setLoadingViewVisible(true);
        // All sources are opened together into one document, and the callbacks are delivered on
        // the main thread so they can update views.
        loadingDisposable = PdfDocumentLoader.openDocumentsAsync(requireContext(), documentSources)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loaded -> {
                // Cleared first, so the load counts as finished before the document is shown.
                loadingDisposable = null;
                showDocument((InternalPdfDocument) loaded);
            }, throwable -> {
                loadingDisposable = null;
                PdfLog.e(LOG_TAG, throwable, "Failed to load document.");
                viewCoordinator.setLoadingViewVisible(false);
                // On failure the loading view is replaced by the error view, and listeners get
                // onDocumentLoadFailed.
                viewCoordinator.setErrorViewVisible(true);
                onDocumentLoadFailed(throwable);
            });
    }

    @UiThread
    private void showDocument(@NonNull InternalPdfDocument document) {
        this.document = document;
        // Clamps the remembered page to the document. Example: pageIndex 7 on a 5-page document
        // becomes 4; with 0 pages, min gives -1 and max raises it to 0.
        pageIndex = Math.max(0, Math.min(pageIndex, document.getPageCount() - 1));
        // The undo history is tied to this document before the view starts showing it.
        undoManager.bindToDocument(document, this);
        viewCoordinator.setDocument(document);
        // Captured now because pageIndex may change before the view is ready, and the queued task
        // must show the page chosen here.
        final int shownPageIndex = pageIndex;
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> {
            // A restored view state takes precedence over the page index and is applied only once.
            if (pendingViewState != null) {
                documentView.setViewState(pendingViewState);
                pendingViewState = null;
            } else {
                documentView.setPage(shownPageIndex, false);
            }
        });
        // The configuration's JavaScript setting is applied before the delegate is registered and
        // before listeners hear of the load.
        document.getJavaScriptProvider().setJavaScriptEnabled(getConfiguration().isJavaScriptEnabled());
        registerJsPlatformDelegate(document);
        // Listeners learn of the document before its document-level scripts run.
        onDocumentLoaded(document);
        // Run only while the provider's scripts are enabled, as the configuration set them above.
        if (document.getJavaScriptProvider() instanceof InternalJavaScriptProvider) {
            ((InternalJavaScriptProvider) document.getJavaScriptProvider()).executeDocumentLevelScripts();
        }
    }

    private void registerJsPlatformDelegate(@NonNull InternalPdfDocument document) {
        // Only the SDK's own provider accepts platform delegates; other providers get none, and
        // unregisterJsPlatformDelegate skips them as well.
        if (!(document.getJavaScriptProvider() instanceof InternalJavaScriptProvider)) return;
        jsPlatformDelegate = new PdfFragmentJsPlatformDelegate(this);
        ((InternalJavaScriptProvider) document.getJavaScriptProvider()).addJsPlatformDelegate(jsPlatformDelegate);
    }

    private void unregisterJsPlatformDelegate() {
        // The delegate is removed from the current document only; the field is cleared in every
        // case.
        if (document != null && jsPlatformDelegate != null && document.getJavaScriptProvider() instanceof InternalJavaScriptProvider) {
            ((InternalJavaScriptProvider) document.getJavaScriptProvider()).removeJsPlatformDelegate(jsPlatformDelegate);
        }
        jsPlatformDelegate = null;
    }

    /** Shows the document of another source; the current one is dropped. */
    public void setCustomPdfSource(@NonNull DocumentSource source) {
        setCustomPdfSources(Collections.singletonList(source));
    }

    public void setCustomPdfSources(@NonNull List<DocumentSource> sources) {
        // Copied, so later changes to the caller's list don't alter the sources.
        documentSources = new ArrayList<>(sources);
        // The delegate is unhooked while the old document is still referenced; the old document is
        // not saved here.
        unregisterJsPlatformDelegate();
        document = null;
        pageIndex = 0;
        // Cancels any running load of the old sources, because loadDocument returns early while
        // the field is set.
        loadingDisposable = RxJavaUtils.safelyDispose(loadingDisposable);
        // Without a view, loading waits for onViewCreated.
        if (getView() != null) loadDocument();
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        // Read from the arguments when called before onCreate has set it; throws when the
        // arguments hold none.
        if (configuration == null) configuration = requireArguments().getParcelable(ARG_CONFIGURATION);
        if (configuration == null) throw new IllegalStateException("The fragment has no configuration.");
        return configuration;
    }

    @NonNull
    public Internal getInternal() {
        return internal;
    }

    @NonNull
    public UndoManager getUndoManager() {
        return undoManager;
    }

    @NonNull
    public AudioModeManager getAudioModeManager() {
        return audioModeManager;
    }

    @NonNull
    public AnnotationPreferencesManager getAnnotationPreferences() {
        return viewCoordinator.getAnnotationPreferences(requireContext());
    }

    // ------------------------------------------------------------------------------------------
    // Pages and zoom
    // ------------------------------------------------------------------------------------------

    @Override
    public int getPageCount() {
        // Zero while no document is shown.
        return document != null ? document.getPageCount() : 0;
    }

    @Override
    @IntRange(from = 0)
    public int getPageIndex() {
        // A negative page from the coordinator means it has no page yet, so the stored index is
        // used.
        int page = viewCoordinator.getPage();
        return page >= 0 ? page : pageIndex;
    }

    @Override
    public void setPageIndex(@IntRange(from = 0) int pageIndex) {
        setPageIndex(pageIndex, false);
    }

    public void setPageIndex(@IntRange(from = 0) int pageIndex, boolean animated) {
        // Checked only while a document is open; before that any index is accepted and later
        // clamped by showDocument.
        if (document != null && (pageIndex < 0 || pageIndex >= document.getPageCount())) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex + ": the document has " + document.getPageCount() + " pages.");
        }
        this.pageIndex = pageIndex;
        // Stored now so it holds until the view is ready; the move itself runs once the document
        // view exists.
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.setPage(pageIndex, animated));
    }

    /** The fragment keeps no navigation history, so a navigation is a plain page change. */
    @Override
    public void beginNavigation() {
    }

    @Override
    public void endNavigation() {
    }

    public int getSiblingPageIndex(@IntRange(from = 0) int pageIndex) {
        return viewCoordinator.getSiblingPageIndex(pageIndex);
    }

    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        return viewCoordinator.getDocumentViewZoomScale(pageIndex);
    }

    public void zoomTo(@NonNull RectF pdfRect, @IntRange(from = 0) int pageIndex, long durationMs) {
        // Zoom requests made before the view exists are queued and run once it is ready.
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.zoomTo(pdfRect, pageIndex, durationMs));
    }

    public void zoomBy(int focusX, int focusY, @IntRange(from = 0) int pageIndex, float zoomScale, long durationMs) {
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.zoomBy(focusX, focusY, pageIndex, zoomScale, durationMs));
    }

    @NonNull
    public List<Integer> getVisiblePages() {
        return viewCoordinator.getVisiblePages();
    }

    public boolean getVisiblePdfRect(@NonNull RectF targetRect, @IntRange(from = 0) int pageIndex) {
        return viewCoordinator.getVisiblePdfRect(targetRect, pageIndex);
    }

    public boolean isScrollingEnabled() {
        return viewCoordinator.isScrollingEnabled();
    }

    public void setScrollingEnabled(boolean enabled) {
        viewCoordinator.setScrollingEnabled(enabled);
    }

    public boolean isZoomingEnabled() {
        return viewCoordinator.isZoomingEnabled();
    }

    public void setZoomingEnabled(boolean enabled) {
        viewCoordinator.setZoomingEnabled(enabled);
    }

    @Nullable
    public LayoutManager.ViewState getViewState() {
        return viewCoordinator.getViewState();
    }

    // ------------------------------------------------------------------------------------------
    // Drawables
    // ------------------------------------------------------------------------------------------

    public void addDrawableProvider(@NonNull PdfDrawableProvider provider) {
        // A provider that is already registered is ignored, so it is never added twice.
        if (!drawableProviders.contains(provider)) drawableProviders.add(provider);
    }

    public void removeDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
    }

    @NonNull
    public List<PdfDrawableProvider> getDrawableProviders() {
        // A copy, so callers can't change the fragment's list.
        return new ArrayList<>(drawableProviders);
    }

    // ------------------------------------------------------------------------------------------
    // Document listeners
    // ------------------------------------------------------------------------------------------

    public void addDocumentListener(@NonNull DocumentListener listener) {
        // Duplicates are ignored, so each listener hears each event once.
        if (!documentListeners.contains(listener)) documentListeners.add(listener);
    }

    public void removeDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    public void addDocumentActionListener(@NonNull DocumentActionListener listener) {
        if (!documentActionListeners.contains(listener)) documentActionListeners.add(listener);
    }

    public void removeDocumentActionListener(@NonNull DocumentActionListener listener) {
        documentActionListeners.remove(listener);
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        // Forwarded to every registered listener in the order they were added.
        for (DocumentListener listener : documentListeners) listener.onDocumentLoaded(document);
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
        // Load failures go to all listeners; the fragment itself only shows the error view.
        for (DocumentListener listener : documentListeners) listener.onDocumentLoadFailed(exception);
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable android.view.MotionEvent event,
                               @Nullable android.graphics.PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        for (DocumentListener listener : documentListeners) {
            // The first listener returning true consumes the click, and later listeners aren't
            // called; false means nobody handled it.
            if (listener.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)) return true;
        }
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        for (DocumentListener listener : documentListeners) {
            // Same rule as page clicks: the first listener returning true ends the dispatch.
            if (listener.onDocumentClick()) return true;
        }
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
        // The stored index follows the view, so it is current when state is saved or the view is
        // recreated.
        this.pageIndex = pageIndex;
        for (DocumentListener listener : documentListeners) listener.onPageChanged(document, pageIndex);
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scaleFactor) {
        for (DocumentListener listener : documentListeners) listener.onDocumentZoomed(document, pageIndex, scaleFactor);
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {
        for (DocumentListener listener : documentListeners) listener.onPageUpdated(document, pageIndex);
    }

    @Override
    public void onDocumentScrollStateChanged(boolean isScrolling) {
        // Scroll state changes are only logged; no listener hears of them.
        PdfLog.d(LOG_TAG, isScrolling ? "Document scrolling." : "Document stopped scrolling.");
    }

    // ------------------------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------------------------

    /** Action listeners come first; the fragment handles what none of them took. */
    @Override
    public void executeAction(@NonNull Action action, @Nullable ActionSender actionSender) {
        for (DocumentActionListener listener : documentActionListeners) {
            // A listener returning true claims the action, and the built-in handling below is
            // skipped.
            if (listener.onExecuteAction(action)) return;
        }
        switch (action.getType()) {
            case GOTO:
                // Each handled type gets a new executor, bound to this fragment, for this one
                // action.
                new GoToActionExecutor(this).executeAction((GoToAction) action, actionSender);
                break;
            case GOTO_EMBEDDED:
                new GoToEmbeddedActionExecutor(this).executeAction((GoToEmbeddedAction) action, actionSender);
                break;
            case HIDE:
                // Hide actions need the document view; without one, the action is dropped.
                DocumentView documentView = viewCoordinator.getDocumentView();
                if (documentView != null) new HideActionExecutor(documentView).executeAction((HideAction) action, actionSender);
                break;
            case URI:
                openUri(((UriAction) action).getUri());
                break;
            case JAVASCRIPT:
                new JavaScriptActionExecutor(this).executeAction((JavaScriptAction) action, actionSender);
                break;
            case RENDITION:
            case RICH_MEDIA_EXECUTE:
                // The media player of each shown page plays the action's media when it is on its page.
                DocumentView pagesView = viewCoordinator.getDocumentView();
                for (int i = 0; pagesView != null && i < pagesView.getChildCount(); i++) {
                    MediaPlayer mediaPlayer = pagesView.getChildAt(i).getMediaPlayer();
                    // Rendition and rich media actions share the loop; the action's class picks
                    // which player call is made.
                    if (action instanceof RenditionAction) mediaPlayer.executeRenditionAction((RenditionAction) action);
                    else mediaPlayer.executeRichMediaExecuteAction((RichMediaExecuteAction) action);
                }
                break;
            default:
                // Other action types are only logged.
                PdfLog.i(LOG_TAG, "No handler for action of type %s.", action.getType());
        }
    }

    private void openUri(@Nullable String uri) {
        // Null URIs and a detached fragment are ignored, as startActivity needs a host.
        if (uri == null || getContext() == null) return;
        try {
            // When no app can view the URI, ActivityNotFoundException is caught and logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            PdfLog.w(LOG_TAG, e, "No application can open %s.", uri);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Special modes
    // ------------------------------------------------------------------------------------------

    @Override
    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool) {
        // Uses the tool's default variant.
        enterAnnotationCreationMode(annotationTool, AnnotationToolVariant.defaultVariant());
    }

    @Override
    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool, @NonNull AnnotationToolVariant variant) {
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.enterAnnotationCreationMode(annotationTool, variant));
    }

    @Override
    public void enterTextSelectionMode(@IntRange(from = 0) int pageIndex, @NonNull Range range) {
        // Both text selection entries only log a warning and change nothing.
        PdfLog.w(LOG_TAG, "Text selection mode isn't available.");
    }

    @Override
    public void enterTextSelectionMode(@IntRange(from = 0) int pageIndex, @NonNull TextSelectionRectangles rectangles) {
        PdfLog.w(LOG_TAG, "Text selection mode isn't available.");
    }

    @Override
    public void enterAnnotationEditingMode(@NonNull List<Annotation> annotations) {
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.enterAnnotationEditingMode(annotations));
    }

    @Override
    public void enterFormEditingMode(@NonNull FormElement formElement) {
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.enterFormEditingMode(formElement));
    }

    @Override
    public void enterContentEditingMode() {
        // Mode changes are queued like page changes, so a call made right after creating the
        // fragment still takes effect once the view exists.
        viewCoordinator.enqueueOnDocumentViewReady(DocumentView::enterContentEditingMode);
    }

    @Override
    public void exitCurrentlyActiveMode() {
        viewCoordinator.enqueueOnDocumentViewReady(DocumentView::exitCurrentlyActiveMode);
    }

    public void setSelectedAnnotation(@NonNull Annotation annotation) {
        // Selecting means entering editing mode with this one annotation, queued until the view is
        // ready.
        enterAnnotationEditingMode(Collections.singletonList(annotation));
    }

    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        return viewCoordinator.getSelectedAnnotations();
    }

    public boolean clearSelectedAnnotations() {
        return viewCoordinator.clearSelectedAnnotations();
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return viewCoordinator.getActiveAnnotationTool();
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return viewCoordinator.getActiveAnnotationToolVariant();
    }

    /** Maps the PDF points of a page to the pixels of its page view. */
    public interface ViewProjection {
        @NonNull
        Matrix getPageToViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix reuse);
    }

    @NonNull
    public ViewProjection getViewProjection() {
        // Evaluated on each call, so the projection follows the current page layouts.
        return (pageIndex, reuse) -> {
            final DocumentView documentView = viewCoordinator.getDocumentView();
            final PageLayout pageLayout = documentView != null ? documentView.getChildWithPageIndex(pageIndex) : null;
            // Uses the page view's own PDF-to-view matrix while that page is laid out.
            if (pageLayout != null) return pageLayout.getPdfToViewTransformation(reuse);
            // With no view or no layout for the page, the identity matrix is returned, reusing the
            // caller's matrix when one is given.
            final Matrix matrix = reuse != null ? reuse : new Matrix();
            matrix.reset();
            return matrix;
        };
    }

    /** The measurement scales and precisions saved for this viewer; changes are recorded for undo. */
    @NonNull
    public MeasurementValueConfigurationEditor getMeasurementValueConfigurationEditor() {
        // The same editor serves the fragment for its whole life; its list starts empty.
        return measurementValueConfigurations;
    }

    private final class MeasurementValueConfigurations implements MeasurementValueConfigurationEditor {
        /**
         * Copy-on-write, so the read-only view from getConfigurations can be iterated while edits
         * happen.
         */
        private final List<MeasurementValueConfiguration> configurations = new CopyOnWriteArrayList<>();

        @NonNull
        @Override
        public List<MeasurementValueConfiguration> getConfigurations() {
            // A read-only view of the live list: callers see later edits but can't make them.
            return Collections.unmodifiableList(configurations);
        }

        @Override
        public boolean add(@NonNull MeasurementValueConfiguration configuration, boolean addToUndo) {
            // A duplicate returns false and records nothing.
            if (configurations.contains(configuration)) return false;
            configurations.add(configuration);
            // Recorded only after the list changed, so undo sees only edits that happened.
            if (addToUndo) undoManager.onEditRecorded(new MeasurementValueConfigurationEdit.Add(configuration));
            return true;
        }

        @Override
        public boolean remove(@NonNull MeasurementValueConfiguration configuration, boolean addToUndo, boolean notifyListeners) {
            // An unknown configuration returns false and records nothing.
            if (!configurations.remove(configuration)) return false;
            if (addToUndo) undoManager.onEditRecorded(new MeasurementValueConfigurationEdit.Delete(configuration));
            return true;
        }

        @Override
        public boolean modify(@NonNull MeasurementValueConfiguration from, @NonNull MeasurementValueConfiguration to, boolean addToUndo, boolean notifyListeners) {
            final int index = configurations.indexOf(from);
            // from must be in the list, and its slot takes to, keeping the order. Example: [a, b,
            // c] modified from b to d gives [a, d, c].
            if (index < 0) return false;
            configurations.set(index, to);
            if (addToUndo) undoManager.onEditRecorded(new MeasurementValueConfigurationEdit.Modify(from, to));
            return true;
        }
    }

    /** The text colours content editing offers: the annotation pickers' colours, black by default. */
    @NonNull
    public ContentEditingFillColorConfiguration getContentEditingConfiguration() {
        // A new object on each call: black is the default colour, the custom picker is on, and the
        // colours are the annotation picker defaults.
        return new ContentEditingFillColorConfiguration() {
            @Override
            public int getDefaultFillColor() {
                return Color.BLACK;
            }

            @Override
            public boolean customColorPickerEnabled() {
                return true;
            }

            @NonNull
            @Override
            public List<Integer> getAvailableFillColors() {
                return PresentationUtils.ANNOTATION_PICKER_DEFAULT_COLORS;
            }
        };
    }

    /** The annotation configuration per tool, built from the defaults on first use. */
    @NonNull
    public AnnotationConfigurationRegistry getAnnotationConfiguration() {
        // Built on first use and kept afterwards, so changes to the registry persist across calls.
        if (annotationConfiguration == null) annotationConfiguration = new AnnotationConfigurationRegistryImpl(requireContext());
        return annotationConfiguration;
    }

    /** Adds the annotation to its page of the document, optionally selecting it; then runs {@code onAdded}. */
    public void addAnnotationToPage(@NonNull Annotation annotation, boolean selectAnnotation) {
        addAnnotationToPage(annotation, selectAnnotation, null);
    }

    public void addAnnotationToPage(@NonNull Annotation annotation, boolean selectAnnotation, @Nullable Runnable onAdded) {
        // Without a document the call does nothing, and onAdded isn't run.
        if (document == null) return;
        document.getAnnotationProvider().addAnnotationToPageAsync(annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                // Runs on the main thread once the provider has added the annotation; on failure
                // the error is only logged, so neither selection nor onAdded happens.
                if (selectAnnotation) setSelectedAnnotation(annotation);
                if (onAdded != null) onAdded.run();
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Failed to add annotation."));
    }

    /** Draws the annotation anew on its page. */
    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        // Queued until the document view exists.
        viewCoordinator.enqueueOnDocumentViewReady(documentView -> documentView.notifyAnnotationHasChanged(annotation));
    }

    // ------------------------------------------------------------------------------------------
    // Listener managers
    // ------------------------------------------------------------------------------------------

    @Override
    public void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        // Each annotation listener method forwards to the shared collection.
        annotationListeners.addOnAnnotationSelectedListener(listener);
    }

    @Override
    public void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        annotationListeners.removeOnAnnotationSelectedListener(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationListeners.addOnAnnotationDeselectedListener(listener);
    }

    @Override
    public void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationListeners.removeOnAnnotationDeselectedListener(listener);
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationListeners.addOnAnnotationUpdatedListener(listener);
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationListeners.removeOnAnnotationUpdatedListener(listener);
    }

    @Override
    public void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener) {
        annotationListeners.addOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener) {
        annotationListeners.removeOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationListeners.addOnAnnotationCreationModeSettingsChangeListener(listener);
    }

    @Override
    public void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener) {
        annotationListeners.removeOnAnnotationCreationModeSettingsChangeListener(listener);
    }

    @Override
    public void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener) {
        annotationListeners.addOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener) {
        annotationListeners.removeOnAnnotationEditingModeChangeListener(listener);
    }
}
