package com.pspdfkit.internal.views.document.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.adapters.ThumbnailGridAdapter;
import com.pspdfkit.internal.views.utils.recyclerview.AutoSpanGridLayoutManager;

/**
 * The grid of all page thumbnails. A tap on a page is reported to the {@link Listener}; while
 * pages are selectable, taps select pages instead.
 */
public class ThumbnailGridRecyclerView extends RecyclerView {

    /** Told about taps, selection and dragging of the grid's pages. */
    public interface Listener {
        void onPageClick(int pageIndex);

        void onPageLongClick(int pageIndex);

        void onPageSelectionStateChanged();

        void onStartDraggingPages();

        void onStopDraggingPages();
    }

    private static final int MIN_COLUMNS = 2;
    private static final int ITEM_WIDTH_DP = 120;

    @NonNull private final ThumbnailGridPageSelectionManager selectionManager = new ThumbnailGridPageSelectionManager();
    @NonNull private final ThumbnailGridItemStyleConfiguration itemStyleConfiguration = new ThumbnailGridItemStyleConfiguration();
    @Nullable private Listener listener;
    @Nullable private ThumbnailGridAdapter adapter;
    private final int itemWidth;

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ThumbnailGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        itemWidth = ViewUtils.dpToPx(context, ITEM_WIDTH_DP);
        setLayoutManager(new AutoSpanGridLayoutManager(context, MIN_COLUMNS, itemWidth));
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
        selectionManager.setThumbnailGridListener(listener);
    }

    /** Shows the pages of the document, labelled with their page labels if asked for. */
    public void setDocument(@NonNull InternalPdfDocument document, @NonNull PdfConfiguration configuration, boolean showPageLabels) {
        adapter = new ThumbnailGridAdapter(
            getContext(),
            document,
            itemStyleConfiguration,
            listener,
            selectionManager,
            configuration,
            itemWidth,
            showPageLabels,
            false);
        setAdapter(adapter);
    }

    /** Marks the page the viewer shows. */
    public void setHighlightedItem(@IntRange(from = 0) int pageIndex) {
        if (adapter != null) {
            adapter.setHighlightedItem(pageIndex, this);
        }
    }
}
