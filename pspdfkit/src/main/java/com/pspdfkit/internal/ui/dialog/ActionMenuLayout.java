/*
 * Builds the content view of the action menu dialog inside a theme resolved from the action menu
 * style attribute. init inflates the layout, reads the colors, adds a title and sets up two grids:
 * one for fixed items and one for standard items. The colors must be read first because the title
 * background and the adapters use them. setMenuItems splits items by type into the two grids and
 * hides a grid that is empty. Taps and long presses in either grid go to the parent dialog.
 */
package com.pspdfkit.internal.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout for {@link ActionMenuDialog}.
 */
class ActionMenuLayout extends FrameLayout {

    /**
     * Styleable attribute set used to read the action menu colors.
     */
    public static final int[] ATTRS = R.styleable.pspdf__ActionMenu;

    /** XML attribute for overriding the default style attribute for {@link ActionMenuDialog} */
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__actionMenuStyle;

    /** Default style resource to use with {@link ActionMenuDialog} */
    public static final int DEF_STYLE_RES = R.style.PSPDFKit_ActionMenu;

    /**
     * Receives every item tap and long press from both grids.
     */
    @NonNull private final ActionMenuDialog parent;
    /**
     * Assigned during init from the constructor, so these are set before any public method runs.
     */
    @NonNull private DialogTitleView menuTitle;
    @NonNull private RecyclerView standardMenuList;
    @NonNull private RecyclerView fixedMenuList;
    @NonNull private ActionMenuAdapter standardMenuListAdapter;
    @NonNull private ActionMenuAdapter fixedMenuListAdapter;

    /**
     * Filled from the action menu style in init, with built-in defaults for attributes that are
     * not set.
     */
    @ColorInt public int backgroundColor;
    @ColorInt public int fixedActionsIconBackgroundColor;
    @ColorInt public int fixedActionsPanelBackgroundColor;
    @ColorInt public int labelColor;
    /**
     * Minimum cell width in dp. It is passed with MIN_GRID_COLUMNS to the
     * AutoSpanGridLayoutManager of both grids.
     */
    public static final int MENU_ITEM_WIDTH_DP = 120;
    private static final int MIN_GRID_COLUMNS = 3;

    public ActionMenuLayout(@NonNull ActionMenuDialog parent) {
        // getTheme is static because it must run before super. The wrapper makes inflation and
        // style lookups use the action menu theme.
        super(new ContextThemeWrapper(parent.getContext(), getTheme(parent.getContext())));
        this.parent = parent;
        init();
    }

