package com.pspdfkit.internal.views.adapters;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * An abstract adapter class which facilitates quick and easy creation of recycler view adapters that support
 * multiple level expand/collapse.
 */
public abstract class MultilevelExpandableIndentableListAdapter extends RecyclerView.Adapter {

    /**
     * This interface is implemented by items that can be displayed by this adapter.
     */
    public interface ExpandableItem {

        @Nullable
        List<? extends ExpandableItem> getChildren();

        boolean isGroupCollapsed(); // if true, children are not visible

        int getGroupSize();

        void setGroupSize(int newGroupSize);

        int getIndentation();

        void setIndentation(int indentation);

    }

    private final List<ExpandableItem> expandableItems = new ArrayList<>();
    private final HashMap<ExpandableItem, List<? extends ExpandableItem>> groups = new HashMap<>();
    private boolean notifyOnChange;

    protected MultilevelExpandableIndentableListAdapter() {
        notifyOnChange = true;
    }

    /**
     * Adds the specified item to the end of this adapter.
     * To add more than one items, use {@link #addAll(Collection)}.
     *
     * @param item The item to be inserted.
     * @see #addAll(Collection)
     */
    public void add(@Nullable ExpandableItem item) {

        if (item != null) {
            // add
            this.expandableItems.add(item);
            if (notifyOnChange) {
                // The new item is always last, so its position is the size minus one.
                notifyItemInserted(this.expandableItems.size() - 1);
            }
        }

    }

    /**
     * Adds all the items specified to this adapter, starting at given position.
     *
     * @param position The position to start inserting the items at.
     * @param items    A collection that contains the items to insert in this adapter.
     */
    public void addAll(@IntRange(from = 0) int position, @Nullable Collection<? extends ExpandableItem> items) {

        // An empty or null collection changes nothing and sends no notice.
        if (items != null && items.size() > 0) {
            // add
            this.expandableItems.addAll(position, items);
            if (notifyOnChange) {
                notifyItemRangeInserted(position, items.size());
            }
        }
    }

    /**
     * Adds all the items specified to the end of this adapter.
     *
     * @param items A collection that contains the items to insert in this adapter.
     */
    public void addAll(@Nullable Collection<? extends ExpandableItem> items) {
        addAll(this.expandableItems.size(), items);
    }

    /**
     * Insert the item specified into the this adapter at the index specified.
     * To insert more than one items, use {@link #addAll(int, Collection)}.
     *
     * @param position The position to insert the item at.
     * @param item     The item to be inserted.
     */
    public void insert(@IntRange(from = 0) int position, @Nullable ExpandableItem item) {
        // Unlike add, null is not filtered out here, so a null row can end up in the list.
        this.expandableItems.add(position, item);
        if (notifyOnChange) {
            notifyItemInserted(position);
        }
    }

    /**
     * Clears all items contained from this adapter.
     */
    public void clear() {
        if (this.expandableItems.size() > 0) {
            int itemCount = this.expandableItems.size();
            this.expandableItems.clear();
            // Stored hidden groups are discarded as well, so no later expansion can bring back
            // rows from before the clear.
            this.groups.clear();
            if (notifyOnChange) {
                notifyItemRangeRemoved(0, itemCount);
            }
        }
    }

    /**
     * Removes the first occurrence of the specified item from this adapter.
     * If the collection does not contain the item, it is unchanged.
     * If the item's group is collapsed, the hidden items of the group are dropped together with it.
     *
     * @param item The item to be removed from this adapter.
     * @return true if this adapter had been changed, false otherwise.
     */
    public boolean remove(@Nullable ExpandableItem item) {
        return remove(item, false);
    }

