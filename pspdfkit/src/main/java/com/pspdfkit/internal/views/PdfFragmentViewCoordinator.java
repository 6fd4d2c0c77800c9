/*
 * Builds and manages the view tree of a PDF fragment: a root FrameLayout that holds the document
 * view, a loading overlay, an optional page-loading image and, on demand, error and password
 * views. onCreateView builds the views, then onViewCreated configures the document view on a
 * background initialization scheduler and publishes the result on the main thread through two
 * LazyObjectHolders. lazyCoordinatedViews receives the views once configuration finishes, and
 * lazyReadyDocumentView receives the document view once its ready callback fires. Many setters
 * queue their work on these holders, so they can be called before the views exist. destroyViews
 * tears all of this down so the cycle can start again.
 */
package com.pspdfkit.internal.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.preferences.AnnotationPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingPreferencesManagerImpl;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.signatures.SignatureFormSigningHandler;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LazyObjectHolder;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactory;
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.FormEditor;
import com.pspdfkit.internal.views.page.LoadingView;
import com.pspdfkit.internal.views.page.PageEditor;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PdfFragmentViewCoordinator {
    /**
     * Sentinel for fragmentBackgroundColor; getBackgroundColor falls back to the light gray
     * resource while the field still holds -1.
     */
    private static final int COLOR_NOT_SET = -1;
    private static final long FRAGMENT_INITIALIZATION_SCHEDULER_SHUTDOWN_TIMEOUT_MS = 5000;
    @Nullable
    private AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy;
    @Nullable
    private AnnotationPreferencesManagerImpl annotationPreferences;
    @Nullable
    private AnnotationViewsFactory annotationViewsFactory;
    @NonNull
    private final AudioModeManager audioModeManager;
    @Nullable
    private ContentEditingPreferencesManagerImpl contentEditingPreferencesManager;
    /**
     * Package-visible; set by onCreateView and cleared by destroyViews, so every getter below
     * treats null as "no views yet" and returns a default.
     */
    @Nullable
    DocumentView documentView;
    private final PdfFragment fragment;
    @ColorInt
    private int fragmentBackgroundColor = -1;
    /**
     * Set when the document view first reports that its visible pages are rendered; destroyViews
     * resets it to false.
     */
    private boolean initialPageRendered;
    @NonNull
    LazyObjectHolder<CoordinatedViews> lazyCoordinatedViews = new LazyObjectHolder<>();
    @NonNull
    LazyObjectHolder<DocumentView> lazyReadyDocumentView = new LazyObjectHolder<>();
    @Nullable
    private LoadingView loadingView;
    @NonNull
    private final OnEditRecordedListener onEditRecordedListener;
    /**
     * Non-null only while a preparation run is in flight, which lets prepareFragmentContents skip
     * a second concurrent run.
     */
    @Nullable
    private Disposable prepareFragmentContentsDisposable;
    @Nullable
    private PriorityScheduler prepareFragmentContentsScheduler;
    /**
     * Kept across destroyViews, so a drawable set while no views exist is stored here and applied
     * by the next onCreateView.
     */
    @Nullable
    private Drawable pageLoadingDrawable;
    @Nullable
    private ImageView pageLoadingDrawableView;
    @Nullable
    private FrameLayout rootLayout;
    @NonNull
    private final SignatureFormSigningHandler signatureFormSigningHandler;

    /**
     * Holder for the root layout and document view. It also creates the error and password views
     * lazily; both start GONE and detached, and the coordinator's update methods attach them to
     * rootLayout.
     */
    public static class CoordinatedViews {
        @Nullable
        private View errorView;
        @Nullable
        private PdfPasswordView passwordView;
        @NonNull
        public final DocumentView documentView;
        @NonNull
        public final FrameLayout rootLayout;

        CoordinatedViews(@NonNull FrameLayout rootLayout, @NonNull DocumentView documentView) {
            this.rootLayout = rootLayout;
            this.documentView = documentView;
        }

        @NonNull
        View getErrorView() {
            // Inflated against rootLayout for its layout params but not attached (attachToRoot
            // false); updateErrorViewVisibility adds it when shown.
            if (this.errorView == null) {
                this.errorView = LayoutInflater.from(this.rootLayout.getContext()).inflate(R.layout.pspdf__pdf_fragment_error_view, this.rootLayout, false);
                this.errorView.setVisibility(View.GONE);
            }
            return this.errorView;
        }

        @NonNull
        PdfPasswordView getPasswordView() {
            if (this.passwordView == null) {
                this.passwordView = new PdfPasswordView(this.rootLayout.getContext());
                this.passwordView.setId(R.id.pspdf__fragment_password_view);
                // The password view sits centred over the document.
                this.passwordView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                this.passwordView.setVisibility(View.GONE);
            }
            return this.passwordView;
        }

        /**
         * A view that was never created counts as not visible.
         */
        boolean isPasswordViewVisible() {
            return this.passwordView != null && this.passwordView.getVisibility() == View.VISIBLE;
        }

        /**
         * Like isPasswordViewVisible, an error view that was never inflated reports false.
         */
        boolean isErrorViewVisible() {
            return this.errorView != null && this.errorView.getVisibility() == View.VISIBLE;
        }
    }

    public interface OnDocumentViewReadyRunnable {
        void run(@NonNull DocumentView documentView);
    }

    public interface OnViewsCreatedRunnable {
        void run(@NonNull CoordinatedViews coordinatedViews);
    }

    @NonNull
    private PriorityScheduler createInitializationScheduler() {
        // Each preparation run gets its own scheduler. onFragmentContentsPrepared shuts it down
        // after success, and destroyViews waits for it to shut down.
        return Modules.getThreading().getNewPriorityScheduler("pspdfkit-fragment-initialization", 1);
    }

    public PdfFragmentViewCoordinator(@NonNull PdfFragment fragment, @NonNull OnEditRecordedListener onEditRecordedListener, @NonNull SignatureFormSigningHandler signatureFormSigningHandler, @NonNull AudioModeManager audioModeManager) {
        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;
        this.signatureFormSigningHandler = signatureFormSigningHandler;
        this.audioModeManager = audioModeManager;
    }

    @UiThread
    public FrameLayout onCreateView(@NonNull LayoutInflater inflater) {
        FrameLayout rootLayout = new FrameLayout(inflater.getContext());
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootLayout = rootLayout;
        View root = inflater.inflate(R.layout.pspdf__document_view, rootLayout, false);
        rootLayout.addView(root, 0);
        this.documentView = (DocumentView) root;
        configureLoadingView(rootLayout, inflater);
        // Re-applies a drawable stored while no views existed; setPageLoadingDrawable then creates
        // the ImageView on top of the loading view.
        if (this.pageLoadingDrawable != null) {
            setPageLoadingDrawable(this.pageLoadingDrawable);
        }
        return rootLayout;
    }

    @UiThread
    public void onViewCreated() {
        prepareFragmentContents();
    }

    /**
     * The loading view fills the root layout (the -1 sizes equal MATCH_PARENT) and starts hidden
     * when the configuration gives no progress drawable. Its background is then replaced with the
     * themed loading-view colour, so the default colour passed to the constructor only matters
     * until that call.
     */
    private void configureLoadingView(@NonNull FrameLayout rootLayout, @NonNull LayoutInflater inflater) {
        PdfConfiguration configuration = this.fragment.getConfiguration();
        Integer loadingProgressDrawable = configuration.getLoadingProgressDrawable();
        this.loadingView = new LoadingView(inflater.getContext(), loadingProgressDrawable, ThemeUtils.getDefaultBackgroundColor(inflater.getContext()), configuration.isInvertColors(), configuration.isToGrayscale());
        this.loadingView.setId(R.id.pspdf__fragment_loading_view);
        this.loadingView.getThrobber().setId(R.id.pspdf__fragment_throbber);
        if (loadingProgressDrawable == null) {
            this.loadingView.setVisibility(View.GONE);
        }
        rootLayout.addView(this.loadingView, -1, -1);
        this.loadingView.setBackgroundColor(ThemeUtils.getThemeColor(this.fragment.requireContext(), R.attr.pspdf__loading_view_background_color, R.color.pspdf__color_loading_view_default));
    }

    /**
     * Starts at most one configuration run. It does nothing if the views were already published, a
     * run is pending, or onCreateView has not yet provided the root and document views. Because
     * doFinally clears the disposable after an error as well as after success, a later call can
     * start a new run when the previous one failed.
     */
    public void prepareFragmentContents() {
        // Copied into locals so the background action and the main-thread callbacks use the views
        // that existed at subscription, even if the fields are cleared meanwhile.
        final DocumentView documentView = this.documentView;
        final FrameLayout rootLayout = this.rootLayout;
        if (this.lazyCoordinatedViews.isInitialized() || this.prepareFragmentContentsDisposable != null || rootLayout == null || documentView == null) {
            return;
        }
        final Context context = rootLayout.getContext();
        // The document view is configured on a dedicated initialization scheduler, then published on the main thread.
        this.prepareFragmentContentsScheduler = createInitializationScheduler();
        this.prepareFragmentContentsDisposable = Completable.fromAction(new Action() {
            @Override
            public final void run() {
                // Runs on the initialization scheduler, not the main thread, which is why
                // configureDocumentView may block on the font lookup.
                configureDocumentView(documentView, context);
            }
        }).subscribeOn(this.prepareFragmentContentsScheduler.priority(5)).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public final void run() {
                clearPrepareFragmentContentsDisposable();
            }
        }).subscribe(new Action() {
            @Override
            public final void run() {
                // Observed on the main thread, so CoordinatedViews are published and queued view
                // work runs on the UI thread.
                onFragmentContentsPrepared(rootLayout, documentView);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                logFragmentContentsError((Throwable) obj);
            }
        });
    }

    /**
     * Runs off the main thread. It blocks until the default annotation font is loaded, then passes
     * the fragment, listeners, annotation views factory, preferences and font to the document
     * view. The factory comes from createAnnotationViewsFactory, so a factory injected earlier
     * through setAnnotationViewsFactory is used instead of the default. The ready callback
     * publishes lazyReadyDocumentView, which is separate from and can come at another time than
     * lazyCoordinatedViews.
     */
    private void configureDocumentView(final DocumentView documentView, Context context) {
        Font font = (Font) Modules.getSystemFontManager().getDefaultAnnotationFont().blockingGet();
        documentView.configureWithFragment(this.fragment, this.onEditRecordedListener, this.signatureFormSigningHandler, createAnnotationViewsFactory(), this.audioModeManager, getAnnotationPreferences(context), font, new Runnable() {
            @Override
            public final void run() {
                onDocumentViewReady(documentView);
            }
        });
        documentView.setDocumentListener(this.fragment);
        documentView.setDocumentScrollListener(this.fragment);
        // Whichever happens first, a user interaction or the first render, hides the loading view.
        // Both listeners remove themselves, so each fires at most once per document view.
        documentView.setOnDocumentInteractionListener(new DocumentView.OnDocumentInteractionListener() {
            @Override
            public final void onDocumentInteraction() {
                onFirstDocumentInteraction(documentView);
            }
        });
        documentView.addOnVisiblePagesRenderedListener(new DocumentView.OnVisiblePagesRenderedListener() {
            @Override
            public void onVisiblePagesRendered() {
                // Set immediately on the render callback, while the overlay removal is posted to
                // the next animation frame.
                PdfFragmentViewCoordinator.this.initialPageRendered = true;
                documentView.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        PdfFragmentViewCoordinator.this.setLoadingViewVisible(false);
                        // Passing null also hides the page-loading ImageView, since
                        // setPageLoadingDrawable maps a null drawable to GONE.
                        PdfFragmentViewCoordinator.this.setPageLoadingDrawable(null);
                    }
                });
                // Here this is the listener, not the coordinator, so only this one-shot listener
                // is removed.
                documentView.removeOnVisiblePagesRenderedListener(this);
            }
        });
    }

    private void onDocumentViewReady(DocumentView documentView) {
        this.lazyReadyDocumentView.notifyObjectInitialized(documentView);
    }

    private void onFirstDocumentInteraction(DocumentView documentView) {
        setLoadingViewVisible(false);
        documentView.setOnDocumentInteractionListener(null);
    }

    private void clearPrepareFragmentContentsDisposable() {
        this.prepareFragmentContentsDisposable = null;
    }

    /**
     * Publishes the views first, so queued work runs before the scheduler is released. The
     * scheduler is only needed for this one run, so it is shut down and dropped here.
     */
    private void onFragmentContentsPrepared(FrameLayout rootLayout, DocumentView documentView) {
        this.lazyCoordinatedViews.notifyObjectInitialized(new CoordinatedViews(rootLayout, documentView));
        if (this.prepareFragmentContentsScheduler != null) {
            this.prepareFragmentContentsScheduler.shutdown();
            this.prepareFragmentContentsScheduler = null;
        }
    }

    private static void logFragmentContentsError(Throwable throwable) {
        PdfLog.e("PSPDFKit.PdfView", throwable, "Can't initialize fragment contents");
    }

    public boolean isInitialPageRendered() {
        return this.initialPageRendered;
    }

    @UiThread
    public void destroyViews() {
        this.prepareFragmentContentsDisposable = RxJavaUtils.safelyDispose(this.prepareFragmentContentsDisposable);
        if (this.prepareFragmentContentsScheduler != null) {
            this.prepareFragmentContentsScheduler.awaitShutdown(5000L);
            this.prepareFragmentContentsScheduler = null;
        }
        this.lazyReadyDocumentView.finish();
        this.lazyCoordinatedViews.finish();
        releaseDocumentView(this.documentView);
        this.documentView = null;
        if (this.annotationViewsFactory != null) {
            this.annotationViewsFactory.onDestroyViews();
            this.annotationViewsFactory = null;
        }
        if (this.rootLayout != null) {
            this.rootLayout.removeAllViews();
            this.rootLayout = null;
        }
        this.lazyReadyDocumentView = new LazyObjectHolder<>();
        this.loadingView = null;
        this.pageLoadingDrawableView = null;
        this.initialPageRendered = false;
    }

    /**
     * Listeners are removed before recycling, so callbacks such as the render listener cannot
     * reach a recycled view.
     */
    private void releaseDocumentView(@Nullable DocumentView documentView) {
        if (documentView != null) {
            documentView.removeListeners();
            documentView.dismissAllPopupToolbars();
            documentView.recycle();
        }
    }

    /**
     * Returns -1 while no document view exists.
     */
    @IntRange(from = -1)
    public int getPage() {
        if (this.documentView == null) {
            return -1;
        }
        return this.documentView.getPage();
    }

    @IntRange(from = -1)
    public int getSiblingPageIndex(@IntRange(from = -1) int pageIndex) {
        if (this.documentView == null) {
            return -1;
        }
        return this.documentView.getSiblingPageIndex(pageIndex);
    }

    @Nullable
    public LayoutManager.ViewState getViewState() {
        if (this.documentView == null) {
            return null;
        }
        return this.documentView.getViewState();
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        if (this.documentView == null) {
            return null;
        }
        return this.documentView.getActiveAnnotationTool();
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        if (this.documentView == null) {
            return null;
        }
        return this.documentView.getActiveAnnotationToolVariant();
    }

    @NonNull
    public AnnotationPreferencesManagerImpl getAnnotationPreferences(@NonNull Context context) {
        if (this.annotationPreferences == null) {
            this.annotationPreferences = new AnnotationPreferencesManagerImpl(context, fragment.getAnnotationConfiguration());
        }
        return this.annotationPreferences;
    }

    @NonNull
    public ContentEditingPreferencesManagerImpl getContentEditingPreferencesManager(@NonNull Context context) {
        if (this.contentEditingPreferencesManager == null) {
            this.contentEditingPreferencesManager = new ContentEditingPreferencesManagerImpl(context);
        }
        return this.contentEditingPreferencesManager;
    }

    @Nullable
    public DocumentView getDocumentView() {
        return getDocumentView(false);
    }

    @Nullable
    public synchronized DocumentView getDocumentView(boolean initialize) {
        if (this.documentView == null && initialize) {
            prepareFragmentContents();
        }
        return this.documentView;
    }

    /**
     * True only after the document view's ready callback has fired, not merely after the views
     * were created.
     */
    public boolean hasLaidOut() {
        return this.lazyReadyDocumentView.isInitialized();
    }

    public void enqueueOnViewsCreated(@NonNull OnViewsCreatedRunnable onViewsCreatedRunnable) {
        enqueueOnViewsCreated(onViewsCreatedRunnable, false);
    }

    /**
     * Queues the callback on lazyCoordinatedViews, which is filled by onFragmentContentsPrepared
     * on the main thread. emitAsync is passed through unchanged to the holder's execute.
     */
    public void enqueueOnViewsCreated(@NonNull final OnViewsCreatedRunnable onViewsCreatedRunnable, boolean emitAsync) {
        this.lazyCoordinatedViews.execute(new Consumer() {
            @Override
            public final void accept(Object obj) {
                onViewsCreatedRunnable.run((PdfFragmentViewCoordinator.CoordinatedViews) obj);
            }
        }, emitAsync);
    }

    public void enqueueOnDocumentViewReady(@NonNull OnDocumentViewReadyRunnable onDocumentViewReadyRunnable) {
        enqueueOnDocumentViewReady(onDocumentViewReadyRunnable, false);
    }

    /**
     * Same as enqueueOnViewsCreated, but waits for the later document-view ready callback instead
     * of view creation.
     */
    public void enqueueOnDocumentViewReady(@NonNull final OnDocumentViewReadyRunnable onDocumentViewReadyRunnable, boolean emitAsync) {
        this.lazyReadyDocumentView.execute(new Consumer() {
            @Override
            public final void accept(Object obj) {
                onDocumentViewReadyRunnable.run((DocumentView) obj);
            }
        }, emitAsync);
    }

    @NonNull
    public Single<DocumentView> getDocumentViewAfterLayout() {
        DocumentView readyDocumentView = this.lazyReadyDocumentView.get();
        if (readyDocumentView != null) {
            return Single.just(readyDocumentView);
        }
        return this.lazyReadyDocumentView.getAsync();
    }

    public void setLoadingViewVisible(boolean loadingViewVisible) {
        if (this.loadingView != null) {
            // 0 and 8 are View.VISIBLE and View.GONE. The view is shown only when it has a
            // throbber, so setLoadingViewVisible(true) still gives GONE for a loading view without
            // one.
            this.loadingView.setVisibility((loadingViewVisible && this.loadingView.hasThrobber()) ? 0 : 8);
        }
    }

    public double getDocumentLoadingProgress() {
        if (this.loadingView != null) {
            return this.loadingView.getLoadingProgress();
        }
        // Reports the loading as complete (1.0) when no loading view exists, for example before
        // onCreateView or after destroyViews.
        return 1.0d;
    }

    public void setDocumentLoadingProgress(double progress) {
        if (this.loadingView != null) {
            this.loadingView.setLoadingProgress(progress);
        }
    }

    /**
     * The id is assigned only after showLoadingProgressBar, and only when getProgressBar then
     * returns a bar.
     */
    public void showProgressBar() {
        if (this.loadingView != null) {
            this.loadingView.showLoadingProgressBar();
            ProgressBar progressBar = this.loadingView.getProgressBar();
            if (progressBar != null) {
                progressBar.setId(R.id.pspdf__fragment_progressbar);
            }
        }
    }

    public void hideProgressBar() {
        // Deferred until the views are published, so calling it before preparation finishes still
        // hides the bar once they exist.
        enqueueOnViewsCreated(new OnViewsCreatedRunnable() {
            @Override
            public final void run(PdfFragmentViewCoordinator.CoordinatedViews coordinatedViews) {
                hideLoadingProgressBar(coordinatedViews);
            }
        });
    }

    private void hideLoadingProgressBar(CoordinatedViews coordinatedViews) {
        if (this.loadingView != null) {
            // Animates the change within the loading view's parent, then hides the whole overlay.
            TransitionManager.beginDelayedTransition((ViewGroup) this.loadingView.getParent());
            this.loadingView.hideLoadingProgressBar();
            setLoadingViewVisible(false);
        }
    }

    @ColorInt
    public int getBackgroundColor() {
        // Example: before any setBackgroundColor has applied, fragmentBackgroundColor is -1 and
        // the pspdf__color_gray_light resource colour is returned.
        return this.fragmentBackgroundColor != -1 ? this.fragmentBackgroundColor : ContextCompat.getColor(this.fragment.requireContext(), R.color.pspdf__color_gray_light);
    }

    public void setBackgroundColor(@ColorInt final int backgroundColor) {
        // Applied only once the document view is ready, so getBackgroundColor keeps returning the
        // previous value until then.
        enqueueOnDocumentViewReady(new OnDocumentViewReadyRunnable() {
            @Override
            public final void run(DocumentView documentView) {
                applyBackgroundColor(backgroundColor, documentView);
            }
        });
    }

    private void applyBackgroundColor(int backgroundColor, DocumentView documentView) {
        // The colour is stored only when it reaches a root layout, so a colour applied after
        // destroyViews is not remembered.
        if (this.rootLayout != null) {
            this.rootLayout.setBackgroundColor(backgroundColor);
            this.fragmentBackgroundColor = backgroundColor;
        }
    }

    @NonNull
    public PdfPasswordView getPasswordView() {
        // Blocks the calling thread until lazyCoordinatedViews has its CoordinatedViews, then
        // returns the lazily created password view.
        return this.lazyCoordinatedViews.getAsync().blockingGet().getPasswordView();
    }

    public void setPasswordView(@NonNull PdfPasswordView pdfPasswordView) {
        // Replaces the holder's view without attaching it; the next setPasswordViewVisible(true)
        // attaches whichever view the field then holds.
        this.lazyCoordinatedViews.getAsync().blockingGet().passwordView = pdfPasswordView;
    }

    public float getDocumentViewZoomScale(@IntRange(from = 0) int pageIndex) {
        if (this.documentView == null) {
            // Returns the neutral scale 1.0 while no document view exists.
            return 1.0f;
        }
        return this.documentView.getZoomScale(pageIndex);
    }

    @Nullable
    public PageEditor getPageEditorForPage(@IntRange(from = 0) int pageIndex) {
        PageLayout pageLayout = getPageLayoutForPage(pageIndex);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getPageEditor();
    }

    @Nullable
    public FormEditor getFormEditorForPage(@IntRange(from = 0) int pageIndex) {
        PageLayout pageLayout = getPageLayoutForPage(pageIndex);
        if (pageLayout == null) {
            return null;
        }
        return pageLayout.getFormEditor();
    }

    /**
     * Returns null for negative indices, and when no document view exists or it has no document
     * loaded. Otherwise the page layout comes from the document view's child for that index.
     */
    @Nullable
    private PageLayout getPageLayoutForPage(@IntRange(from = 0) int pageIndex) {
        if (pageIndex < 0) {
            return null;
        }
        if (this.documentView == null || this.documentView.getDocument() == null) {
            return null;
        }
        return this.documentView.getChildWithPageIndex(pageIndex);
    }

    @Nullable
    public Matrix getPdfToDocumentViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix recycledOutput) {
        if (this.documentView != null) {
            return this.documentView.getPdfToDocumentViewTransformation(pageIndex, recycledOutput);
        }
        return null;
    }

    public boolean getVisiblePdfRect(@NonNull RectF targetRect, @IntRange(from = 0) int pageIndex) {
        // False when no document view exists; otherwise the document view's result, which also
        // fills targetRect.
        return this.documentView != null && this.documentView.getVisiblePdfRect(targetRect, pageIndex);
    }

    @NonNull
    public List<Integer> getVisiblePages() {
        if (this.documentView != null) {
            return this.documentView.getVisiblePages();
        }
        // Returns a new mutable list, not a shared empty one, when no document view exists.
        return new ArrayList<>();
    }

    public boolean isScrollingEnabled() {
        return this.documentView != null && this.documentView.isScrollingEnabled();
    }

    public void setScrollingEnabled(final boolean isEnabled) {
        // Deferred until the views are published, while isScrollingEnabled reads the current
        // document view directly and returns false before that.
        enqueueOnViewsCreated(new OnViewsCreatedRunnable() {
            @Override
            public final void run(PdfFragmentViewCoordinator.CoordinatedViews coordinatedViews) {
                coordinatedViews.documentView.setScrollingEnabled(isEnabled);
            }
        });
    }

    public boolean isZoomingEnabled() {
        return this.documentView != null && this.documentView.isZoomingEnabled();
    }

    public void setZoomingEnabled(final boolean isEnabled) {
        enqueueOnViewsCreated(new OnViewsCreatedRunnable() {
            @Override
            public final void run(PdfFragmentViewCoordinator.CoordinatedViews coordinatedViews) {
                coordinatedViews.documentView.setZoomingEnabled(isEnabled);
            }
        });
    }

    @Nullable
    public TextSelection getTextSelection() {
        if (this.documentView == null) {
            return null;
        }
        return this.documentView.getTextSelection();
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        if (this.documentView == null) {
            return null;
        }
        return this.documentView.getContentEditingState();
    }

    public boolean isIdle() {
        // Counts as idle when no document view exists.
        return this.documentView == null || this.documentView.isIdle();
    }

    public boolean clearSelectedAnnotations() {
        return this.documentView != null && this.documentView.clearSelectedAnnotations();
    }

    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        // Falls back to an immutable empty list, unlike getVisiblePages and getMediaContentStates,
        // which return new ArrayLists.
        return this.documentView != null ? this.documentView.getSelectedAnnotations() : Collections.emptyList();
    }

    @Nullable
    public FormElement getSelectedFormElement() {
        if (this.documentView != null) {
            return this.documentView.getSelectedFormElement();
        }
        return null;
    }

    @NonNull
    public List<MediaContentState> getMediaContentStates() {
        return this.documentView != null ? this.documentView.getMediaContentStates() : new ArrayList<>();
    }

    public void setMediaContentStates(@NonNull List<MediaContentState> mediaContentStates) {
        // States passed while no document view exists are discarded, not stored for later.
        if (this.documentView != null) {
            this.documentView.setMediaContentStates(mediaContentStates);
        }
    }

    /**
     * Always stores the drawable, but touches views only when a root layout exists. The ImageView
     * is created once per root layout and added last, so it draws above the document and loading
     * views; a null drawable hides it.
     */
    public void setPageLoadingDrawable(@Nullable Drawable pageLoadingDrawable) {
        this.pageLoadingDrawable = pageLoadingDrawable;
        if (this.rootLayout != null) {
            if (this.pageLoadingDrawableView == null) {
                this.pageLoadingDrawableView = new ImageView(this.fragment.requireContext());
                this.rootLayout.addView(this.pageLoadingDrawableView, -1, -1);
            }
            this.pageLoadingDrawableView.setVisibility(pageLoadingDrawable != null ? 0 : 8);
            this.pageLoadingDrawableView.setImageDrawable(pageLoadingDrawable);
        }
    }

    /**
     * Throws IllegalStateException once onCreateView has created a document view; the custom
     * factory has to be set before that. It receives the overlay strategy already set, so the two
     * setters can be called in either order.
     */
    public synchronized void setAnnotationViewsFactory(@NonNull AnnotationViewsFactory annotationViewsFactory) {
        Preconditions.requireArgumentNotNull(annotationViewsFactory, "annotationViewsFactory");
        if (this.documentView != null) {
            throw new IllegalStateException("Custom annotation views factory must be injected before calling createViews()");
        }
        this.annotationViewsFactory = annotationViewsFactory;
        this.annotationViewsFactory.setAnnotationOverlayRenderStrategy(this.annotationOverlayRenderStrategy);
    }

    /**
     * Stored even when no factory exists yet, so createAnnotationViewsFactory or
     * setAnnotationViewsFactory hands it over later.
     */
    public synchronized void setAnnotationOverlayRenderStrategy(@Nullable AnnotationOverlayRenderStrategy annotationOverlayRenderStrategy) {
        this.annotationOverlayRenderStrategy = annotationOverlayRenderStrategy;
        if (this.annotationViewsFactory != null) {
            this.annotationViewsFactory.setAnnotationOverlayRenderStrategy(this.annotationOverlayRenderStrategy);
        }
    }

    @NonNull
    private synchronized AnnotationViewsFactory createAnnotationViewsFactory() {
        if (this.annotationViewsFactory == null) {
            this.annotationViewsFactory = new AnnotationViewsFactoryImpl(this.fragment.requireContext(), this.fragment, this.fragment.getConfiguration());
            this.annotationViewsFactory.setAnnotationOverlayRenderStrategy(this.annotationOverlayRenderStrategy);
        }
        return this.annotationViewsFactory;
    }

    public void setAsyncErrorHandler(@Nullable Consumer<Throwable> errorHandler) {
        // Applies only to lazyReadyDocumentView. destroyViews replaces that holder with a new one,
        // so a handler set before then is not on the new holder.
        this.lazyReadyDocumentView.setAsyncErrorHandler(errorHandler);
    }

    public boolean isErrorViewVisible() {
        // False until the views have been published, since no error view can exist before then.
        return this.lazyCoordinatedViews.isInitialized() && this.lazyCoordinatedViews.getNonNull().isErrorViewVisible();
    }

    public boolean isPasswordViewVisible() {
        return this.lazyCoordinatedViews.isInitialized() && this.lazyCoordinatedViews.getNonNull().isPasswordViewVisible();
    }

    public void setErrorViewVisible(final boolean isVisible) {
        // Returns early when the view is already in the requested state, so repeated calls queue
        // no extra work.
        if (isErrorViewVisible() == isVisible) {
            return;
        }
        this.lazyCoordinatedViews.execute(new Consumer() {
            @Override
            public final void accept(Object obj) {
                updateErrorViewVisibility((PdfFragmentViewCoordinator.CoordinatedViews) obj, isVisible);
            }
        });
    }

    private void updateErrorViewVisibility(CoordinatedViews coordinatedViews, boolean isVisible) {
        // Showing attaches the view on top of the other children if it has no parent yet. Hiding
        // both removes it and marks it GONE, so the visibility check reads false afterwards.
        View errorView = coordinatedViews.getErrorView();
        if (isVisible) {
            if (errorView.getParent() == null) {
                coordinatedViews.rootLayout.addView(errorView);
            }
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        coordinatedViews.rootLayout.removeView(errorView);
        errorView.setVisibility(View.GONE);
    }

    public void setPasswordViewVisible(final boolean isVisible) {
        if (isPasswordViewVisible() == isVisible) {
            return;
        }
        this.lazyCoordinatedViews.execute(new Consumer() {
            @Override
            public final void accept(Object obj) {
                updatePasswordViewVisibility((PdfFragmentViewCoordinator.CoordinatedViews) obj, isVisible);
            }
        });
    }

    private void updatePasswordViewVisibility(CoordinatedViews coordinatedViews, boolean isVisible) {
        // Checks the coordinator's own rootLayout rather than the holder's, so a queued change is
        // skipped after destroyViews has cleared it.
        if (this.rootLayout != null) {
            PdfPasswordView passwordView = coordinatedViews.getPasswordView();
            if (isVisible) {
                if (passwordView.getParent() == null) {
                    coordinatedViews.rootLayout.addView(passwordView);
                }
                passwordView.setVisibility(View.VISIBLE);
                return;
            }
            // Hides the keyboard while the view is still attached, before removing it.
            KeyboardUtils.hideKeyboard(passwordView);
            coordinatedViews.rootLayout.removeView(passwordView);
            passwordView.setVisibility(View.GONE);
        }
    }

    public void setDocument(final InternalPdfDocument document) {
        // Deferred until the views are published, so a document set early is passed to the
        // document view once preparation completes.
        enqueueOnViewsCreated(new OnViewsCreatedRunnable() {
            @Override
            public final void run(PdfFragmentViewCoordinator.CoordinatedViews coordinatedViews) {
                coordinatedViews.documentView.setDocument(document, fragment);
            }
        });
    }
}
