/*
 * Shows a document outline as an indented, collapsible RecyclerView list and filters it by title.
 * The constructor builds one OutlineView per OutlineElement, depth-first, on a background
 * scheduler. It then collapses each element not marked as expanded and hands the visible list,
 * plus the hidden rows of each group, to the base adapter on the main thread. shallowList keeps
 * every node and is the source both for title searches and for restoring the full list in
 * exitFilterMode. filterMode is set by a non-empty filter and cleared by exitFilterMode; while it
 * is set, group toggling is blocked.
 */
package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Transforms a {@link List<OutlineElement>} into a {@link RecyclerView.Adapter}.
 */
public class OutlineAdapter extends MultilevelExpandableIndentableListAdapter {

    /**
     * Receives the OutlineElement of a row whenever the row's container area is tapped, both in
     * normal and in filter mode.
     */
    public interface OnMultilevelItemClickListener {
        void onOutlineElementContainerClick(OutlineElement outlineElement);
    }

    public interface OnNoMatchesFoundListener {
        /**
         * Triggered when there are no bookmarks matched for a certain search query. Use this to alter the UI.
         * @param show true to show the empty list text view, false to hide it
         */
        void showEmptyMessage(boolean show);
    }

    public interface OnLoadingOutlineListCompleted {
        /**
         * Triggered when outline list is being loaded and converted to Multi-level adapter is completed.
         */
        void onLoadingOutlineListCompleted();
    }

    /**
     * Length of the chevron rotation; isAnimationInProgress blocks further toggles until the
     * rotation ends.
     */
    private static final long GROUP_INDICATOR_ANIMATION_MS = 150;
    /**
     * Both view types inflate the same layout; a group row shows a rotatable chevron, while an
     * item row hides it.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int HIERARCHY_INSET_DP = 16;

    private boolean showPageLabels;
    private int defaultTextColor;
    /**
     * Read only in onCreateViewHolder, so a change affects only rows inflated afterwards; the
     * default 0 equals Color.TRANSPARENT, which leaves the chevron untinted.
     */
    private int groupIndicatorIconColor = 0;

    /**
     * True from the start of a non-empty filter until exitFilterMode; while true, chevron clicks
     * return early and chevrons are bound as unclickable.
     */
    private boolean filterMode = false;

    @NonNull private final LayoutInflater inflater;
    @NonNull private final RecyclerView recyclerView;
    @NonNull private final OnMultilevelItemClickListener onMultilevelItemClickListener;
    @NonNull private final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted;
    @NonNull private final OnNoMatchesFoundListener onNoMatchesFoundListener;

    /**
     * Set on a chevron click and cleared in the rotation's end action, so only one group toggle
     * runs per animation.
     */
    private final AtomicBoolean isAnimationInProgress;

    /**
     * All outline elements in depth-first order, regardless of their collapse state.
     */
    @NonNull private final ArrayList<OutlineView> shallowList;
    private final int insetPx;
    /**
     * Pending search, disposed before each new filter and in exitFilterMode so that a stale result
     * can't replace the list.
     */
    private Disposable filterSubscription;

    public OutlineAdapter(
        @NonNull final Context context,
        final List<OutlineElement> outlineList,
        @NonNull final RecyclerView recyclerView,
        @NonNull final OnMultilevelItemClickListener onMultilevelItemClickListener,
        @NonNull final OnNoMatchesFoundListener onNoMatchesFoundListener,
        @NonNull final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted,
        @Nullable final String searchText
    ) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Left padding per nesting level; for example, at a density of 2 this is 32 px, so an
        // element at indentation 3 gets 96 px.
        insetPx = ViewUtils.dpToPx(context, HIERARCHY_INSET_DP);
        this.recyclerView = recyclerView;
        this.onMultilevelItemClickListener = onMultilevelItemClickListener;
        this.onNoMatchesFoundListener = onNoMatchesFoundListener;
        this.onLoadingOutlineListCompleted = onLoadingOutlineListCompleted;
        isAnimationInProgress = new AtomicBoolean(false);

        shallowList = new ArrayList<>();

