package com.pspdfkit.internal.ui.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * This class represents the actual toolbar being incorporated inside dialogs.
 */
public class DialogToolbar extends Toolbar {


    private final DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle;

    /**
     * The style is kept for the executor's lifetime, so the status bar color and menu icon tints
     * derived later use the same colors as the title and background set here.
     */
    public DialogToolbar(final Context context, final DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle) {
        super(context);
        this.dialogTitleViewStyle = dialogTitleViewStyle;
        setTitleTextColor(dialogTitleViewStyle.getTitleTextColor());
        final ColorDrawable titleDrawable = new ColorDrawable(dialogTitleViewStyle.getTitleColor());
        ViewCompat.setBackground(this, titleDrawable);
    }

    /**
     * Sets the status bar color of the parent dialogs window to match that of the title color.
     *
     * @param dialogWindow the window of the parent dialog, can be {@code null}.
     */
    public void setStatusBarColorMatchingTheToolbarBackground(@Nullable final Window dialogWindow) {
        // The status bar gets a darkened variant of the toolbar background, not the same color, so
        // the two stay distinguishable.
        ColorUtils.setStatusBarColor(dialogWindow, ColorUtils.darkenColor(dialogTitleViewStyle.getTitleColor()));
    }

    @Override
    public void inflateMenu(final int resId) {
        // Icons only exist after the base class inflates the menu, so tinting has to follow this
        // call; any item added later by other means keeps its original icon color.
        super.inflateMenu(resId);
        for (int i = 0; i < getMenu().size(); i++) {
            MenuItem item = getMenu().getItem(i);
            // Icons are tinted with the title text color so they read against the title background
            // like the title itself.
            item.setIcon(ViewUtils.tintDrawable(item.getIcon(), dialogTitleViewStyle.getTitleTextColor()));
        }
    }

    /**
     * Convenience method to set visibility of menu items.
     *
     * @param menuItemId    The menu item from the menu file.
     * @param displayStatus Use {@code true} to show and {@code false} to hide the item.
     */
    public void setMenuItemDisplayed(@IdRes int menuItemId, boolean displayStatus) {
        // An id not present in the inflated menu is ignored, not reported.
        final MenuItem menuItem = getMenu().findItem(menuItemId);
        if (menuItem != null) {
            menuItem.setVisible(displayStatus);
        }
    }

}
