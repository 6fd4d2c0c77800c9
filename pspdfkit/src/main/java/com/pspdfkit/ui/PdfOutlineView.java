/*
 * A vertical layout with a ViewPager over a tab bar, whose pages are list views built from the
 * activity configuration and held by the adapter. The document and configuration are stored here
 * and handed to every tab, both when set and whenever the tabs are rebuilt, so setDocument and
 * setActivityConfiguration may come in either order. Swiping, show and hide all go through
 * showOnly, so only the visible tab is in its shown state. Taps inside tabs reach the four
 * nullable tap listeners, and page changes from the document listener reach the bookmark list.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.views.outline.AnnotationListView;
import com.pspdfkit.internal.views.outline.BookmarkListView;
import com.pspdfkit.internal.views.outline.DocumentInfoListView;
import com.pspdfkit.internal.views.outline.OutlineListView;
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView;
import com.pspdfkit.internal.views.outline.embed.EmbeddedFilesListView;
import com.pspdfkit.internal.views.utils.OutlinePagerTabView;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline pager: tabs for the table of contents, bookmarks, the annotation list, the document
 * info and the embedded files, as the activity configuration enables them, with a tab bar below.
 * Taps on entries are handed to the listeners; the hosting UI moves to the page.
 */
public class PdfOutlineView extends LinearLayout implements PSPDFKitViews.PSPDFView {

    /** Told when an entry of the table of contents was tapped. */
    public interface OnOutlineElementTapListener {
        void onOutlineElementTap(@NonNull PdfOutlineView outlineView, @NonNull OutlineElement outlineElement);
    }

    /** Told when a bookmark was tapped. */
    public interface OnBookmarkTapListener {
        void onBookmarkTap(@NonNull PdfOutlineView outlineView, @NonNull Bookmark bookmark);
    }

    /** Told when an annotation of the annotation list was tapped. */
    public interface OnAnnotationTapListener {
        void onAnnotationTap(@NonNull PdfOutlineView outlineView, @NonNull Annotation annotation);
    }

    /** Told when an embedded file was tapped. */
    public interface OnEmbeddedFileTapListener {
        void onEmbeddedFileTap(@NonNull PdfOutlineView outlineView, @NonNull EmbeddedFile embeddedFile);
    }

    @NonNull private final ViewPager viewPager;
    @NonNull private final OutlinePagerTabView tabView;
    /**
     * Created at field initialisation so it exists before the constructor attaches it to the
     * pager; its tab list is also what setDocument and clearDocument walk.
     */
    @NonNull private final OutlinePagerAdapter pagerAdapter = new OutlinePagerAdapter();
    @NonNull private final OutlineViewThemeConfiguration themeConfiguration;
    @NonNull private final ListenerCollection<OnVisibilityChangedListener> visibilityListeners = new ListenerCollection<>();

    /**
     * The tab lambdas read these fields at tap time, so a listener set after
     * setActivityConfiguration still takes effect; while a field is null, that kind of tap is
     * dropped.
     */
    @Nullable private OnOutlineElementTapListener onOutlineElementTapListener;
    @Nullable private OnBookmarkTapListener onBookmarkTapListener;
    @Nullable private OnAnnotationTapListener onAnnotationTapListener;
    @Nullable private OnEmbeddedFileTapListener onEmbeddedFileTapListener;

    /**
     * Kept so that tabs created later by setActivityConfiguration receive the same document;
     * clearDocument resets both to null.
     */
    @Nullable private PdfDocument document;
    @Nullable private PdfConfiguration configuration;
    /**
     * The only tab that needs the current page; null when the configuration leaves the bookmark
     * list out.
     */
    @Nullable private BookmarkListView bookmarkListView;
    /**
     * Last page index reported through documentListener, 0 until the first report; given to a
     * newly built bookmark list so it starts with the current page.
     */
    private int currentPageIndex;

