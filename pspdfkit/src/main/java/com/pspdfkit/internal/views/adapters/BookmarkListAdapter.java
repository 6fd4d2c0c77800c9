package com.pspdfkit.internal.views.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.adapters.bookmarks.BookmarkMetadataResolver;
import com.pspdfkit.internal.views.utils.bookmarks.BookmarksItemTouchHelper;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.BookmarkViewHolder>
    implements BookmarksItemTouchHelper.DragDropListener {

    private static final int HIGHLIGHT_DELAY_MS = 750;
    private static final int HIGHLIGHT_DURATION_MS = 1000;
    /**
     * This alpha, out of 255, is applied to the accent color to make the highlight color.
     */
    private static final int HIGHLIGHT_ALPHA = 64;

    /**
     * Listener for interacting with the {@link BookmarkListAdapter}.
     */
    public interface BookmarkListAdapterListener {

        /**
         * Called when a bookmark is clicked.
         *
         * @param bookmark Bookmark that was clicked.
         * @param position Index of the clicked bookmark.
         */
        void onItemClicked(@NonNull Bookmark bookmark, int position);

        /**
         * Called when a bookmark is removed from the list.
         * The implementation should remove the bookmark from the document, if it returns true.
         *
         * @param bookmark Bookmark that was removed.
         * @param position The position where the bookmark was located.
         * @return True to remove the bookmark from the list as well, false to keep the bookmark in the list.
         */
        boolean onItemRemoved(@NonNull Bookmark bookmark, int position);

        /**
         * Called when a bookmark has changed its position in the list.
         * The bookmark was already moved to that position locally but the position has to be saved to the document.
         *
         * @param bookmark Bookmark that was moved.
         * @param position The new position of the bookmark.
         */
        void onItemPositionSet(@NonNull Bookmark bookmark, int position);
    }

    @NonNull private final Context context;
    @Nullable private BookmarkMetadataResolver metadataResolver;
    @NonNull private List<Bookmark> bookmarks;
    private int currentPageIndex = 0;
    @Nullable private final BookmarkListAdapterListener listener;

    private boolean currentlyEditing = false;
    private boolean itemsWereMoved = false;
    /**
     * -1 means no highlight is pending. displayBookmark resets it once the animation starts, so
     * the highlight plays only once.
     */
    private int itemToHighlight = -1;
    private boolean showPageLabels = true;
    @ColorInt private int defaultTextColor;
    @ColorInt private int defaultSubTextColor;
    @ColorInt private int accentColor;
    @ColorInt private int highlightColor;
    private Drawable arrowDrawable;
    @ColorInt private int backgroundColor;
    @ColorInt private int dragHandleIconColor;
    @DrawableRes private int dragHandleIcon;

    public BookmarkListAdapter(@NonNull Context context, @Nullable BookmarkListAdapterListener listener) {
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;

        // Stable ids come from getItemId, which uses the bookmark UUID, so ids follow the items
        // when they are reordered.
        setHasStableIds(true);
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
        return new BookmarkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        Bookmark item = bookmarks.get(position);
        // Holders are recycled, so the colors and the drag handle are reset on every bind before
        // the item-specific state is applied.
        setColorsAndIcon(holder);
        displayBookmark(holder, item);
    }

    private void displayBookmark(@NonNull final BookmarkViewHolder holder, @NonNull final Bookmark item) {
        final Bookmark bookmark = item;

        if (bookmark.getName() == null) {
            holder.text.setText(R.string.pspdf__bookmark);
        } else {
            // Newlines in the name are replaced so the title stays on a single line.
            holder.text.setText(sanitizeTitle(bookmark.getName()));
        }

        holder.pageNumber.setText(
            LocalizationUtils.getString(
                context, R.string.pspdf__annotation_list_page, holder.pageNumber, bookmark.getPageIndex() + 1));

        // Highlight current page with colored triangle.
        if (currentPageIndex == bookmark.getPageIndex()) {
            holder.pageNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(arrowDrawable, null, null, null);
            holder.pageNumber.setTextColor(accentColor);
            // For the current page the drag handle is tinted with the accent color. The next bind
            // resets it to the default color first.
            final Drawable dragHandleIcon = ViewUtils.getDrawable(context, this.dragHandleIcon, accentColor);
            holder.dragHandle.setImageDrawable(dragHandleIcon);
        } else {
            holder.pageNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            holder.pageNumber.setTextColor(defaultSubTextColor);
        }

        // Clear currently loaded page text.
        holder.description.setText("");

        // The animation runs from background to highlight and back over 1000 ms, starting after
        // 750 ms.
        if (holder.getAdapterPosition() == itemToHighlight) {
            itemToHighlight = -1;
            final ValueAnimator backgroundColorAnimator =
                ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColor, highlightColor, backgroundColor);
            backgroundColorAnimator.setStartDelay(HIGHLIGHT_DELAY_MS);
            backgroundColorAnimator.setDuration(HIGHLIGHT_DURATION_MS);
            backgroundColorAnimator.addUpdateListener(
                animator -> holder.itemView.setBackgroundColor((Integer) animator.getAnimatedValue()));
            backgroundColorAnimator.start();
        }

        if (metadataResolver != null) {
            // This cancels loads started by an earlier bind of this recycled holder, so their
            // results do not land on another bookmark.
            holder.metadataDisposable.clear();
            final String pageLabel = showPageLabels ? metadataResolver.getPageLabel(item) : null;
            if (pageLabel != null) {
                holder.pageNumber.setText(pageLabel);
            }

            // Cached text is shown at once. Otherwise the text loads on the io scheduler and is
            // set on the main thread.
            if (metadataResolver.getCachedPageText(item) != null) {
                holder.description.setText(metadataResolver.getCachedPageText(item));
            } else {
                holder.metadataDisposable.add(
                    metadataResolver.getPageText(item)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(holder.description::setText));
            }

            // The thumbnail reloads only when the page or the render configuration changed, or
            // when the previous thumbnail was never faded in (alpha still 0).
            if (holder.lastPageIndex != bookmark.getPageIndex()
                || holder.lastRenderConfigurationId != metadataResolver.getRenderConfigurationId()
                || holder.pageImageContainer.getAlpha() == 0) {
                holder.lastPageIndex = bookmark.getPageIndex();
                holder.lastRenderConfigurationId = metadataResolver.getRenderConfigurationId();

                // Clear current page thumbnail.
                holder.pageImageContainer.setAlpha(0f);
                holder.pageImage.setImageBitmap(null);
                holder.pageImage.setVisibility(View.VISIBLE);

                // The container first takes the dimension-resource size as a placeholder. When the
                // bitmap arrives, the container takes the bitmap's own size.
                final int width = context.getResources().getDimensionPixelSize(R.dimen.pspdf__bookmark_page_image_width);
                final int height = context.getResources().getDimensionPixelSize(R.dimen.pspdf__bookmark_page_image_height);
                holder.pageImageContainer.getLayoutParams().width = width;
                holder.pageImageContainer.getLayoutParams().height = height;
                holder.metadataDisposable.add(
                    metadataResolver.getPageThumbnail(item, new Size(width, height))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            bitmap -> {
                                holder.pageImageContainer.getLayoutParams().width = bitmap.getWidth();
                                holder.pageImageContainer.getLayoutParams().height = bitmap.getHeight();
                                holder.pageImage.setImageBitmap(bitmap);
                                holder.pageImageContainer.animate().alpha(1f);
                            },
                            throwable -> {
                                // Thumbnail could not be loaded, collapse the image container.
                                holder.pageImageContainer.getLayoutParams().height = 1;
                                // On failure the image is hidden and the container is left only 1
                                // pixel high.
                                holder.pageImage.setVisibility(View.GONE);
                            }));
            }
        }
    }

    private String sanitizeTitle(@NonNull final String title) {
        return title.replace('\n', ' ');
    }

    private void setColorsAndIcon(BookmarkListAdapter.BookmarkViewHolder holder) {
        // Set colors.
        holder.itemView.setBackgroundColor(backgroundColor);
        holder.text.setTextColor(defaultTextColor);
        holder.pageNumber.setTextColor(defaultSubTextColor);
        holder.description.setTextColor(defaultSubTextColor);

        // Create drag-and-drop icon.
        final Drawable dragHandleDrawable = ViewUtils.getDrawable(context, dragHandleIcon, dragHandleIconColor);
        holder.dragHandle.setImageDrawable(dragHandleDrawable);
        holder.dragHandle.setVisibility(currentlyEditing ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(int position) {
        return bookmarks.get(position).getUuid().hashCode();
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public void setBookmarks(@NonNull List<Bookmark> items, @Nullable BookmarkMetadataResolver metadataResolver) {
        // The given list is kept and sorted in place, so the caller's list changes and must be
        // mutable.
        bookmarks = items;
        this.metadataResolver = metadataResolver;
        Collections.sort(bookmarks);

        notifyDataSetChanged();
    }

    public void setCurrentPageIndex(int pageIndex) {
        currentPageIndex = pageIndex;
        notifyDataSetChanged();
    }

    /**
     * Updates the theming configuration of the bookmark list.
     *
     * @param defaultTextColor The default primary text color.
     * @param accentColor The color for highlighting the current page and selections.
     * @param backgroundColor The background color of each item.
     * @param dragHandleIconColor The color of the drag handle icon.
     * @param dragHandleIcon The icon used to move the items.
     */
    public void setItemColorsAndIcons(
        @ColorInt int defaultTextColor,
        @ColorInt int accentColor,
        @ColorInt int backgroundColor,
        @ColorInt int dragHandleIconColor,
        @DrawableRes int dragHandleIcon) {

        this.defaultTextColor = defaultTextColor;
        // Secondary text uses a brightened form of the primary color.
        this.defaultSubTextColor = ColorUtils.brightenColor(defaultTextColor);
        this.accentColor = accentColor;
        // The accent color keeps its RGB and gets alpha 64. For example, 0xFF2196F3 becomes
        // 0x402196F3.
        this.highlightColor =
            Color.argb(
                HIGHLIGHT_ALPHA, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
        this.backgroundColor = backgroundColor;
        this.dragHandleIcon = dragHandleIcon;
        this.dragHandleIconColor = dragHandleIconColor;

        final Drawable arrow = ContextCompat.getDrawable(context, R.drawable.pspdf__arrow_right);
        arrowDrawable = ViewUtils.tintDrawable(arrow, accentColor);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Swapping neighbours walks the item to its target. Moving from 1 to 4 swaps (1,2), (2,3)
        // and (3,4), and each item in between shifts up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(bookmarks, i, i + 1);
            }
        } else { // fromPosition > toPosition
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(bookmarks, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // The flag is remembered so that the new order is reported to the listener when editing
        // ends or before a delete.
        itemsWereMoved = true;
    }

    @Override
    public void onItemDeleted(int position) {
        final boolean shouldRemove;
        // Pending moves are reported first, so the listener sees the current order before the
        // removal.
        if (itemsWereMoved) {
            notifyPositionSetForAllBookmarks();
        }
        final Bookmark bookmark = bookmarks.get(position);
        if (listener != null) {
            shouldRemove = listener.onItemRemoved(bookmark, position);
        } else {
            shouldRemove = false;
        }
        // The bookmark leaves the local list only if the listener agrees. Without a listener
        // nothing is ever removed.
        if (shouldRemove) {
            bookmarks.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Enable or disable the editing UI of this adapter.
     *
     * @param editing If the editing UI should be enabled or disabled.
     */
    public void setEditing(boolean editing) {
        if (editing != currentlyEditing) {
            currentlyEditing = editing;
            notifyDataSetChanged();
            // Entering edit mode starts a fresh move tracking. Leaving it reports every position
            // once if anything moved.
            if (editing) {
                itemsWereMoved = false;
            } else if (itemsWereMoved) {
                notifyPositionSetForAllBookmarks();
            }
        }
    }

    /**
     * Highlight the item and animate the color change to make the editing location clear to the user.
     *
     * @param index The index of the item to highlight.
     */
    public void highlightItem(int index) {
        itemToHighlight = index;
        notifyItemChanged(index);
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        public final View pageImageContainer;
        public final TextView text;
        public final TextView pageNumber;
        public final ImageView pageImage;
        public final TextView description;
        public final ImageView dragHandle;
        public int lastPageIndex = -1;
        public int lastRenderConfigurationId = -1;
        @NonNull public final CompositeDisposable metadataDisposable = new CompositeDisposable();

        BookmarkViewHolder(View itemView) {
            super(itemView);

            pageImageContainer = itemView.findViewById(R.id.pspdf__bookmark_list_page_image_container);
            pageImage = itemView.findViewById(R.id.pspdf__bookmark_list_page_image);
            text = itemView.findViewById(R.id.pspdf__bookmark_list_item_title);
            pageNumber = itemView.findViewById(R.id.pspdf__bookmark_list_item_page_number);
            description = itemView.findViewById(R.id.pspdf__bookmark_list_item_description);
            dragHandle = itemView.findViewById(R.id.pspdf__bookmark_list_drag_handle);
            itemView.setOnClickListener(
                view -> {
                    if (listener != null) {
                        // The position is read at click time because this holder may have been
                        // rebound or moved since it was created.
                        int currentPosition = getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onItemClicked(bookmarks.get(currentPosition), currentPosition);
                    }
                });
        }
    }

    /**
     * Notifies the delegate, that the bookmark was moved to a new position.
     * This will be called for each bookmark currently in the list.
     */
    private void notifyPositionSetForAllBookmarks() {
        if (listener != null) {
            // Every bookmark is reported with its current index, not just the ones that moved.
            for (int i = 0; i < bookmarks.size(); i++) {
                listener.onItemPositionSet(bookmarks.get(i), i);
            }
        }
    }

    public void setShowPageLabels(boolean showPageLabels) {
        // No notify is sent, so the change appears only when items are next bound.
        this.showPageLabels = showPageLabels;
    }
}
