/*
 * A bottom navigation bar of tabs kept in step with a ViewPager whose adapter must be an outline
 * pager adapter. The constructor keeps the inflated menu items as templates and then empties the
 * bar. prepareForDisplay re-adds one tab for each page the adapter reports, and any adapter data
 * change empties the bar again. Selection flows both ways: a tapped tab moves the pager, and a
 * page change selects the tab. Each direction detaches the opposite listener while it writes, so
 * the two never trigger each other.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pspdfkit.R;
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.ui.PdfOutlineView;

import java.util.ArrayList;
import java.util.List;

public class OutlinePagerTabView extends FrameLayout
    implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * The visible bar; its menu holds only the tabs added by prepareForDisplay.
     */
    @NonNull private final BottomNavigationView tabButtonsBar;
    @Nullable private ViewPager viewPager;
    @Nullable private PdfOutlineView.OutlinePagerAdapter adapter;

    /**
     * Template items taken from the inflated menu, which supply the group, id, order and icon for
     * the tabs that get rebuilt, and receive the themed icons.
     */
    @NonNull
    private final List<MenuItem> menuItems = new ArrayList<>();

    public OutlinePagerTabView(
        @NonNull final Context context,
        @Nullable final AttributeSet attrs) {
        super(context, attrs);
        final View inflatedLayout = inflate(getContext(), R.layout.pspdf__view_pager_tab_view, this);
        tabButtonsBar =
            (BottomNavigationView) inflatedLayout.findViewById(R.id.pspdf__view_pager_tab_buttons_bar);
        tabButtonsBar.inflateMenu(R.menu.pspdf__menu_pdf_outline_view);
        tabButtonsBar.setOnNavigationItemSelectedListener(this);
        // Disable window insets fitting.
        ViewCompat.setOnApplyWindowInsetsListener(tabButtonsBar, null);

        // The items must be copied out before resetTabButtons clears the menu, otherwise no
        // template would survive.
        for (int idx = 0; idx < tabButtonsBar.getMenu().size(); idx++) {
            MenuItem menuItem = tabButtonsBar.getMenu().getItem(idx);
            menuItems.add(menuItem);
        }

        // The bar starts empty until an adapter is bound and prepareForDisplay runs.
        resetTabButtons();
    }

    private void resetTabButtons() {
        // An empty menu is the signal prepareForDisplay checks before rebuilding tabs.
        tabButtonsBar.getMenu().clear();
    }

    private void restoreCurrentlySelectedItem() {
        // Returns without doing anything unless a pager and an adapter with at least one page are
        // both bound.
        if (adapter == null || adapter.getCount() <= 0 || viewPager == null) {
            return;
        }
        // Restore currently selected item (if menu was reset).
        tabButtonsBar.setOnNavigationItemSelectedListener(null); // prevent infinite loop
        // The listener is detached around this call, so selecting the tab does not route back
        // through onNavigationItemSelected into the pager.
        tabButtonsBar.setSelectedItemId(adapter.getItemTabButtonId(viewPager.getCurrentItem()));
        tabButtonsBar.setOnNavigationItemSelectedListener(this);
    }

    public void bindViewPager(@NonNull final ViewPager viewPager) {
        final PagerAdapter pagerAdapter = viewPager.getAdapter();
        // Throws IllegalArgumentException when the adapter is missing or of any other type,
        // because tab ids are looked up through the outline adapter.
        if (!(pagerAdapter instanceof PdfOutlineView.OutlinePagerAdapter)) {
            throw new IllegalArgumentException(
                "bindViewPager() was called with ViewPager that does not have an"
                    + " OutlinePagerAdapter set.");
        }
        this.adapter = (PdfOutlineView.OutlinePagerAdapter) pagerAdapter;
        this.viewPager = viewPager;
        // Page changes from swiping now reach onPageSelected, which keeps the selected tab in
        // step.
        viewPager.addOnPageChangeListener(this);

        // Each adapter data change clears the tabs, and the next prepareForDisplay rebuilds them
        // from the adapter's current pages.
        final DataSetObserver observer =
            new DataSetObserver() {
                @Override
                public void onChanged() {
                    resetTabButtons();
                }
            };
        pagerAdapter.registerDataSetObserver(observer);
    }

    @UiThread
    public void prepareForDisplay() {
        // Check if the tab bar buttons need to be added.
        if (tabButtonsBar.getMenu().size() == 0 && adapter != null) {
            // Tabs are only added when the menu is empty and an adapter is bound, so repeated
            // calls don't duplicate them. For each adapter position, every template whose id
            // matches is added with its own order, localized title and current icon.
            for (int i = 0; i < adapter.getCount(); i++) {
                final int menuId = adapter.getItemTabButtonId(i);

                for (final MenuItem menuItem : menuItems) {
                    if (menuItem.getItemId() == menuId) {
                        tabButtonsBar
                            .getMenu()
                            .add(
                                menuItem.getGroupId(),
                                menuItem.getItemId(),
                                menuItem.getOrder(),
                                getLocalizedStringForMenuItem(getContext(), menuItem))
                            .setIcon(menuItem.getIcon());
                    }
                }
            }
        }

        // Runs even when the menu was not rebuilt, so the highlighted tab always follows the
        // pager's current page.
        restoreCurrentlySelectedItem();
    }

    public void applyTheme(@NonNull final OutlineViewThemeConfiguration themeConfig) {
        tabButtonsBar.setBackgroundColor(themeConfig.navigationTabBackgroundColor);
        // The checked state maps to the selected color, and the empty state set matches everything
        // else, so unselected tabs get the plain icon color.
        final ColorStateList tabItemsColorState =
            new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}},
                new int[] {
                    themeConfig.navigationTabIconsColorSelected, themeConfig.navigationTabIconsColor
                });
        tabButtonsBar.setItemIconTintList(tabItemsColorState);
        tabButtonsBar.setItemTextColor(tabItemsColorState);
        // Icons are set on the template items, so they show up on tabs added by a later rebuild in
        // prepareForDisplay, which copies each template's icon.
        for (final MenuItem menuItem : menuItems) {
            if (menuItem.getItemId() == R.id.pspdf__menu_pdf_outline_view_outline) {
                menuItem.setIcon(themeConfig.navigationTabOutlineIcon);
            } else if (menuItem.getItemId() == R.id.pspdf__menu_pdf_outline_view_bookmarks) {
                menuItem.setIcon(themeConfig.navigationTabBookmarksIcon);
            } else if (menuItem.getItemId() == R.id.pspdf__menu_pdf_outline_view_annotations) {
                menuItem.setIcon(themeConfig.navigationTabAnnotationsIcon);
            } else if (menuItem.getItemId() == R.id.pspdf__menu_pdf_outline_view_document_info) {
                menuItem.setIcon(themeConfig.navigationTabDocumentInfoIcon);
            } else if (menuItem.getItemId() == R.id.pspdf__menu_pdf_outline_embedded_documents) {
                menuItem.setIcon(themeConfig.navigationTabEmbeddedFilesIcon);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Reports the selection as not handled while no pager is bound.
        if (viewPager == null || adapter == null) {
            return false;
        }

        // The page listener is removed while the pager moves, so onPageSelected does not select
        // the tab again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.setCurrentItem(adapter.getPositionOfItemWithTabButtonId(item.getItemId()));
        viewPager.addOnPageChangeListener(this);
        return true;
    }

    @Override
    public void onPageScrolled(
        final int position,
        final float positionOffset,
        final int positionOffsetPixels) {}

    @Override
    public void onPageSelected(final int position) {
        if (adapter != null) {
            // Same guard as restoreCurrentlySelectedItem: detaching the navigation listener keeps
            // this tab change from moving the pager back.
            tabButtonsBar.setOnNavigationItemSelectedListener(null); // prevent infinite loop
            tabButtonsBar.setSelectedItemId(adapter.getItemTabButtonId(position));
            tabButtonsBar.setOnNavigationItemSelectedListener(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {}

    /**
     * Maps each known outline tab id to its localized title; any other id gets an empty title.
     */
    private String getLocalizedStringForMenuItem(@NonNull final Context context, @NonNull final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == R.id.pspdf__menu_pdf_outline_view_outline) {
            return LocalizationUtils.getString(context,
                R.string.pspdf__activity_menu_outline);
        } else if (itemId == R.id.pspdf__menu_pdf_outline_view_bookmarks) {
            return LocalizationUtils.getString(context,
                R.string.pspdf__bookmarks);
        } else if (itemId == R.id.pspdf__menu_pdf_outline_view_document_info) {
            return LocalizationUtils.getString(context,
                R.string.pspdf__document_info);
        } else if (itemId == R.id.pspdf__menu_pdf_outline_view_annotations) {
            return LocalizationUtils.getString(context,
                R.string.pspdf__annotations);
        } else if (itemId == R.id.pspdf__menu_pdf_outline_embedded_documents) {
            return LocalizationUtils.getString(context,
                R.string.pspdf__embedded);
        }
        return "";
    }
}