    /**
     * Only page changes are handled; this has an effect only once the object returned by
     * getDocumentListener is registered somewhere.
     */
    @NonNull private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
            currentPageIndex = pageIndex;
            if (bookmarkListView != null) {
                bookmarkListView.setCurrentPageIndex(pageIndex);
            }
        }
    };

    public PdfOutlineView(@NonNull Context context) {
        this(context, null);
    }

    public PdfOutlineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        themeConfiguration = new OutlineViewThemeConfiguration(context);
        setBackgroundColor(themeConfiguration.backgroundColor);

        viewPager = new ViewPager(context);
        // Gives the pager a unique id, which Android view state saving needs.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(pagerAdapter);
        // Selecting a page, by swipe or tab bar, makes the new tab shown and the previously
        // displayed one hidden.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.showOnly(position);
            }
        });
        // Zero height with weight 1 lets the pager take all height the wrap_content tab bar leaves
        // over.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        tabView = new OutlinePagerTabView(context, null);
        tabView.bindViewPager(viewPager);
        tabView.applyTheme(themeConfiguration);
        addView(tabView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden; since show returns early when already visible, this is what lets the
        // first show notify its listeners.
        setVisibility(GONE);
    }

    /** Creates the tabs that the configuration enables. */
    public void setActivityConfiguration(@NonNull PdfActivityConfiguration activityConfiguration) {
        // The order of the checks below is the order of the pages: outline, bookmarks,
        // annotations, document info, embedded files.
        final List<OutlinePagerBaseView<?>> tabs = new ArrayList<>();
        // Cleared first so that, if bookmarks are now disabled, documentListener no longer updates
        // an old bookmark list.
        bookmarkListView = null;
        if (activityConfiguration.isOutlineEnabled()) {
            final OutlineListView outlineListView = new OutlineListView(getContext(), (view, element) -> {
                if (onOutlineElementTapListener != null) onOutlineElementTapListener.onOutlineElementTap(this, element);
            });
            outlineListView.setShowPageLabels(activityConfiguration.isShowPageLabels());
            tabs.add(outlineListView);
        }
        if (activityConfiguration.isBookmarkListEnabled()) {
            bookmarkListView = new BookmarkListView(getContext(), (view, bookmark) -> {
                if (onBookmarkTapListener != null) onBookmarkTapListener.onBookmarkTap(this, bookmark);
            });
            bookmarkListView.setBookmarkEditingEnabled(activityConfiguration.isBookmarkEditingEnabled());
            bookmarkListView.setCurrentPageIndex(currentPageIndex);
            tabs.add(bookmarkListView);
        }
        if (activityConfiguration.isAnnotationListEnabled()) {
            final AnnotationListView annotationListView = new AnnotationListView(getContext(), (view, annotation) -> {
                if (onAnnotationTapListener != null) onAnnotationTapListener.onAnnotationTap(this, annotation);
            }, null);
            annotationListView.setListedAnnotationTypes(activityConfiguration.getListedAnnotationTypes());
            annotationListView.setAnnotationListReorderingEnabled(activityConfiguration.isAnnotationListReorderingEnabled());
            tabs.add(annotationListView);
        }
        // Document info gets a tab only when enabled and not configured as separate from the
        // outline.
        if (activityConfiguration.isDocumentInfoViewEnabled() && !activityConfiguration.isDocumentInfoViewSeparated()) {
            tabs.add(new DocumentInfoListView(getContext()));
        }
        if (activityConfiguration.isEmbeddedFilesViewEnabled()) {
            tabs.add(new EmbeddedFilesListView(getContext(), (view, embeddedFile) -> {
                if (onEmbeddedFileTapListener != null) onEmbeddedFileTapListener.onEmbeddedFileTap(this, embeddedFile);
            }));
        }
        for (final OutlinePagerBaseView<?> tab : tabs) {
            tab.applyTheme(themeConfiguration);
            // A tab asking to hide closes the whole outline view, including visibility listener
            // calls.
            tab.setOnHideListener(view -> hide());
            // Still null if setDocument has not run yet; setDocument will then pass it to these
            // tabs.
            if (document != null) {
                // The cast requires the document to be an InternalPdfDocument; any other
                // PdfDocument throws ClassCastException here.
                tab.setDocument((InternalPdfDocument) document, configuration);
            }
        }
        // Replaces the adapter's pages; old tab views the pager still holds are dropped through
        // getItemPosition.
        pagerAdapter.setTabs(tabs);
        tabView.prepareForDisplay();
    }

    public void setOnOutlineElementTapListener(@Nullable OnOutlineElementTapListener listener) {
        onOutlineElementTapListener = listener;
    }

    public void setOnBookmarkTapListener(@Nullable OnBookmarkTapListener listener) {
        onBookmarkTapListener = listener;
    }

    public void setOnAnnotationTapListener(@Nullable OnAnnotationTapListener listener) {
        onAnnotationTapListener = listener;
    }

    public void setOnEmbeddedFileTapListener(@Nullable OnEmbeddedFileTapListener listener) {
        onEmbeddedFileTapListener = listener;
    }

    @NonNull
    @Override
    public PSPDFKitViews.Type getPSPDFViewType() {
        return PSPDFKitViews.Type.VIEW_OUTLINE;
    }

    @Override
    public void show() {
        // Repeated calls do nothing, so listeners get onShow once per transition.
        if (isDisplayed()) return;
        setVisibility(VISIBLE);
        tabView.prepareForDisplay();
        // Puts the currently selected tab into its shown state, which hide had taken away.
        pagerAdapter.showOnly(viewPager.getCurrentItem());
        for (final OnVisibilityChangedListener listener : visibilityListeners) {
            listener.onShow(this);
        }
    }

    @Override
    public void hide() {
        if (!isDisplayed()) return;
        setVisibility(GONE);
        // -1 matches no index, so every displayed tab gets onHide.
        pagerAdapter.showOnly(-1);
        for (final OnVisibilityChangedListener listener : visibilityListeners) {
            listener.onHide(this);
        }
    }

    @Override
    public boolean isDisplayed() {
        // INVISIBLE counts as not displayed, just like GONE.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        this.document = document;
        this.configuration = configuration;
        // Reaches only tabs that exist now; tabs built later get the stored document in
        // setActivityConfiguration.
        for (final OutlinePagerBaseView<?> tab : pagerAdapter.tabs) {
            tab.setDocument((InternalPdfDocument) document, configuration);
        }
    }

    @Override
    public void clearDocument() {
        document = null;
        configuration = null;
        for (final OutlinePagerBaseView<?> tab : pagerAdapter.tabs) {
            tab.setDocument(null, null);
        }
    }

    @NonNull
    @Override
    public DocumentListener getDocumentListener() {
        return documentListener;
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.add(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.remove(listener);
    }

    /** The pages of the outline pager, one per tab; the tab bar reads their button ids. */
    public static class OutlinePagerAdapter extends PagerAdapter {

        @NonNull private final List<OutlinePagerBaseView<?>> tabs = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not affect the pages, then tells the pager the data changed.
         */
        void setTabs(@NonNull List<OutlinePagerBaseView<?>> tabs) {
            this.tabs.clear();
            this.tabs.addAll(tabs);
            notifyDataSetChanged();
        }

        /** Shows the tab at the position and hides the others; -1 hides all. */
        void showOnly(int position) {
            // With three tabs and position 1, tab 1 gets onShow even if already shown, while tabs
            // 0 and 2 get onHide only if currently displayed.
            for (int i = 0; i < tabs.size(); i++) {
                final OutlinePagerBaseView<?> tab = tabs.get(i);
                if (i == position) {
                    tab.onShow();
                } else if (tab.isDisplayed()) {
                    tab.onHide();
                }
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @IdRes
        public int getItemTabButtonId(@IntRange(from = 0) int position) {
            return tabs.get(position).getTabButtonId();
        }

        /**
         * Linear search by tab button id; an id that no tab has yields 0, selecting the first page
         * rather than failing.
         */
        public int getPositionOfItemWithTabButtonId(@IdRes int tabButtonId) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).getTabButtonId() == tabButtonId) return i;
            }
            return 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each tab is one long-lived view: it is added to the pager here and removed in
            // destroyItem, then added again when the pager needs that page once more.
            final OutlinePagerBaseView<?> tab = tabs.get(position);
            container.addView(tab);
            return tab;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * After setTabs, a tab still in the list reports its new index, while one no longer listed
         * returns POSITION_NONE so the pager removes it; for example, a tab moving from index 2 to
         * 1 reports 1.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            final int index = tabs.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
    }
}
