/*
 * Shows document info groups in a list, keeping every group in documentInfoGroups and a filtered
 * copy in documentInfoGroupsToShow that getCount and getItem read from. Each change to the groups,
 * the edit-mode flag or the theme goes through notifyDataSetChanged, which rebuilds the filtered
 * copy before the list is told to redraw. getView binds one group per row: it sets the title and a
 * theme-tinted icon, then rebuilds the group's item rows from scratch. Each row is either a
 * page-binding picker or an editable text field. The edit-mode flag decides which groups and items
 * appear and whether values can be changed.
 */
package com.pspdfkit.internal.ui.documentinfo;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration;
import com.pspdfkit.internal.documentinfo.mvp.DocumentInfoContract;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.listeners.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing {@link DocumentInfoGroup} items in a list.
 */
public class DocumentInfoAdapter extends ArrayAdapter<DocumentInfoGroup> implements DocumentInfoContract.Adapter {

    /**
     * All groups in insertion order, whether visible or not; the visible list is always derived
     * from this one.
     */
    @NonNull
    private final List<DocumentInfoGroup> documentInfoGroups = new ArrayList<>();

    /**
     * Rebuilt only by refreshGroupsToShow, so it is stale until notifyDataSetChanged runs after a
     * change.
     */
    @NonNull
    private final List<DocumentInfoGroup> documentInfoGroupsToShow = new ArrayList<>();

    /**
     * Read at bind time, so flipping it has no visible effect until rows are rebound.
     */
    private boolean isInEditMode = false;

    /**
     * Read in getView, so a theme set by applyTheme reaches rows only when they are rebound.
     */
    @NonNull
    private OutlineViewThemeConfiguration themeConfiguration;

    /** Instantiates a new document info adapter. */
    public DocumentInfoAdapter(@NonNull final Context context) {
        // The base class's own item list and layout resource go unused, because getCount, getItem
        // and getView are all overridden.
        super(context, 0);
        themeConfiguration = new OutlineViewThemeConfiguration(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View reusedView, @NonNull ViewGroup parent) {
        View rootView;

        // Inflate our R.layout.pspdf__document_info_group
        if (reusedView == null) {
            // The view is not attached here; the list view attaches the returned row itself.
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__document_info_group, parent, false);
        } else {
            rootView = reusedView;
        }

        final DocumentInfoGroup documentInfoGroup = getItem(position);

        // With no groups at all, or no group at this position, the row is returned without any
        // binding.
        if (documentInfoGroups.isEmpty() || documentInfoGroup == null) {
            return rootView;
        }

        // Switch icon drawable to theme color based on group type
        updateDocumentInfoGroupWithThemeIcon(documentInfoGroup);

        // Set group title
        final TextView groupTitleTv = rootView.findViewById(R.id.pspdf__document_info_group_title);
        if (groupTitleTv != null) {
            groupTitleTv.setText(documentInfoGroup.getTitle());
            groupTitleTv.setTextColor(themeConfiguration.documentInfoGroupTitleTextColor);
        }

        // Set group icon
        final ImageView groupIconIv = rootView.findViewById(R.id.pspdf__document_info_group_icon);
        if (groupIconIv != null) {
            groupIconIv.setImageDrawable(ViewUtils.tintDrawable(
                    ContextCompat.getDrawable(getContext(), documentInfoGroup.getIconResourceId()),
                    themeConfiguration.documentInfoGroupIconColor));
        }

        // Remove existing views
        final LinearLayout groupContentLayout = rootView.findViewById(R.id.pspdf__document_info_group_content_layout);
        // Recycled rows still hold the previous group's item views, so without this call rows
        // would pile up on each rebind.
        groupContentLayout.removeAllViews();

        // Add item views to the layout
        for (final DocumentInfoItem infoItem : documentInfoGroup.getItems()) {
            // Items flagged hidden are dropped only outside edit mode, as shouldHideItem decides.
            if (shouldHideItem(infoItem)) {
                // Skip hidden items
                continue;
            }

            View itemRoot;

            // Page-binding items get the two-button picker layout, and every other item gets a
            // plain text field.
            if (infoItem instanceof PageBindingDocumentInfoItem) {
                itemRoot = createPageBindingView(parent, (PageBindingDocumentInfoItem) infoItem);
            } else {
                itemRoot = createInfoView(parent, infoItem);
            }

            // Both item layouts share this title id, so the label can be set without knowing which
            // layout was inflated.
            final TextView itemTitleTextView = itemRoot.findViewById(R.id.pspdf__document_info_item_title);
            itemTitleTextView.setText(infoItem.getLabelTitle());
            itemTitleTextView.setTextColor(themeConfiguration.documentInfoItemTitleTextColor);

            groupContentLayout.addView(itemRoot);
        }
        return rootView;
    }

