/*
 * Holds a list of document descriptors and shows one at a time in a PdfFragment placed in a
 * container that onCreate builds beneath the surrounding views. showDocument replaces the
 * fragment, and bindFragment attaches listeners, drawable providers and the content editing
 * coordinator to it; unbindFragment removes the same set before the next fragment takes over, so
 * the two must stay paired. Once the fragment loads, onDocumentLoaded hands the document to the
 * descriptor, views, menu and JavaScript delegate. Menu, settings, printing and immersive-mode
 * handlers act through the bound fragment and the configuration; applySettings rebuilds that
 * configuration and shows the document again. onCreate must run first: getConfiguration throws
 * until it has.
 */
package com.pspdfkit.internal.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.configuration.theming.ThemeMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.sharing.DefaultEmbeddedFileSharingController;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration;
import com.pspdfkit.internal.document.editor.OnFileWriteCompleteListener;
import com.pspdfkit.internal.document.javascript.InternalJavaScriptProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.ui.contentediting.ContentEditingFabsCoordinator;
import com.pspdfkit.internal.ui.inspector.AnnotationInspectorControllerImpl;
import com.pspdfkit.internal.ui.javascript.PdfActivityJsPlatformDelegate;
import com.pspdfkit.internal.ui.menu.PdfActivityMenu;
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.internal.views.outline.DocumentInfoListView;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.DocumentCoordinator;
import com.pspdfkit.ui.DocumentDescriptor;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfOutlineView;
import com.pspdfkit.ui.PdfReaderView;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.search.PdfSearchView;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.settings.SettingsDialog;
import com.pspdfkit.ui.settings.SettingsDialogListener;
import com.pspdfkit.ui.settings.SettingsOptions;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbar;
import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The viewer's user interface behind both the activity and the fragment: it shows the documents
 * of the parameters in a {@link PdfFragment} and runs the menu, printing, saving and immersive mode.
 */