    @StyleRes
    private static int getTheme(@NonNull Context context) {
        return ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES);
    }

    private void init() {
        // Inflated without attaching, then added with explicit MATCH_PARENT so it fills this
        // frame.
        ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.pspdf__action_menu_layout, this, false);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = ActionMenuDialog.getActionMenuStyle(getContext());

        // Defaults if unset: white background, the library's label and fixed-panel colors, and the
        // theme's colorPrimary for fixed icon circles.
        backgroundColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__backgroundColor, Color.WHITE);
        labelColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__labelColor,
                                ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_label_color));
        fixedActionsPanelBackgroundColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__fixedActionsPanelBackgroundColor,
                                                      ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_fixed_items_background));
        fixedActionsIconBackgroundColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__fixedActionsIconBackground,
                                                     ThemeUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color));
        // The TypedArray must not be used after recycle, so every value is read first.
        a.recycle();

        // Must follow the color reads: the title uses backgroundColor, and the fixed adapter uses
        // the fixed-panel colors.
        prepareShareLabel(root);
        prepareFixedMenuItemsLayout(root);
        prepareShareList(root);

        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layout);

        setFitsSystemWindows(true);
    }

    private void prepareShareLabel(@NonNull ViewGroup root) {
        ModalDialogStyle dialogStyle = new ModalDialogStyle(getContext());

        menuTitle = new DialogTitleView(getContext(), dialogStyle);

        // Index 0 places the title before the inflated children.
        root.addView(menuTitle, 0);

        menuTitle.setTitle(R.string.pspdf__share);

        // Only the top corners are rounded.
        int radius = dialogStyle.getCornerRadius() + 2;
        // Radius is the style's corner radius plus 2. A radius of 8 gives 10 in the first four
        // entries and 0 in the last four.
        ViewUtils.setRoundedCornersBackground(root, backgroundColor, new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
    }

    private void prepareShareList(@NonNull View root) {
        // Passing 0 gives standard items no icon background.
        standardMenuListAdapter = new ActionMenuAdapter(getActionMenuLayoutListener(), 0, labelColor);
        standardMenuList = configureRecyclerView(root, R.id.pspdf__standard_menu_recycler_view, standardMenuListAdapter);
    }

    private void prepareFixedMenuItemsLayout(View root) {
        // Fixed items get circular icon backgrounds, and their whole grid gets the panel
        // background color.
        fixedMenuListAdapter = new ActionMenuAdapter(getActionMenuLayoutListener(), fixedActionsIconBackgroundColor, labelColor);
        fixedMenuList = configureRecyclerView(root, R.id.pspdf__fixed_menu_recycler_view, fixedMenuListAdapter);
        fixedMenuList.setBackgroundColor(fixedActionsPanelBackgroundColor);
    }

    @NonNull
    private ActionMenuAdapter.ActionMenuAdapterListener getActionMenuLayoutListener() {
        // Each call makes a new listener that only forwards to the parent dialog. The long-press
        // result comes back from the dialog, so the dialog decides whether the press is consumed.
        return new ActionMenuAdapter.ActionMenuAdapterListener() {

            @Override
            public void onItemClick(@NonNull ActionMenuItem item) {
                parent.onItemClick(item);
            }

            @Override
            public boolean onItemLongClick(@NonNull ActionMenuItem item) {
                return parent.onItemLongClick(item);
            }
        };
    }

    @NonNull
    private RecyclerView configureRecyclerView(@NonNull View root, @IdRes int id, @NonNull ActionMenuAdapter shareMenuListAdapter) {
        RecyclerView recyclerView;
        recyclerView = root.findViewById(id);
        // Keeps the grid from taking part in nested scrolling with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Both grids share the same column rules.
        recyclerView.setLayoutManager(new AutoSpanGridLayoutManager(getContext(), MIN_GRID_COLUMNS, ViewUtils.dpToPx(getContext(), MENU_ITEM_WIDTH_DP)));
        recyclerView.setAdapter(shareMenuListAdapter);

        return recyclerView;
    }

    /**
     * Sets the content of the menu. Items of type fixed go to the fixed list, all others to the
     * standard list.
     *
     * @param items The unordered list of all menu items.
     */
    public void setMenuItems(@NonNull final List<ActionMenuItem> items) {
        // Splitting keeps input order. For example, [A fixed, B, C fixed] gives fixed [A, C] and
        // standard [B].
        List<ActionMenuItem> fixedMenuItems = new ArrayList<>();
        List<ActionMenuItem> menuItems = new ArrayList<>();
        for (ActionMenuItem item : items) {
            if (item.getItemType() == ActionMenuItem.MenuItemType.FIXED) {
                fixedMenuItems.add(item);
            } else {
                menuItems.add(item);
            }
        }

        setFixedMenuItems(fixedMenuItems);
        setStandardMenuItems(menuItems);
    }

    private void setFixedMenuItems(@NonNull List<ActionMenuItem> items) {
        fixedMenuListAdapter.setItems(items);
        // An empty list hides the grid with GONE, so it takes no space; a non-empty list shows it
        // again.
        fixedMenuList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setStandardMenuItems(@NonNull List<ActionMenuItem> items) {
        standardMenuListAdapter.setItems(items);
        standardMenuList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the title of the menu.
     *
     * @param title the title of the menu. If title is {@code null} no title will be shown in the
     *              menu.
     */
    public void setTitle(@Nullable String title) {
        if (title == null) {
            menuTitle.setVisibility(GONE);
        } else {
            menuTitle.setVisibility(VISIBLE);
            menuTitle.setTitle(title);
        }
    }

    public int getTitleHeight() {
        // A hidden title counts as 0 height, so callers that size the dialog from this value
        // reserve no space for it.
        return menuTitle.getVisibility() == VISIBLE ? menuTitle.getTitleHeight() : 0;
    }
}