        // Runs asynchronously; the list stays empty until the background build posts its result
        // and onLoadingOutlineListCompleted fires.
        buildExpandableList(outlineList, searchText);
    }

    /**
     * Search for {@param sequenceToCompare} in the given {@param src} text in a case insensitive manner.
     *
     * @param src              Text to be searched in
     * @param sequenceToCompare Sequence to be matched against {@param src}
     * @return true if the {@param sequenceToCompare} CharSequence was found in the {@param src} CharSequence
     */
    private static boolean containsIgnoreCase(@Nullable final String src, @NonNull final String sequenceToCompare) {
        // A missing title never matches.
        if (src == null) {
            return false;
        }
        final int length = sequenceToCompare.length();
        if (length == 0) {
            return true; // Empty string is contained
        }
        final char firstLo = Character.toLowerCase(sequenceToCompare.charAt(0));
        final char firstUp = Character.toUpperCase(sequenceToCompare.charAt(0));

        // Tries start positions from the last one that still fits down to 0; if the query is
        // longer than src, the start is negative, the loop is skipped and the result is false. For
        // src "Intro" and query "TR", i runs 3 then 2; at 2 the char 't' equals the lowercase
        // first char and the case-insensitive regionMatches succeeds.
        for (int i = src.length() - length; i >= 0; i--) {
            // Quick check before calling expensive method
            final char ch = src.charAt(i);
            if (ch != firstLo && ch != firstUp) {
                continue;
            }
            if (src.regionMatches(true, i, sequenceToCompare, 0, length)) {
                return true;
            }
        }

        return false;
    }

    private void buildExpandableList(final List<OutlineElement> outlineList, final String searchText) {
        // Fills shallowList and the local visible list in depth-first pre-order, then collapses
        // groups; the pair carries the visible list and, for each collapsed group, the rows it
        // hides.
        Single.fromCallable(() -> {
            final ArrayList<OutlineView> single = new ArrayList<>();
            final HashMap<ExpandableItem, List<? extends ExpandableItem>> group = new HashMap<>();

            for (int i = 0; i < outlineList.size(); i++) {
                // Each top-level element starts at indentation 0 with no parent; the OutlineView
                // constructor builds its whole subtree.
                buildGroup(new OutlineView(outlineList.get(i), 0, null), single);
            }

            // collapse every element that is not marked as expanded
            for (int i = shallowList.size() - 1; i >= 0; i--) {
                // Walking backwards over a pre-order list reaches every descendant before its
                // ancestor. So a nested collapsed group already has its group size when its parent
                // is collapsed, and the rows it hides stay in its own entry.
                final OutlineView view = shallowList.get(i);
                if (!view.outlineElement.isExpanded()) {
                    collapseElement(view, single, group);
                }
            }

            return new Pair<>(single, group);
        }).subscribeOn(Modules.getThreading().getBackgroundScheduler())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe((Consumer<Pair<ArrayList<OutlineView>, HashMap<ExpandableItem, List<? extends ExpandableItem>>>>) listListPair -> {
              // Only an empty or missing query shows the collapsed tree; a non-empty query leaves
              // the list to filter, which fills it with matches instead.
              if (searchText == null || searchText.isEmpty()) {
                  addCollapsedList(listListPair.first, listListPair.second);
              }

              // An empty string still reaches filter, which then only hides the empty-results
              // message.
              if (searchText != null) {
                  filter(searchText);
              }

              // For a non-empty query the matches arrive later on the filter's own subscription,
              // so this fires before they are shown.
              onLoadingOutlineListCompleted.onLoadingOutlineListCompleted();
          });
    }

    /**
     * Removes from originalList every row shown under outlineView, records those rows as its group
     * and uses their count as its collapsed size; leaves have nothing to hide and return at once.
     * Example: P has children A and B, and A is already collapsed over A1 and A2. The stack pops
     * A, skips A's children because A is collapsed, then pops B, so P's group is [A, B] with size
     * 2 while A1 and A2 stay in A's group.
     */
    private void collapseElement(final OutlineView outlineView, final ArrayList<OutlineView> originalList,
                                 final HashMap<ExpandableItem, List<? extends ExpandableItem>> group) {
        if ((outlineView.getChildren() == null) || (outlineView.getChildren().isEmpty())) {
            return;
        }

        final List<OutlineView> children = new ArrayList<>();
        final List<OutlineView> stack = new ArrayList<>();
        int collapsedGroupSize = 0;

        // Children are pushed in reverse so they pop in their original order, which keeps the
        // group in depth-first order.
        for (int i = outlineView.getChildren().size() - 1; i >= 0; i--) {
            stack.add(outlineView.getChildren().get(i));
        }

        while (!stack.isEmpty()) {
            final OutlineView view = stack.remove(stack.size() - 1);
            children.add(view);
            collapsedGroupSize++;
            if ((view.getChildren() != null) && (!view.getChildren().isEmpty()) && (!view.isGroupCollapsed())) {
                for (int i = view.getChildren().size() - 1; i >= 0; i--) {
                    stack.add(view.getChildren().get(i));
                }
            }
            // remove finds the row through OutlineView.equals, which matches on element,
            // indentation and parent.
            originalList.remove(view);
        }
        group.put(outlineView, children);
        outlineView.setGroupSize(collapsedGroupSize);
    }

    /**
     * Appends outlineView and then its subtree, in depth-first pre-order, to both shallowList and
     * the visible list, so the two start out identical.
     */
    private void buildGroup(final OutlineView outlineView, final ArrayList<OutlineView> single) {
        shallowList.add(outlineView);
        single.add(outlineView);

        for (final OutlineView view : outlineView.getChildren()) {
            buildGroup(view, single);
        }
    }

    /**
     * Read when binding; an element whose color is Color.BLACK is drawn in this color instead.
     */
    public void setDefaultTextColor(@ColorInt int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    /**
     * Read when binding, so rows already on screen change only after they are rebound.
     */
    public void setShowPageLabels(final boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }

    public void setGroupIndicatorIconColor(@ColorInt int iconColor) {
        this.groupIndicatorIconColor = iconColor;
    }

    /**
     * Returns null for elements without a GoTo action. Otherwise it returns the element's page
     * label when labels are enabled and one exists, else the one-based page number: a page index
     * of 0 gives "1".
     */
    @Nullable
    private String getPageLabelOrPageNumber(@NonNull final OutlineElement outlineElement) {
        final Action action = outlineElement.getAction();
        if (action == null || action.getType() != ActionType.GOTO) {
            return null;
        }

        return (outlineElement.getPageLabel() != null && showPageLabels) ? outlineElement.getPageLabel()
                                                                         : String.valueOf(((GoToAction)action).getPageIndex() + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case VIEW_TYPE_GROUP: //fallthrough
            case VIEW_TYPE_ITEM:
                final int layoutId = R.layout.pspdf__outline_pager_outline_list_item;
                final View view = inflater.inflate(layoutId, parent, false);
                final OutlineElementViewHolder outlineElementViewHolder = new OutlineElementViewHolder(view, groupIndicatorIconColor);
                // Chevron clicks are ignored while filtering.
                view.findViewById(R.id.pspdf__outline_expand_group).setOnClickListener(v -> {
                    if (filterMode) {
                        return;
                    }
                    // compareAndSet lets only one toggle start until the end action clears the
                    // flag; taps during the rotation are dropped.
                    if (isAnimationInProgress.compareAndSet(false, true)) {
                        // The position is read at click time because earlier toggles shift rows.
                        final int position = recyclerView.getChildLayoutPosition(view);
                        OutlineAdapter.this.toggleGroup(position);

                        // Rotates between 0 (expanded) and 180 (collapsed), the same values
                        // onBindViewHolder uses for the chevron.
                        ViewCompat.animate(v)
                                .setDuration(GROUP_INDICATOR_ANIMATION_MS)
                                .rotation(v.getRotation() == 180 ? 0 : 180)
                                .withEndAction(() -> {
                                    // once animation finishes, reposition indicator depending on next state
                                    final int itemAnimatedPosition = recyclerView.getChildLayoutPosition(view);
                                    if (itemAnimatedPosition > 0 && itemAnimatedPosition < getItemCount()) {
                                        v.setRotation(getItemAt(itemAnimatedPosition).isGroupCollapsed() ? 180 : 0);
                                    }
                                    // Cleared even when the position check fails, so toggling
                                    // never stays blocked.
                                    isAnimationInProgress.set(false);
                                });
                    }
                });
                // setOnClickListener on the whole container to catch clicks on its entire area
                view.setOnClickListener(v -> {
                    // It is important to get the position dynamically,
                    // as it may change mid list when adapter updates items in the list
                    final int position = recyclerView.getChildLayoutPosition(view);

                    // The tap is ignored when the row has no layout position or exists rejects
                    // that position.
                    if ((position == RecyclerView.NO_POSITION) || (!exists(position))) {
                        return;
                    }

                    final OutlineView outlineView = (OutlineView) getItemAt(position);
                    onMultilevelItemClickListener.onOutlineElementContainerClick(outlineView.outlineElement);
                });

                return outlineElementViewHolder;
            default:
                // Not reached with the two types that getItemViewType returns.
                throw new IllegalStateException("unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_GROUP:
                final OutlineView outlineGroupView = (OutlineView) getItemAt(position);
                final OutlineElementViewHolder outlineElementGroupViewHolder = getOutlineElementViewHolder(holder, outlineGroupView);
                // Besides the check in the click handler, chevrons are also made unclickable in
                // filter mode.
                outlineElementGroupViewHolder.expandGroup.setClickable(!filterMode);
                //set chevron position
                if (outlineGroupView.isGroupCollapsed()) {
                    outlineElementGroupViewHolder.expandGroup.setRotation(180);
                } else {
                    outlineElementGroupViewHolder.expandGroup.setRotation(0);
                }
                break;
            case VIEW_TYPE_ITEM:
                final OutlineView outlineItemView = (OutlineView) getItemAt(position);
                final OutlineElementViewHolder outlineElementItemViewHolder = getOutlineElementViewHolder(holder, outlineItemView);
                //hide icon for leaf nodes
                outlineElementItemViewHolder.expandGroup.setVisibility(View.INVISIBLE);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    @Override
    public int getItemViewType(@IntRange(from = 0) int position) {
        // Any row with children, or one marked as collapsed, uses the chevron layout. Search
        // copies share the original's children, so a matching parent counts as a group there too,
        // even when it is expanded.
        if (!getItemAt(position).isGroupCollapsed() && getItemAt(position).getChildren().size() == 0) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_GROUP;
        }
    }

    /**
     * Binds title, color, style, page label and indentation into the holder and returns the cast
     * holder; the caller then sets only the chevron.
     */
    private OutlineElementViewHolder getOutlineElementViewHolder(RecyclerView.ViewHolder holder, OutlineView outlineView) {
        final OutlineElementViewHolder outlineElementViewHolder = (OutlineElementViewHolder) holder;
        outlineElementViewHolder.outlineText.setText(outlineView.outlineElement.getTitle());
        outlineElementViewHolder.pageLabel.setText(outlineView.outlineElement.getPageLabel());
        outlineElementViewHolder.outlineText.setTextColor(getColor(outlineView));
        // getStyle supplies the Typeface style constant; a null typeface makes the platform use
        // its default family with that style.
        outlineElementViewHolder.outlineText.setTypeface(null, outlineView.outlineElement.getStyle());

        // If it's a GoTo action, show page label/number. Otherwise, hide it.
        final Action bookmarkAction = outlineView.outlineElement.getAction();
        if (bookmarkAction != null && bookmarkAction.getType() == ActionType.GOTO) {
            outlineElementViewHolder.pageLabel.setVisibility(View.VISIBLE);
            outlineElementViewHolder.pageLabel.setText(getPageLabelOrPageNumber(outlineView.outlineElement));
            outlineElementViewHolder.pageLabel.setTextColor(getColor(outlineView));
        } else {
            // If it's any other action or no action
            outlineElementViewHolder.pageLabel.setVisibility(View.GONE);
        }

        // indent nested elements by a fixed inset per indentation level
        if (outlineView.getIndentation() == 0) {
            outlineElementViewHolder.setPaddingLeft(0);
        } else {
            final int paddingLeft = insetPx * outlineView.getIndentation();
            outlineElementViewHolder.setPaddingLeft(paddingLeft);
        }
        return outlineElementViewHolder;
    }

    /**
     * Color.BLACK counts as unset: a black element is drawn in defaultTextColor, and any other
     * color is used as is.
     */
    private int getColor(OutlineView outlineView) {
        return (outlineView.outlineElement.getColor() != Color.BLACK) ? outlineView.outlineElement.getColor()
                                                                      : defaultTextColor;
    }

    /**
     * Replaces the list with the elements whose title contains filter, ignoring case, each
     * preceded by its ancestors. An empty filter only hides the empty message and leaves both the
     * list and filterMode unchanged. Results are built from copies, so the collapse state of the
     * shallowList nodes stays as it was for exitFilterMode.
     */
    public void filter(@NonNull final String filter) {
        RxJavaUtils.safelyDispose(filterSubscription);
        if (filter.isEmpty()) {
            onNoMatchesFoundListener.showEmptyMessage(false);
            return;
        }
        // Set before results arrive. While it is set, group toggling is disabled in the click
        // handler and in binding.
        filterMode = true;
        filterSubscription = Single.fromCallable(() -> {
                                       final ArrayList<OutlineView> result = new ArrayList<>();
                                       // Example: a "Setup" node with child "Setup tips" and the
                                       // query "setup". The parent is added as a copy collapsed
                                       // over its one child. The child's match then finds that
                                       // copy through addParents, expands it and appends the
                                       // child, giving [Setup expanded, Setup tips].
                                       for (final OutlineView outlineView : shallowList) {
                                           if (containsIgnoreCase(outlineView.outlineElement.getTitle(), filter)) {
                                               addParents(outlineView.parent, result);
                                               // The match is shown collapsed over its children, so
                                               // they appear only if they match too.
                                               result.add(collapseSearched(new OutlineView(outlineView)));
                                           }
                                       }
                                       return result;
                                   })
                                   .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGH))
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe((Consumer<ArrayList<OutlineView>>)outlines -> {
                                       // Runs on the main thread, so the adapter's list changes
                                       // only on the thread where RecyclerView reads it.
                                       clear();
                                       addAll(outlines);
                                       // An empty result tells the listener to show the no-matches
                                       // message.
                                       onNoMatchesFoundListener.showEmptyMessage(outlines.isEmpty());
                                   });
    }

    /**
     * Adds the ancestors of a match from the root down, so each parent comes before its
     * descendants. An ancestor not yet in result is added as an expanded copy. One already there,
     * such as an earlier match collapsed by collapseSearched, is expanded so that the new match
     * under it is shown.
     */
    private void addParents(@Nullable final OutlineView parentView, @NonNull final ArrayList<OutlineView> result) {
        if (parentView == null) {
            return; // Top level of the hierarchy reached
        }

        addParents(parentView.parent, result);

        // indexOf finds the copy because equals ignores collapse state and children.
        final int index = result.indexOf(parentView);
        if (index == -1) {
            final OutlineView expandedOutlineView = new OutlineView(parentView);
            result.add(expandedOutlineView);
        } else {
            expandSearched(result.get(index));
        }
    }

    /**
     * Changes and returns the given view; a group size of 0 means expanded.
     */
    private OutlineView expandSearched(final OutlineView outlineView) {
        outlineView.collapsedGroupSize = 0;
        return outlineView;
    }

    /**
     * Uses the direct child count as the group size; leaves keep 0 and stay expanded.
     */
    private OutlineView collapseSearched(final OutlineView outlineView) {
        if ((outlineView.children != null) && (!outlineView.children.isEmpty())) {
            outlineView.collapsedGroupSize = outlineView.children.size();
        }
        return outlineView;
    }

    /**
     * Disposes any pending search first so its result can't overwrite the restored list. It then
     * shows every node of shallowList and passes expandedElements to the base adapter's
     * restoreGroups.
     */
    public void exitFilterMode(final @Nullable List<Integer> expandedElements) {
        RxJavaUtils.safelyDispose(filterSubscription);
        filterMode = false;
        onNoMatchesFoundListener.showEmptyMessage(false);
        clear();
        addAll(shallowList);
        restoreGroups(expandedElements, false);
    }

    /**
     * Holds the views of one outline row. The chevron's background is cleared, and the chevron is
     * tinted only when a non-transparent color was given at creation.
     */
    public static class OutlineElementViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView outlineText;
        TextView pageLabel;
        LinearLayout container;
        ImageView expandGroup;

        OutlineElementViewHolder(@NonNull View itemView, @ColorInt int groupIndicatorIconColor) {
            super(itemView);
            this.view = itemView;
            outlineText = itemView.findViewById(R.id.pspdf__outline_text);
            pageLabel = itemView.findViewById(R.id.pspdf__outline_page_number);
            container = itemView.findViewById(R.id.pspdf__outline_bookmark_item_container);
            expandGroup = itemView.findViewById(R.id.pspdf__outline_expand_group);

            expandGroup.setBackgroundColor(Color.TRANSPARENT);

            if (groupIndicatorIconColor != Color.TRANSPARENT) {
                expandGroup.setImageDrawable(ViewUtils.tintDrawable(expandGroup.getDrawable(), groupIndicatorIconColor));
            }
        }

        public void setPaddingLeft(final int paddingLeft) {
            // Sets the other three paddings to 0, replacing any padding from the layout.
            view.setPadding(paddingLeft, 0, 0, 0);
        }
    }

    /**
     * Tree node wrapping one OutlineElement together with its depth, its parent and its child
     * nodes. collapsedGroupSize is the number of rows hidden under the node; 0 means expanded.
     */
    private static class OutlineView implements ExpandableItem {

        final OutlineElement outlineElement;
        int indentation;
        private final List<OutlineView> children;
        @Nullable private final OutlineView parent;
        private int collapsedGroupSize;

        /**
         * Copy used for search results: it shares the original's element, children list and parent
         * but starts expanded, so changing its group size leaves the original node untouched.
         */
        private OutlineView(@NonNull final OutlineView outlineView) {
            this.outlineElement = outlineView.outlineElement;
            this.indentation = outlineView.indentation;
            this.children = outlineView.getChildren();
            this.parent = outlineView.parent;
            collapsedGroupSize = 0;
        }

        /**
         * Builds the whole subtree eagerly; each child gets indentation + 1 and this node as its
         * parent.
         */
        private OutlineView(@NonNull final OutlineElement outlineElement, final int indentation,
                            @Nullable final OutlineView parent) {
            this.outlineElement = outlineElement;
            this.indentation = indentation;
            this.children = new ArrayList<>(outlineElement.getChildren().size());
            this.parent = parent;

            initChildren();
        }

        private void initChildren() {
            for (final OutlineElement outlineElement : outlineElement.getChildren()) {
                children.add(new OutlineView(outlineElement, indentation + 1, this));
            }
        }

        @Override
        public List<OutlineView> getChildren() {
            return children;
        }

        @Override
        public boolean isGroupCollapsed() {
            return collapsedGroupSize > 0;
        }

        /**
         * Hashes the same fields that equals compares, walking up the parent chain; children and
         * collapsed size are left out, so copies hash like their originals.
         */
        @Override
        public int hashCode() {
            int result = indentation;
            result = 31 * result + outlineElement.hashCode();
            result = 31 * result + (parent != null ? parent.hashCode() : 0);
            return result;
        }

        @Override
        public void setGroupSize(int sizeOfCollapsedGroup) {
            collapsedGroupSize = sizeOfCollapsedGroup;
        }

        /**
         * Two views are equal when they wrap equal elements at the same indentation under equal
         * parents, compared recursively up to the root.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof OutlineView)) return false;

            OutlineView that = (OutlineView) o;

            if (indentation != that.indentation) return false;
            if (!outlineElement.equals(that.outlineElement)) return false;
            return parent != null ? parent.equals(that.parent) : that.parent == null;
        }

        @Override
        public int getGroupSize() {
            return collapsedGroupSize;
        }

        @IntRange(from = 0)
        @Override
        public int getIndentation() {
            return indentation;
        }

        @Override
        public void setIndentation(@IntRange(from = 0) final int indentation) {
            this.indentation = indentation;
        }
    }
}