    /**
     * Removes the first occurrence of the specified item from this adapter.
     * If the collection does not contain the item, it is unchanged.
     * It will expand the group before removal only if param is true.
     *
     * @param item The item to be removed from this adapter.
     * @param collapseGroupSubItems expand the group before removing if true
     * @return true if this adapter had been changed, false otherwise.
     */
    public boolean remove(@Nullable ExpandableItem item, boolean collapseGroupSubItems) {
        boolean result = false;
        if (item != null) {
            int index = this.expandableItems.indexOf(item);
            if (index != -1) {
                // expand while the item is still at its index, so its hidden items are kept
                if (collapseGroupSubItems && this.groups.containsKey(item)) {
                    expandGroup(index);
                }
                result = this.expandableItems.remove(item);
                if (result) {
                    // Dropping the map entry is what discards the hidden items when the group was
                    // not expanded first.
                    this.groups.remove(item);
                    if (notifyOnChange) {
                        notifyItemRemoved(index);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gets the item at the specified position.
     *
     * @param index The index of the item to get in this adapter.
     * @return The item associated with the specified position.
     */
    public ExpandableItem getItemAt(@IntRange(from = 0) int index) {
        return this.expandableItems.get(index);
    }

    /**
     * Returns whether the specified index exists in this adapter.
     *
     * @param index The index to query.
     * @return True if the specified index exists or false otherwise.
     */
    public boolean exists(@IntRange(from = 0) int index) {
        return (index >= 0) && (index < this.expandableItems.size());
    }

    @Override
    public int getItemCount() {
        return this.expandableItems.size();
    }

    /**
     * Expands the item's group.
     *
     * @param index The index of the item.
     */
    public void expandGroup(@IntRange(from = 0) int index) {
        ExpandableItem item = this.expandableItems.get(index);

        // Only items that report themselves collapsed are expanded, so this returns without any
        // change or notice otherwise.
        if (!item.isGroupCollapsed()) {
            return; // already expanded
        }

        // The hidden items are taken out of the map here and put back in the list directly after
        // the item, in the stored order. If no group was stored, addAll receives null and inserts
        // nothing.
        List<? extends ExpandableItem> group = this.groups.remove(item);
        // Group size 0 marks the item as showing its children again.
        item.setGroupSize(0);
        if (notifyOnChange) {
            notifyItemChanged(index);
        }
        addAll(index + 1, group);
    }

    /**
     * Collapses the item's group.
     *
     * @param index The index of the item.
     */
    public void collapseGroup(@IntRange(from = 0) int index) {

        // The change notice goes out before the bounds check, so it is sent even for an index that
        // does not exist or an item with no children.
        if (notifyOnChange) {
            this.notifyItemChanged(index);
        }

        if (!this.exists(index)) {
            return; // group does not exist
        }

        ExpandableItem item = this.expandableItems.get(index);

        if (item.getChildren() == null || item.getChildren().isEmpty()) {
            return; // no group to collapse
        }

        // temporary group
        List<ExpandableItem> group = new ArrayList<>();
        // get all children of the group
        List<ExpandableItem> childrenStack = new ArrayList<>();
        // add children in reverse order (this is done so we can iterate the children in order)
        for (int i = item.getChildren().size() - 1; i >= 0; i--) {
            childrenStack.add(item.getChildren().get(i));
        }

        int groupSize = 0;

        // Depth-first walk in display order: children were pushed in reverse, so popping from the
        // end yields them top to bottom. Descendants of an expanded child are also hidden and
        // counted, while a collapsed child contributes only itself, since its own descendants are
        // already out of the list and stored in its group.
        while (!childrenStack.isEmpty()) {
            ExpandableItem childItem = childrenStack.remove(childrenStack.size() - 1);
            group.add(childItem);
            groupSize++;
            // if children has children
            if (childItem.getChildren() != null && !childItem.getChildren().isEmpty()) {
                if (!childItem.isGroupCollapsed()) {
                    for (int i = childItem.getChildren().size() - 1; i >= 0; i--) {
                        childrenStack.add(childItem.getChildren().get(i));
                    }
                }
            }
            // remove the child item
            this.expandableItems.remove(childItem);
        }

        // add the group and set group size
        this.groups.put(item, group);
        // Example: an item with children A and B, where A is expanded with child C, gives the
        // group [A, C, B] and a group size of 3, so rows index+1 through index+3 are reported
        // removed.
        item.setGroupSize(groupSize);
        // This notice follows notifyOnChange, like the add and remove paths.
        if (notifyOnChange) {
            this.notifyItemRangeRemoved(index + 1, groupSize);
        }
    }

    /**
     * The map's entries are copied, but the item lists themselves are shared; the items must
     * already be in the list for expandGroup to find them.
     */
    public void addAllCollapsedGroups(HashMap<ExpandableItem, List<? extends ExpandableItem>> groups) {
        this.groups.putAll(groups);
    }

    public void addCollapsedList(@NonNull Collection<? extends ExpandableItem> items,
                                 @NonNull HashMap<ExpandableItem, List<? extends ExpandableItem>> groups) {
        // The visible items go in first, together with their insert notice, and the hidden groups
        // are registered afterwards without one.
        this.addAll(items);
        this.addAllCollapsedGroups(groups);
    }

    /**
     * Toggles the group at specified index, if there is one.
     *
     * @param index The index of the item.
     */
    public void toggleGroup(@IntRange(from = 0) int index) {
        if ((index < 0) || (index >= this.expandableItems.size())) {
            return;
        }

        ExpandableItem item = getItemAt(index);
        if (item.isGroupCollapsed()) {
            expandGroup(index);
        } else {
            collapseGroup(index);
        }
    }

    /**
     * Expand all the groups in the adapter
     */
    private void expandAllGroups() {
        // Expanding inserts rows after i, and size() is re-read each pass, so those rows are also
        // checked and nested collapsed groups open as well.
        for (int i = 0; i < this.expandableItems.size(); i++){
            ExpandableItem item = this.expandableItems.get(i);
            if (item.isGroupCollapsed()){
                this.expandGroup(i);
            }
        }
    }

    /**
     * Save the groups, index and state, and return the list of indices of groups
     *
     * @return List of indices of groups that were collapsed
     */
    public ArrayList<Integer> saveGroups() {
        return saveGroups(false);
    }

    public ArrayList<Integer> saveGroups(boolean collapseAllAfterwards) {
        boolean previousOnChangeState = this.notifyOnChange;
        // Notices are switched off for the whole batch, so expandGroup inserts without telling the
        // view and the caller is left to refresh.
        this.notifyOnChange = false; // temporary disable notifying on data change

        ArrayList<Integer> result = new ArrayList<>();
        // The loop reads size() on every pass, so items inserted by an expansion are visited too,
        // and nested collapsed groups get expanded and recorded. Indices are recorded in ascending
        // order.
        for (int i = 0; i < this.expandableItems.size(); i++) {
            ExpandableItem item = this.expandableItems.get(i);
            if (item.isGroupCollapsed()) {
                this.expandGroup(i);
                result.add(i);
            }
        }

        if (collapseAllAfterwards) {
            // collapse all again, in the reverse order, so indexes don't change
            for (int i = result.size() - 1; i >= 0; i--) {
                collapseGroup(result.get(i));
            }
        }

        this.notifyOnChange = previousOnChangeState;

        return result;
    }

    /**
     * Restore groups that were saved with {@link #saveGroups()}
     *
     * @param mapResult Result returned from {@link #saveGroups()}
     */
    public void restoreGroups(@Nullable List<Integer> mapResult) {
        restoreGroups(mapResult, true);
    }

    /**
     * Restore groups that were saved with {@link #saveGroups()}
     *
     * @param mapResult Result returned from {@link #saveGroups()}
     * @param expandFirst expand all the groups before collapsing the previously collapsed groups
     */
    public void restoreGroups(@Nullable List<Integer> mapResult, boolean expandFirst) {
        if (mapResult == null)
            return;

        boolean previousOnChangeState = this.notifyOnChange;
        this.notifyOnChange = false; // temporarily

        // With expandFirst false, the saved indices are assumed to describe the current, fully
        // expanded list.
        if (expandFirst)
            expandAllGroups();

        // collapse again, in reversed order, so indexes don't shift while collapsing
        for (int i = mapResult.size() - 1; i >= 0; i--) {
            collapseGroup(mapResult.get(i));
        }

        this.notifyOnChange = previousOnChangeState; // reset the notify state

        // One full refresh replaces the per-step notices that were suppressed above.
        if (this.notifyOnChange) {
            notifyDataSetChanged();
        }
    }

}
