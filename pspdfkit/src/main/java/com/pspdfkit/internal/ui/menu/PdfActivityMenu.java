package com.pspdfkit.internal.ui.menu;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.List;

/**
 * Builds and updates the activity's options menu from a Configuration. Visibility is tracked here
 * and applied in onPrepareOptionsMenu.
 */
public class PdfActivityMenu {

    @NonNull
    private final Configuration configuration;
    @NonNull
    private final OnMenuItemsGenerateListener onMenuItemsGenerateListener;
    @NonNull
    private final OnPrepareDefaultMenuItemListener onPrepareDefaultMenuItemListener;

    private boolean isMenuShown = true;

    public PdfActivityMenu(@NonNull Configuration configuration,
                           @NonNull OnMenuItemsGenerateListener onMenuItemsGenerateListener,
                           @NonNull OnPrepareDefaultMenuItemListener onPrepareDefaultMenuItemListener) {
        this.configuration = configuration;
        this.onMenuItemsGenerateListener = onMenuItemsGenerateListener;
        this.onPrepareDefaultMenuItemListener = onPrepareDefaultMenuItemListener;
    }

    /**
     * Generates menu based on configuration and parameters passed from host activity.
     *
     * @param menu Menu to create and put items onto.
     */
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(final @NonNull Menu menu) {
        // Only MenuBuilder can show icons in the overflow menu. Other Menu implementations are
        // left unchanged.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // We manage menu items ourselves, so we instantly clear any previous items if any were set there.
        // We don't accidentally break any implementation of this class this way, because we never
        // add any menu items here that could be used on later stages.
        menu.clear();

        // First, add all application menu items as placeholders on the definite order specified
        // by the host activity. We need to add placeholders so setShowAsActions wouldn't mess up
        // displayed menu actions order.
        for (Integer customItemId : onMenuItemsGenerateListener.onGenerateMenuItemIds(configuration.getDefaultMenuItemIds())) {
            // Null ids from the listener are skipped. Unboxing them in menu.add would throw.
            if (customItemId == null) {
                continue;
            }
            // The title is empty for now. Default items get their titles in the loop below, and
            // custom items keep the empty title here.
            menu.add(Menu.NONE, customItemId, Menu.NONE, "");
        }

        // Then, apply title to default menu items.
        for (Integer itemId : configuration.getDefaultMenuItemIds()) {
            // A default id is skipped when the listener did not return it, so the listener decides
            // which default items appear.
            final MenuItem menuItem = menu.findItem(itemId);
            if (menuItem != null) {
                menuItem.setTitle(configuration.getMenuItemTitle(itemId));
            }
        }

        return true;
    }

    /**
     * Sets visibility of menu items, applies icons and showAsAction settings.
     *
     * @param menu Menu to manage.
     * @return True if successful.
     */
    public boolean onPrepareOptionsMenu(final @NonNull Menu menu) {
        // Manage default item actions.
        for (Integer itemId : configuration.getDefaultMenuItemIds()) {
            final MenuItem menuItem = menu.findItem(itemId);
            if (menuItem != null) {
                menuItem.setIcon(configuration.getMenuItemIcon(itemId));

                final int showAsAction = configuration.getShowAsAction(itemId);
                // The listener has the final say over the configured show-as-action flags for each
                // default item.
                final int finalShowAsActions = onPrepareDefaultMenuItemListener.onGetShowAsAction(itemId, showAsAction);

                menuItem.setShowAsAction(finalShowAsActions);
                menuItem.setEnabled(configuration.isMenuItemEnabled(itemId));
            }
        }

        // Apply the current visibility to all menu items.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(isMenuShown);
        }

        return true;
    }

    /**
     * Makes the menu visible.
     */
    public void showMenu() {
        // Takes effect only on the next onPrepareOptionsMenu, so the caller has to get the menu
        // prepared again.
        isMenuShown = true;
    }

    /**
     * Hides the menu items.
     */
    public void hideMenu() {
        // Like showMenu, this takes effect only on the next onPrepareOptionsMenu.
        isMenuShown = false;
    }

    /**
     * Interface for listening for items that are generated
     * in {@link PdfActivityMenu#onCreateOptionsMenu(Menu)}.
     */
    public interface OnMenuItemsGenerateListener {
        /**
         * Called when the menu is being created, with the default menu item ids.
         * <p>
         * This method should return custom applications menu item ids that will be added to the menu.
         * Implementing classes can also specify whichever order and amount they wish, based on the application’s needs.
         *
         * @param internalMenuItemIds Default menu item ids that are present at the time of menu creation. Entries in this
         *                            list might be modified on this callback.
         * @return List of menuIds that are being generated.
         */
        @NonNull
        @IdRes List<Integer> onGenerateMenuItemIds(@NonNull @IdRes final List<Integer> internalMenuItemIds);

    }

    /**
     * Interface for modifying default menu item behavior when it's being created.
     */
    public interface OnPrepareDefaultMenuItemListener {
        /**
         * Dynamically changes menu item config that is being created.
         *
         * @param menuId        Id of the menu item that its show action is being generated.
         * @param showAsActions Current action that will be applied to the menu item.
         * @return Desired show action that you want the menu item to have.
         */
        int onGetShowAsAction(@IdRes int menuId, int showAsActions);
    }

    /**
     * Interface that needs to be implemented to supply PdfActivity with data for menu customization.
     */
    public interface Configuration {
        /**
         * @return Default menu item ids that are present when activity initializes. You can alter them and
         * change callback when returned menu items might be displayed.
         * @see OnMenuItemsGenerateListener#onGenerateMenuItemIds(List)
         */
        @NonNull
        @IdRes List<Integer> getDefaultMenuItemIds();

        /**
         * @return Default menu item title for each default menu item.
         * @see OnMenuItemsGenerateListener#onGenerateMenuItemIds(List)
         */
        @Nullable String getMenuItemTitle(@IdRes int menuItemId);

        /**
         * @return Default menu item icon drawable for each default menu item.
         * @see OnMenuItemsGenerateListener#onGenerateMenuItemIds(List)
         */
        @Nullable Drawable getMenuItemIcon(@IdRes int menuItemId);

        /**
         * @return Default menu item enabled state for each default menu item.
         * @see OnMenuItemsGenerateListener#onGenerateMenuItemIds(List)
         */
        boolean isMenuItemEnabled(@IdRes int menuItemId);

        /**
         * @return Default menu item show action flags for each default menu item.
         * @see OnMenuItemsGenerateListener#onGenerateMenuItemIds(List)
         */
        int getShowAsAction(@IdRes int menuItemId);
    }
}
