package com.pspdfkit.internal.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog showing an action menu: a title above a grid of fixed items and a grid of standard
 * items. Clicks go to its listener; a click also closes the dialog.
 */
public class ActionMenuDialog extends AppCompatDialogFragment {

    /** Told about clicks on the items of the menu. */
    public interface ActionMenuDialogListener {
        void onItemClick(@NonNull ActionMenuItem item);

        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    @NonNull private List<ActionMenuItem> menuItems = new ArrayList<>();
    @Nullable private String title;
    @Nullable private ActionMenuDialogListener listener;

    /** Reads the action menu style of the theme; the caller recycles the array. */
    @NonNull
    static TypedArray getActionMenuStyle(@NonNull Context context) {
        return context.getTheme().obtainStyledAttributes(null, ActionMenuLayout.ATTRS, ActionMenuLayout.DEF_STYLE_ATTR, ActionMenuLayout.DEF_STYLE_RES);
    }

    public void setMenu(@Nullable String title, @NonNull List<ActionMenuItem> menuItems, @Nullable ActionMenuDialogListener listener) {
        this.title = title;
        this.menuItems = new ArrayList<>(menuItems);
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ActionMenuLayout layout = new ActionMenuLayout(this);
        layout.setTitle(title);
        layout.setMenuItems(menuItems);
        return layout;
    }

    void onItemClick(@NonNull ActionMenuItem item) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    boolean onItemLongClick(@NonNull ActionMenuItem item) {
        return listener != null && listener.onItemLongClick(item);
    }
}
