package com.pspdfkit.internal.views.document.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.editor.OnFileWriteCompleteListener;
import com.pspdfkit.internal.jni.NativeDocumentEditor;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.logging.LogTag;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.internal.views.adapters.ThumbnailGridAdapter;
import com.pspdfkit.internal.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;

/**
 * The grid of all page thumbnails. A tap on a page is reported to the {@link Listener}; while
 * pages are selectable, taps select pages instead. While the grid is edited, pages are shown and
 * moved through a document editor, and a long press drags a page to another place.
 */
public class ThumbnailGridRecyclerView extends RecyclerView implements ThumbnailGridDragAndDropListener {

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
    @Nullable private InternalPdfDocument document;
    @Nullable private NativeDocumentEditor editor;
    private final int itemWidth;

    public ThumbnailGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ThumbnailGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        itemWidth = ViewUtils.dpToPx(context, ITEM_WIDTH_DP);
        setLayoutManager(new AutoSpanGridLayoutManager(context, MIN_COLUMNS, itemWidth));
        new ItemTouchHelper(new PageDragCallback()).attachToRecyclerView(this);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
        selectionManager.setThumbnailGridListener(listener);
    }

    /** Shows the pages of the document, labelled with their page labels if asked for. */
    public void setDocument(@NonNull InternalPdfDocument document, @NonNull PdfConfiguration configuration, boolean showPageLabels) {
        this.document = document;
        editor = null;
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

    /** Enters editing on a document editor made for the document: pages become selectable and can be dragged. */
    public void startEditing() {
        if (adapter == null || document == null || editor != null) return;
        editor = NativeDocumentEditor.createEditor(document.getNativeDocument());
        adapter.startEditing(editor, this);
        selectionManager.setPageSelectable(true);
        // The pages are bound again, now through the editor and selectable.
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves editing. If pages were moved, the document is written in their new order through the
     * editor, and the listener is told once it is written.
     */
    public void stopEditing(@NonNull OnFileWriteCompleteListener listener) {
        final NativeDocumentEditor edited = editor;
        if (edited == null || adapter == null || document == null) return;
        editor = null;
        selectionManager.setPageSelectable(false);
        adapter.stopEditing();
        if (!edited.isDocumentModified()) return;
        final InternalPdfDocument editedDocument = document;
        Completable.fromAction(() -> editedDocument.save(edited))
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(PriorityScheduler.PRIORITY_NORMAL))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(listener::onDocumentSaved, error -> PdfLog.e(LogTag.DOCUMENT_EDITOR, error, "Writing the edited document failed."));
    }

    @Override
    public void onPagePicked(@NonNull ViewHolder pickedPageHolder) {}

    @Override
    public void onPageMoved(@NonNull ViewHolder movedViewHolder, @NonNull ViewHolder targetViewHolder) {
        if (editor == null || adapter == null) return;
        final int from = movedViewHolder.getBindingAdapterPosition();
        final int to = targetViewHolder.getBindingAdapterPosition();
        editor.movePage(from, to);
        selectionManager.onPageMoved(from, to);
        adapter.notifyItemMoved(from, to);
    }

    @Override
    public void onPageDropped(@NonNull ViewHolder droppedViewHolder) {
        // The labels show the pages' positions, which the move changed.
        if (adapter != null) adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /** Drags a page while the grid is edited, telling its view holder and the drag and drop listener. */
    private final class PageDragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(editor != null ? dragFlags : 0, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
            onPageMoved(viewHolder, target);
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {}

        @Override
        public void onSelectedChanged(@Nullable ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                ((ThumbnailGridItemViewHolder) viewHolder).onItemStartDragging();
                onPagePicked(viewHolder);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            ((ThumbnailGridItemViewHolder) viewHolder).onItemStopDragging();
            onPageDropped(viewHolder);
        }
    }
}