public class PdfUiImpl implements DocumentCoordinator, DocumentListener, ImmersiveModeManager.ImmersiveModeListener,
    PdfActivityMenu.OnMenuItemsGenerateListener, PdfActivityMenu.OnPrepareDefaultMenuItemListener {

    /** The views around the document; a view is toggled by its type. */
    private static final class Views implements PSPDFKitViews {
        /**
         * Holds the thumbnail bar, search, outline and reader views added in addViews;
         * bindFragment, unbindFragment and onDocumentLoaded walk this list to connect them to the
         * current fragment and document.
         */
        @NonNull private final List<PSPDFView> views = new ArrayList<>();

        @Override
        public void toggleView(@NonNull Type type) {
            // Each listed view of the requested type flips between shown and hidden on its own
            // displayed state; views of other types are left alone.
            for (PSPDFView view : views) {
                if (view.getPSPDFViewType() != type) continue;
                if (view.isDisplayed()) view.hide();
                else view.show();
            }
        }

        @Nullable
        @Override
        public FloatingActionButton getMainPageCreateTextBlockButton() {
            // This layout has no text-block creation buttons, so all three getters give null to
            // their callers.
            return null;
        }

        @Nullable
        @Override
        public FloatingActionButton getSecondPageCreateTextBlockButton() {
            return null;
        }

        @Nullable
        @Override
        public View getCreateTextBlockButtonsContainer() {
            return null;
        }
    }

    @NonNull private final FragmentActivity activity;
    @NonNull private final InternalPdfUi pdfUi;
    @NonNull private final Views views = new Views();
    /**
     * The descriptors in the order given or added; visibleDocumentIndex points into this list and
     * is -1 while it is empty.
     */
    @NonNull private final List<DocumentDescriptor> documents = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while showDocument is notifying
     * them; iteration runs over a snapshot.
     */
    @NonNull private final List<OnDocumentVisibleListener> documentVisibleListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives the document actions of the bound fragment; added in bindFragment and removed in
     * unbindFragment.
     */
    @NonNull private final PdfActivityActionResolver actionResolver = new PdfActivityActionResolver(this);
    /**
     * Null until onCreate reads it; getConfiguration throws while it is.
     */
    @Nullable private PdfActivityConfiguration configuration;
    @Nullable private ImmersiveModeManager immersiveModeManager;
    @Nullable private PdfActivityMenuConfiguration menuConfiguration;
    @Nullable private PdfActivityMenu menu;
    @Nullable private ContentEditingFabsCoordinator contentEditingFabsCoordinator;
    @Nullable private PdfActivityJsPlatformDelegate jsPlatformDelegate;
    @Nullable private FrameLayout fragmentContainer;
    @Nullable private ThumbnailGridRecyclerView thumbnailGrid;
    @Nullable private AnnotationInspectorControllerImpl annotationInspector;
    @Nullable private AnnotationEditingToolbar editingToolbar;
    @Nullable private AnnotationCreationToolbar creationToolbar;
    @Nullable private SearchResultHighlighter searchResultHighlighter;
    @Nullable private DocumentInfoListView documentInfoView;
    /**
     * The pending preparation of an embedded file picked in the outline; replaced on each new
     * share and disposed in onDestroy.
     */
    @Nullable private Disposable embeddedFileSharing;

    /** Shows the visible document again, read from its sources, once the thumbnail grid's document editor wrote it. */
    @NonNull private final OnFileWriteCompleteListener documentEditorWriteListener = new OnFileWriteCompleteListener() {
        @Override
        public void onDocumentSaved() {
            DocumentDescriptor visible = getVisibleDocument();
            if (visible == null) return;
            // Clearing the loaded document makes showDocument build the fragment from the
            // descriptor's sources, so the file the editor wrote is read again instead of the
            // document held in memory.
            visible.setDocument(null);
            showDocument(visible);
        }

        @Override
        public void onDocumentExported(@NonNull Uri path) {}
    };

    /** Shows the editing toolbar, bound to the editing mode's controller, while annotations are edited. */
    @NonNull private final AnnotationManager.OnAnnotationEditingModeChangeListener editingToolbarShower =
        new AnnotationManager.OnAnnotationEditingModeChangeListener() {
            @Override
            public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                showContextualToolbar(editingToolbar, controller);
            }

            @Override
            public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {}

            @Override
            public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
                // Passing null unbinds and hides the editing toolbar; a creation toolbar that is
                // still bound is shown again by showContextualToolbar.
                showContextualToolbar(editingToolbar, null);
            }
        };

    /** Shows the creation toolbar, bound to the creation mode's controller, while annotations are created. */
    @NonNull private final AnnotationManager.OnAnnotationCreationModeChangeListener creationToolbarShower =
        new AnnotationManager.OnAnnotationCreationModeChangeListener() {
            @Override
            public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                showContextualToolbar(creationToolbar, controller);
            }

            @Override
            public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {}

            @Override
            public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
                // Unbinds and hides the creation toolbar when its mode ends.
                showContextualToolbar(creationToolbar, null);
            }
        };
    /**
     * -1 means no document is visible; getVisibleDocument also checks the upper bound against the
     * list.
     */
    private int visibleDocumentIndex = -1;
    /**
     * The timeout last saved in the settings dialog, 0 until then; Long.MAX_VALUE keeps the screen
     * on, as applySettings shows.
     */
    private long screenTimeoutMillis = 0;
    /**
     * Changes only in the immersive-mode callbacks, whose guards turn repeated calls into no-ops.
     */
    private boolean userInterfaceVisible = true;

    /** The shown fragment; read by the action resolver. */
    @Nullable public PdfFragment fragment;

    public PdfUiImpl(@NonNull FragmentActivity activity, @NonNull InternalPdfUi pdfUi) {
        this.activity = activity;
        this.pdfUi = pdfUi;
    }

    /** Reads the parameters, builds the views and shows the visible document. */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle parameters = pdfUi.getPdfParameters();
        // A viewer can't run without parameters; a missing configuration, by contrast, is replaced
        // with a default one below.
        if (parameters == null) throw new IllegalStateException("The viewer was started without its parameters.");
        configuration = parameters.getParcelable(PdfUiParam.CONFIGURATION);
        if (configuration == null) configuration = new PdfActivityConfiguration.Builder(activity).build();
        // Applied before addViews and the menu are built, since both read getConfiguration.
        pdfUi.performApplyConfiguration(configuration);
        ArrayList<DocumentDescriptor> descriptors = parameters.getParcelableArrayList(PdfUiParam.DOCUMENT_DESCRIPTORS);
        if (descriptors != null) documents.addAll(descriptors);
        // The requested index is clamped into the list: with 3 documents, 5 becomes 2 and -4
        // becomes 0; an empty list gives -1, and then nothing is shown.
        visibleDocumentIndex = documents.isEmpty() ? -1 : Math.max(0, Math.min(parameters.getInt(PdfUiParam.VISIBLE_DOCUMENT_DESCRIPTOR_INDEX, 0), documents.size() - 1));

        // The fragment container is the first child, so every view addViews adds after it is drawn
        // above the document.
        final FrameLayout root = new FrameLayout(activity);
        fragmentContainer = new FrameLayout(activity);
        // The fixed id lets the transaction in showDocument target the container, and lets the
        // fragment manager place a restored fragment back into it after recreation.
        fragmentContainer.setId(R.id.pspdf__compose_fragment_container);
        root.addView(fragmentContainer);
        addViews(root);
        pdfUi.setPdfView(root);

        immersiveModeManager = new ImmersiveModeManager(activity, this);
        // onDestroy unregisters this same instance.
        Modules.getActivityServices().registerService(activity, immersiveModeManager, ImmersiveModeManager.class);
        menuConfiguration = new PdfActivityMenuConfiguration(activity, configuration);
        menu = new PdfActivityMenu(menuConfiguration, this, this);
        // After recreation the fragment manager has already restored the PDF fragment under its
        // tag, so it is bound rather than replaced; otherwise the visible document, if there is
        // one, is shown fresh.
        Fragment restored = fragmentManager().findFragmentByTag(PdfUiParam.PDF_FRAGMENT_TAG);
        if (savedInstanceState != null && restored instanceof PdfFragment) bindFragment((PdfFragment) restored);
        else if (visibleDocumentIndex >= 0) showDocument(documents.get(visibleDocumentIndex));
    }

    /**
     * The thumbnail bar at the bottom; the thumbnail grid, search and outline over the document, hidden until asked
     * for; the annotation inspector at the bottom while annotations are edited or created and it is asked for; the
     * editing toolbar at the top while annotations are edited, the creation toolbar while they are created.
     */
    private void addViews(@NonNull FrameLayout root) {
        final PdfThumbnailBar thumbnailBar = new PdfThumbnailBar(activity);
        // Page changes in the bar move the bound fragment; with no fragment bound, setPageIndex
        // does nothing.
        thumbnailBar.setOnPageChangedListener((bar, pageIndex) -> setPageIndex(pageIndex));
        root.addView(thumbnailBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        views.views.add(thumbnailBar);

        // The grid isn't in views.views, so toggleView never reaches it; the thumbnail grid menu
        // item toggles its visibility directly.
        thumbnailGrid = new ThumbnailGridRecyclerView(activity);
        thumbnailGrid.setVisibility(View.GONE);
        thumbnailGrid.setBackgroundColor(ThemeUtils.getDefaultBackgroundColor(activity));
        thumbnailGrid.setListener(new ThumbnailGridRecyclerView.Listener() {
            @Override
            public void onPageClick(int pageIndex) {
                setPageIndex(pageIndex);
                thumbnailGrid.setVisibility(View.GONE);
            }

            @Override
            public void onPageLongClick(int pageIndex) {
                // The grid's document editor starts only when the configuration enables it; its
                // writes come back through documentEditorWriteListener when the grid is closed
                // from the menu.
                if (getConfiguration().isDocumentEditorEnabled()) thumbnailGrid.startEditing();
            }

            @Override
            public void onPageSelectionStateChanged() {}

            @Override
            public void onStartDraggingPages() {}

            @Override
            public void onStopDraggingPages() {}
        });
        root.addView(thumbnailGrid);

        final PdfSearchView searchView = new PdfSearchView(activity);
        // Without a search configuration the search view keeps its own defaults.
        if (getConfiguration().getSearchConfiguration() != null) searchView.setSearchConfiguration(getConfiguration().getSearchConfiguration());
        searchResultHighlighter = new SearchResultHighlighter(activity);
        searchView.setOnSearchResultSelectedListener(result -> {
            setPageIndex(result.pageIndex);
            // bindFragment registered the highlighter as a drawable provider, so the chosen result
            // is drawn over the page; unbindFragment clears it.
            searchResultHighlighter.setSearchResult(result);
            searchView.hide();
        });
        root.addView(searchView);
        views.views.add(searchView);

        final PdfOutlineView outlineView = new PdfOutlineView(activity);
        outlineView.setActivityConfiguration(getConfiguration());
        outlineView.setOnOutlineElementTapListener((view, element) -> {
            // An element without an action, or a tap with no fragment bound, only closes the
            // outline.
            if (fragment != null && element.getAction() != null) fragment.executeAction(element.getAction(), null);
            view.hide();
        });
        outlineView.setOnBookmarkTapListener((view, bookmark) -> {
            // A bookmark without a page index only closes the outline.
            if (bookmark.getPageIndex() != null) setPageIndex(bookmark.getPageIndex());
            view.hide();
        });
        outlineView.setOnAnnotationTapListener((view, annotation) -> {
            setPageIndex(annotation.getPageIndex());
            view.hide();
        });
        // Embedded files are shared through the system menu rather than opened, and the outline
        // stays open.
        outlineView.setOnEmbeddedFileTapListener((view, embeddedFile) -> shareEmbeddedFile(embeddedFile));
        root.addView(outlineView);
        views.views.add(outlineView);

        final PdfReaderView readerView = new PdfReaderView(activity);
        root.addView(readerView);
        views.views.add(readerView);

        // The separate document info view exists only when both flags are on; otherwise
        // documentInfoView stays null and onOptionsItemSelectedById returns false for its item.
        if (getConfiguration().isDocumentInfoViewEnabled() && getConfiguration().isDocumentInfoViewSeparated()) {
            final OutlineViewThemeConfiguration outlineTheme = new OutlineViewThemeConfiguration(activity);
            documentInfoView = new DocumentInfoListView(activity);
            documentInfoView.applyTheme(outlineTheme);
            documentInfoView.setBackgroundColor(outlineTheme.backgroundColor);
            documentInfoView.setVisibility(View.GONE);
            root.addView(documentInfoView);
        }

        final FrameLayout inspectorContainer = new FrameLayout(activity);
        inspectorContainer.setBackgroundColor(ThemeUtils.getDefaultBackgroundColor(activity));
        root.addView(inspectorContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The inspector follows both annotation modes once bindFragment registers it on the
        // fragment.
        annotationInspector = new AnnotationInspectorControllerImpl(inspectorContainer);

        editingToolbar = new AnnotationEditingToolbar(activity);
        creationToolbar = new AnnotationCreationToolbar(activity);
        // Both toolbars start hidden and are added last, at the top, so they draw above every
        // other view.
        for (View toolbar : new View[] {editingToolbar, creationToolbar}) {
            toolbar.setVisibility(View.GONE);
            root.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    /**
     * Shows the toolbar bound to the controller of a mode that starts, or hides it unbound when the mode ends (null).
     * One toolbar shows at a time: while annotations are edited, the editing toolbar takes the creation toolbar's place.
     */
    private <T> void showContextualToolbar(@Nullable ContextualToolbar<T> toolbar, @Nullable T controller) {
        // The toolbars are null until addViews has run.
        if (toolbar == null) return;
        if (controller != null) toolbar.bindController(controller);
        else toolbar.unbindController();
        toolbar.setVisibility(controller != null ? View.VISIBLE : View.GONE);
        // Worked through: entering editing while creating leaves the creation toolbar bound but
        // hides it, because the editing toolbar is visible; leaving editing hides the editing
        // toolbar, and since creation is still bound the creation toolbar shows again.
        if (creationToolbar != null && editingToolbar != null) {
            creationToolbar.setVisibility(creationToolbar.isControllerBound() && editingToolbar.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    public void onDestroy() {
        // Detaches everything bindFragment attached before the pending share and the
        // immersive-mode service are dropped.
        unbindFragment();
        embeddedFileSharing = RxJavaUtils.safelyDispose(embeddedFileSharing);
        if (immersiveModeManager != null) Modules.getActivityServices().unregisterService(immersiveModeManager);
    }

    /** A viewer in a fragment holds the PDF fragment as its child; in an activity, the activity does. */
    @NonNull
    private FragmentManager fragmentManager() {
        return pdfUi instanceof Fragment ? ((Fragment) pdfUi).getChildFragmentManager() : pdfUi.getFragmentManager();
    }

    private void showDocument(@NonNull DocumentDescriptor descriptor) {
        // Before onCreate built the container there is nowhere to place a fragment, so nothing is
        // shown.
        if (fragmentContainer == null) return;
        // The old fragment's listeners and delegates are removed before the new fragment takes its
        // place in the container.
        unbindFragment();
        PdfConfiguration pdfConfiguration = getConfiguration().getConfiguration();
        // While the theme mode is night, the pages are rendered with inverted colours.
        if (pdfConfiguration.getThemeMode() == ThemeMode.NIGHT) pdfConfiguration = new PdfConfiguration.Builder(pdfConfiguration).invertColors(true).build();
        // A descriptor that already holds a loaded document reuses it; one cleared with
        // setDocument(null), as documentEditorWriteListener does, is opened from its sources.
        PdfFragment pdfFragment = descriptor.getDocument() != null
            ? PdfFragment.newInstance(descriptor.getDocument(), pdfConfiguration)
            : PdfFragment.newInstance(descriptor.getDocumentSources(), pdfConfiguration);
        // Only a page above 0 is passed on; applySettings stores the current page here, so a
        // rebuilt fragment opens where the old one was.
        if (getConfiguration().page() > 0) pdfFragment.setPageIndex(getConfiguration().page());
        // Replacing under the fixed tag is what lets onCreate find this fragment after recreation.
        fragmentManager().beginTransaction()
            .replace(fragmentContainer.getId(), pdfFragment, PdfUiParam.PDF_FRAGMENT_TAG)
            .commit();
        // commit runs the transaction later, so binding here puts the listeners in place before
        // the fragment loads its document.
        bindFragment(pdfFragment);
        // Listeners hear of the new descriptor at once, before its document has loaded.
        for (OnDocumentVisibleListener listener : documentVisibleListeners) listener.onDocumentVisible(descriptor);
    }

    private void bindFragment(@NonNull PdfFragment pdfFragment) {
        // Every registration here has a matching removal in unbindFragment; adding one without the
        // other leaves a listener on an old fragment.
        fragment = pdfFragment;
        pdfFragment.addDocumentListener(this);
        pdfFragment.addDocumentActionListener(actionResolver);
        if (searchResultHighlighter != null) pdfFragment.addDrawableProvider(searchResultHighlighter);
        // Each listed view gets the fragment's document events through its own listener.
        for (PSPDFKitViews.PSPDFView view : views.views) pdfFragment.addDocumentListener(view.getDocumentListener());
        if (annotationInspector != null) {
            pdfFragment.addOnAnnotationEditingModeChangeListener(annotationInspector);
            pdfFragment.addOnAnnotationCreationModeChangeListener(annotationInspector);
        }
        pdfFragment.addOnAnnotationEditingModeChangeListener(editingToolbarShower);
        pdfFragment.addOnAnnotationCreationModeChangeListener(creationToolbarShower);
        // A new coordinator is made for each fragment; unbindFragment unbinds and drops it.
        contentEditingFabsCoordinator = new ContentEditingFabsCoordinator(pdfFragment, views, getConfiguration().getConfiguration());
    }

    private void unbindFragment() {
        if (fragment == null) return;
        fragment.removeDocumentListener(this);
        fragment.removeDocumentActionListener(actionResolver);
        if (searchResultHighlighter != null) {
            // The result is cleared first, so a search hit doesn't carry over to the next
            // document.
            searchResultHighlighter.setSearchResult(null);
            fragment.removeDrawableProvider(searchResultHighlighter);
        }
        if (annotationInspector != null) {
            fragment.removeOnAnnotationEditingModeChangeListener(annotationInspector);
            fragment.removeOnAnnotationCreationModeChangeListener(annotationInspector);
        }
        fragment.removeOnAnnotationEditingModeChangeListener(editingToolbarShower);
        fragment.removeOnAnnotationCreationModeChangeListener(creationToolbarShower);
        for (PSPDFKitViews.PSPDFView view : views.views) {
            fragment.removeDocumentListener(view.getDocumentListener());
            // The views drop the old document; onDocumentLoaded hands them the new one.
            view.clearDocument();
        }
        if (contentEditingFabsCoordinator != null) contentEditingFabsCoordinator.unbind();
        // Null when the fragment never loaded a document, and then there is no provider to detach
        // the delegate from.
        InternalPdfDocument document = (InternalPdfDocument) fragment.getDocument();
        if (document != null && jsPlatformDelegate != null && document.getJavaScriptProvider() instanceof InternalJavaScriptProvider) {
            ((InternalJavaScriptProvider) document.getJavaScriptProvider()).removeJsPlatformDelegate(jsPlatformDelegate);
        }
        // Cleared even when it wasn't detached, so the next load creates a new delegate.
        jsPlatformDelegate = null;
        contentEditingFabsCoordinator = null;
        fragment = null;
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        DocumentDescriptor visible = getVisibleDocument();
        // Storing the loaded document in the descriptor lets a later showDocument reuse it instead
        // of opening its sources again.
        if (visible != null) visible.setDocument(document);
        if (((InternalPdfDocument) document).getJavaScriptProvider() instanceof InternalJavaScriptProvider) {
            // A new delegate for each load; unbindFragment removes it from the same provider.
            jsPlatformDelegate = new PdfActivityJsPlatformDelegate(this);
            ((InternalJavaScriptProvider) ((InternalPdfDocument) document).getJavaScriptProvider()).addJsPlatformDelegate(jsPlatformDelegate);
        }
        if (menuConfiguration != null) menuConfiguration.setDocument(document);
        for (PSPDFKitViews.PSPDFView view : views.views) view.setDocument(document, getConfiguration().getConfiguration());
        if (thumbnailGrid != null) thumbnailGrid.setDocument((InternalPdfDocument) document, getConfiguration().getConfiguration(), getConfiguration().isShowPageLabels());
        if (documentInfoView != null) documentInfoView.setDocument((InternalPdfDocument) document, getConfiguration().getConfiguration());
        // A configured title wins over the document's own; with neither, the activity keeps its
        // current title.
        String title = getConfiguration().getActivityTitle() != null ? getConfiguration().getActivityTitle() : document.getTitle();
        if (title != null) activity.setTitle(title);
        // The options menu is rebuilt now that menuConfiguration knows the document.
        activity.invalidateOptionsMenu();
        // Only ever turns immersive mode on; a configuration without it leaves the manager's state
        // as it is.
        if (getConfiguration().isImmersiveMode() && immersiveModeManager != null) immersiveModeManager.setImmersiveModeEnabled(true);
    }

    // ------------------------------------------------------------------------------------------
    // Documents
    // ------------------------------------------------------------------------------------------

    @NonNull
    @Override
    public List<DocumentDescriptor> getDocuments() {
        // A copy, so callers can't change the list that visibleDocumentIndex points into.
        return new ArrayList<>(documents);
    }

    @Nullable
    @Override
    public DocumentDescriptor getVisibleDocument() {
        return visibleDocumentIndex >= 0 && visibleDocumentIndex < documents.size() ? documents.get(visibleDocumentIndex) : null;
    }

    @Override
    public boolean addDocument(@NonNull DocumentDescriptor documentDescriptor) {
        // Duplicates, by equals, are refused; the first document added to an empty list becomes
        // visible.
        if (documents.contains(documentDescriptor)) return false;
        documents.add(documentDescriptor);
        if (visibleDocumentIndex < 0) setVisibleDocument(documentDescriptor);
        return true;
    }

    @Override
    public boolean setVisibleDocument(@NonNull DocumentDescriptor documentDescriptor) {
        int index = documents.indexOf(documentDescriptor);
        if (index < 0) return false;
        // The same document is shown again only when no fragment is bound, for example after
        // onCreate found none to show.
        if (index == visibleDocumentIndex && fragment != null) return true;
        visibleDocumentIndex = index;
        showDocument(documentDescriptor);
        return true;
    }

    @Override
    public void setDocument(@NonNull DocumentDescriptor documentDescriptor) {
        // Replaces every document with this one and always rebuilds the fragment, even when it was
        // already visible.
        documents.clear();
        documents.add(documentDescriptor);
        visibleDocumentIndex = 0;
        showDocument(documentDescriptor);
    }

    @Override
    public void addOnDocumentVisibleListener(@NonNull OnDocumentVisibleListener listener) {
        // The contains check keeps a listener from being notified twice.
        if (!documentVisibleListeners.contains(listener)) documentVisibleListeners.add(listener);
    }

    @Override
    public void removeOnDocumentVisibleListener(@NonNull OnDocumentVisibleListener listener) {
        documentVisibleListeners.remove(listener);
    }

    // ------------------------------------------------------------------------------------------
    // Menu
    // ------------------------------------------------------------------------------------------

    public boolean onCreateOptionsMenu(@NonNull Menu optionsMenu) {
        // False before onCreate has built the menu.
        return menu != null && menu.onCreateOptionsMenu(optionsMenu);
    }

    @NonNull
    @Override
    public List<Integer> onGenerateMenuItemIds(@NonNull List<Integer> internalMenuItemIds) {
        // Item ids and their show-as-action flags pass through unchanged.
        return internalMenuItemIds;
    }

    @Override
    public int onGetShowAsAction(@IdRes int menuId, int showAsActions) {
        return showAsActions;
    }

    /** Runs the action of a main toolbar item; false for items it doesn't know. */
    public boolean onOptionsItemSelectedById(@IdRes int id) {
        // Outline, search and reader toggle through views.views; document info and the thumbnail
        // grid toggle their own visibility, since neither is in that list.
        if (id == PdfActivity.MENU_OPTION_OUTLINE) {
            views.toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
        } else if (id == PdfActivity.MENU_OPTION_SEARCH) {
            views.toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
        } else if (id == PdfActivity.MENU_OPTION_READER_VIEW) {
            views.toggleView(PSPDFKitViews.Type.VIEW_READER);
        } else if (id == PdfActivity.MENU_OPTION_DOCUMENT_INFO && documentInfoView != null) {
            documentInfoView.setVisibility(documentInfoView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == PdfActivity.MENU_OPTION_SHARE) {
            // Without document sharing the item is titled Print and only prints.
            if (getConfiguration().getConfiguration().getEnabledShareFeatures().contains(ShareFeatures.DOCUMENT_SHARING)) showSaveAsDialog();
            else showPrintDialog();
        } else if (id == PdfActivity.MENU_OPTION_THUMBNAIL_GRID && thumbnailGrid != null) {
            thumbnailGrid.setVisibility(thumbnailGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Opening the grid highlights the current page; closing it ends document editing, and
            // a save then reloads the document through documentEditorWriteListener.
            if (thumbnailGrid.getVisibility() == View.VISIBLE) thumbnailGrid.setHighlightedItem(getPageIndex());
            else thumbnailGrid.stopEditing(documentEditorWriteListener);
        } else if (id == PdfActivity.MENU_OPTION_SETTINGS) {
            showSettingsDialog();
        } else if (id == PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS && fragment != null) {
            // NONE enters creation mode with no tool picked; creationToolbarShower then shows the
            // creation toolbar.
            fragment.enterAnnotationCreationMode(AnnotationTool.NONE);
        } else if (id == PdfActivity.MENU_OPTION_SIGNATURE && fragment != null) {
            fragment.enterAnnotationCreationMode(AnnotationTool.SIGNATURE);
        } else {
            // Unknown ids, and known ones whose view or fragment is missing, end here.
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------------------------------

    private void showSettingsDialog() {
        final PdfConfiguration current = getConfiguration().getConfiguration();
        // The dialog starts from the current scroll mode, layout, direction and theme, plus the
        // last saved screen timeout.
        SettingsDialog.show(fragmentManager(), new SettingsOptions(current.getScrollMode(), current.getLayoutMode(),
            current.getScrollDirection(), current.getThemeMode(), screenTimeoutMillis, getConfiguration().getSettingsMenuItemShown()),
            new SettingsDialogListener() {
                @Override
                public void onSettingsSave(@NonNull SettingsOptions changedOptions) {
                    applySettings(changedOptions);
                }
            });
    }

    /** Shows the visible document again under the changed options, on the page it was on. */
    public void applySettings(@NonNull SettingsOptions options) {
        screenTimeoutMillis = options.getScreenTimeoutMillis();
        // Long.MAX_VALUE means no timeout and keeps the screen on; any other value clears the flag
        // and leaves the system timeout in charge.
        if (screenTimeoutMillis == Long.MAX_VALUE) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The configuration is rebuilt rather than changed in place, with the current page stored
        // so that showDocument reopens on it.
        configuration = new PdfActivityConfiguration.Builder(getConfiguration())
            .configuration(new PdfConfiguration.Builder(getConfiguration().getConfiguration())
                .scrollMode(options.getScrollMode())
                .layoutMode(options.getLayoutMode())
                .scrollDirection(options.getScrollDirection())
                .themeMode(options.getThemeMode())
                .build())
            .page(getPageIndex())
            .build();
        // The host applies the new configuration before the fragment is rebuilt with it.
        pdfUi.performApplyConfiguration(configuration);
        DocumentDescriptor visible = getVisibleDocument();
        if (visible != null) showDocument(visible);
    }

    // ------------------------------------------------------------------------------------------
    // Printing and saving
    // ------------------------------------------------------------------------------------------

    public void showPrintDialog() {
        PdfDocument document = getDocument();
        if (document == null || fragment == null) return;
        // The printing flow gets the fragment's current page and the document title.
        new DocumentPrintingFlow(activity, document, null, null, fragment.getPageIndex(), document.getTitle()).performPrint();
    }

    public void performPrint(@NonNull PrintOptions printOptions) {
        PdfDocument document = getDocument();
        // Prints with the given options directly, without a dialog; nothing happens while no
        // document is loaded.
        if (document != null) DocumentPrintManager.get().print(activity, document, printOptions);
    }

    public void showSaveAsDialog() {
        PdfDocument document = getDocument();
        if (document == null || fragment == null) return;
        // The saving flow gets ShareAction.SEND, the current page and the document title.
        new DocumentSavingFlow(activity, document, null, ShareAction.SEND, fragment.getPageIndex(), document.getTitle()).performSave();
    }

    /** Shares an embedded file through the system share menu. */
    private void shareEmbeddedFile(@NonNull EmbeddedFile embeddedFile) {
        final DefaultEmbeddedFileSharingController sharingController = new DefaultEmbeddedFileSharingController(activity);
        // A preparation still pending is disposed first, so only the last picked file reaches the
        // share menu.
        embeddedFileSharing = RxJavaUtils.safelyDispose(embeddedFileSharing);
        embeddedFileSharing = DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(activity, embeddedFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(sharingController::onDocumentPrepared,
                error -> PdfLog.e("PSPDFKit.PdfUi", error, "Could not prepare the embedded file for sharing."));
    }

    // ------------------------------------------------------------------------------------------
    // Immersive mode
    // ------------------------------------------------------------------------------------------

    /** With immersive mode on, a tap on the document hides the user interface, and the next one shows it again. */
    @Override
    public boolean onDocumentClick() {
        // While immersive mode is off the click isn't consumed, so it is handled as usual.
        if (immersiveModeManager == null || !immersiveModeManager.isImmersiveModeEnabled()) return false;
        if (userInterfaceVisible) {
            // Local state and the host are updated first, then the manager is told to enter or
            // leave.
            onEnterImmersiveMode();
            immersiveModeManager.enterImmersiveMode();
        } else {
            onLeaveImmersiveMode();
            immersiveModeManager.leaveImmersiveMode();
        }
        return true;
    }

    @Override
    public void onEnterImmersiveMode() {
        // The guards make repeated calls no-ops, so the host hears each change once, whether it
        // comes from a tap or from the manager.
        if (!userInterfaceVisible) return;
        userInterfaceVisible = false;
        pdfUi.onImmersiveModeChanged(true);
    }

    @Override
    public void onLeaveImmersiveMode() {
        if (userInterfaceVisible) return;
        userInterfaceVisible = true;
        pdfUi.onImmersiveModeChanged(false);
    }

    @Override
    public boolean isUserInterfaceVisible() {
        return userInterfaceVisible;
    }

    // ------------------------------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------------------------------

    @NonNull
    public PSPDFKitViews getViews() {
        return views;
    }

    @NonNull
    public Activity getHostingActivity() {
        return activity;
    }

    @NonNull
    public PdfActivityConfiguration getConfiguration() {
        // Throws until onCreate has read the configuration; addViews and most handlers depend on
        // it.
        if (configuration == null) throw new IllegalStateException("The viewer is not created yet.");
        return configuration;
    }

    @Nullable
    public PdfDocument getDocument() {
        return fragment != null ? fragment.getDocument() : null;
    }

    public int getPageIndex() {
        // 0 while no fragment is bound.
        return fragment != null ? fragment.getPageIndex() : 0;
    }

    public void setPageIndex(int pageIndex) {
        if (fragment != null) fragment.setPageIndex(pageIndex);
    }
}