    /** Create document info view. */
    private View createInfoView(@NonNull final ViewGroup parent, @NonNull DocumentInfoItem infoItem) {
        final View itemRoot = LayoutInflater.from(getContext())
                .inflate(R.layout.pspdf__document_info_item, parent, false);
        final EditText itemLabelEditText = itemRoot.findViewById(R.id.pspdf__document_info_item_label);

        // Enable or disable the EditText based on the editing mode
        itemLabelEditText.setEnabled(isInEditMode && infoItem.isEditable());

        // Add a simple text change listener to update item's label value
        itemLabelEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is written straight into the item, so the model holds the typed text
                // with no separate save step.
                infoItem.setLabelValue(s.toString());
            }
        });
        // The watcher is already registered here, so this initial setText also fires it and writes
        // the displayed text back into the item.
        itemLabelEditText.setText(infoItem.getLabelValue(getContext()));

        // Set proper theme colors
        itemLabelEditText.setTextColor(themeConfiguration.documentInfoItemValueTextColor);
        // Editable items hint that the value is not set; read-only items show a dash when empty.
        itemLabelEditText.setHint(
                infoItem.isEditable() ? getContext().getString(R.string.pspdf__document_info_not_set) : "-");
        itemLabelEditText.setHintTextColor(themeConfiguration.documentInfoItemValueHintTextColor);
        return itemRoot;
    }

    /** Create page binding view. */
    private View createPageBindingView(@NonNull final ViewGroup parent, @NonNull PageBindingDocumentInfoItem infoItem) {
        final View itemRoot = LayoutInflater.from(getContext())
                .inflate(R.layout.pspdf__document_info_page_binding_item, parent, false);
        final EditText itemLabelEditText = itemRoot.findViewById(R.id.pspdf__document_info_item_label);

        // Populate view
        itemLabelEditText.setText(infoItem.getLabelValue(getContext()));
        itemLabelEditText.setTextColor(themeConfiguration.documentInfoItemValueTextColor);

        // Configure page binding views
        final PageBindingView leftBinding = itemRoot.findViewById(R.id.pspdf__document_info_left_binding);
        leftBinding.setPageBinding(PageBinding.LEFT_EDGE);
        leftBinding.updateColors(
                themeConfiguration.documentInfoItemValueHintTextColor,
                themeConfiguration.documentInfoItemValueTextColor,
                themeConfiguration.documentInfoGroupTitleTextColor);
        // Selection mirrors the item's current binding, so at most one of the two views starts
        // selected.
        leftBinding.setSelected(infoItem.getCurrentPageBinding() == PageBinding.LEFT_EDGE);
        // The pickers exist only in edit mode; outside it, the row shows just the text label.
        leftBinding.setVisibility(isInEditingMode() ? View.VISIBLE : View.GONE);

        final PageBindingView rightBinding = itemRoot.findViewById(R.id.pspdf__document_info_right_binding);
        rightBinding.setPageBinding(PageBinding.RIGHT_EDGE);
        rightBinding.updateColors(
                themeConfiguration.documentInfoItemValueHintTextColor,
                themeConfiguration.documentInfoItemValueTextColor,
                themeConfiguration.documentInfoGroupTitleTextColor);
        rightBinding.setSelected(infoItem.getCurrentPageBinding() == PageBinding.RIGHT_EDGE);
        rightBinding.setVisibility(isInEditingMode() ? View.VISIBLE : View.GONE);

        // Listeners are attached only in edit mode. Each click stores the new binding, refreshes
        // the label from the item and swaps which picker is selected.
        if (isInEditingMode()) {
            leftBinding.setOnClickListener(v -> {
                infoItem.setCurrentPageBinding(PageBinding.LEFT_EDGE);
                itemLabelEditText.setText(infoItem.getLabelValue(getContext()));
                leftBinding.setSelected(true);
                rightBinding.setSelected(false);
            });
            rightBinding.setOnClickListener(v -> {
                infoItem.setCurrentPageBinding(PageBinding.RIGHT_EDGE);
                itemLabelEditText.setText(infoItem.getLabelValue(getContext()));
                leftBinding.setSelected(false);
                rightBinding.setSelected(true);
            });
        }
        return itemRoot;
    }

    /** Applies a theme to this adapter and notifies the listener views. */
    public void applyTheme(@NonNull final OutlineViewThemeConfiguration themeConfiguration) {
        // The notify that follows rebinds every row, so visible rows pick up the new colors and
        // icons.
        this.themeConfiguration = themeConfiguration;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return documentInfoGroupsToShow.size();
    }

    @Nullable
    @Override
    public DocumentInfoGroup getItem(final int position) {
        // position indexes the filtered list, and ArrayList.get throws IndexOutOfBoundsException
        // when it is outside that list's range.
        return documentInfoGroupsToShow.get(position);
    }

    /** Check groups to show and add them into list. */
    private void refreshGroupsToShow() {
        // Clearing first and re-adding in source order keeps visible rows in the same relative
        // order as documentInfoGroups.
        documentInfoGroupsToShow.clear();
        for (final DocumentInfoGroup documentInfoGroup : documentInfoGroups) {
            if (shouldHideGroup(documentInfoGroup)) {
                // Skip hidden groups.
                continue;
            }
            documentInfoGroupsToShow.add(documentInfoGroup);
        }
    }

    /** Determines if a group should be hidden and not shown. */
    private boolean shouldHideGroup(@NonNull DocumentInfoGroup documentInfoGroup) {
        // In edit mode this starts false and can never become true, so no group is hidden. Outside
        // edit mode a group is hidden only if every label is empty: labels "A" and "" give true &
        // false & true = false, so the group is shown. A group with no items stays true and is
        // hidden.
        boolean shouldHideGroup = !isInEditMode;
        for (final DocumentInfoItem infoItem : documentInfoGroup.getItems()) {
            shouldHideGroup &= TextUtils.isEmpty(infoItem.getLabelValue(getContext()));
        }
        return shouldHideGroup;
    }

    /** Determines if an item should be hidden and not shown. */
    private boolean shouldHideItem(@NonNull DocumentInfoItem documentInfoItem) {
        // In edit mode every item is shown, so hidden fields can be filled in.
        return !isInEditMode && documentInfoItem.isHidden();
    }

    @Override
    public void setItems(@NonNull List<DocumentInfoGroup> items) {
        // The contents are copied into the adapter's own list, so later changes to the caller's
        // list are not seen here.
        documentInfoGroups.clear();
        documentInfoGroups.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public List<DocumentInfoGroup> getItems() {
        // Returns a new list, so changes to it do not alter the adapter, though the group objects
        // inside are shared.
        return new ArrayList<>(documentInfoGroups);
    }

    @Override
    public void addItem(@NonNull DocumentInfoGroup groupItem) {
        documentInfoGroups.add(groupItem);
        notifyDataSetChanged();
    }

    @Override
    public void addItem(int position, @NonNull DocumentInfoGroup groupItem) {
        // position indexes the full group list, not the visible one, and List.add throws if it is
        // greater than that list's size.
        documentInfoGroups.add(position, groupItem);
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(@NonNull DocumentInfoGroup groupItem) {
        // List.remove drops only the first group equal to groupItem and does nothing if none
        // matches.
        documentInfoGroups.remove(groupItem);
        notifyDataSetChanged();
    }

    @Override
    public void enterEditingMode() {
        // Refiltering on notify makes every group visible, and rebinding enables editable fields
        // and the binding pickers.
        isInEditMode = true;
        notifyDataSetChanged();
    }

    @Override
    public void exitEditingMode() {
        isInEditMode = false;
        notifyDataSetChanged();
    }

    @Override
    public boolean isInEditingMode() {
        return isInEditMode;
    }

    @Override
    public void notifyDataSetChanged() {
        // The filtered list must be rebuilt before super notifies observers, because the list view
        // then re-reads getCount and getItem.
        refreshGroupsToShow();
        super.notifyDataSetChanged();
    }

    /** Updates document info groups with theme specific icon drawable. */
    private void updateDocumentInfoGroupWithThemeIcon(@NonNull DocumentInfoGroup documentInfoGroup) {
        DocumentInfoGroup.Type type = documentInfoGroup.getType();

        // Any type other than SIZE or CHANGES falls through to the content icon.
        if (type == DocumentInfoGroup.Type.SIZE) {
            documentInfoGroup.setIconResourceId(themeConfiguration.documentInfoSizeIcon);
        } else if (type == DocumentInfoGroup.Type.CHANGES) {
            documentInfoGroup.setIconResourceId(themeConfiguration.documentInfoChangesIcon);
        } else {
            documentInfoGroup.setIconResourceId(themeConfiguration.documentInfoContentIcon);
        }
    }
}
