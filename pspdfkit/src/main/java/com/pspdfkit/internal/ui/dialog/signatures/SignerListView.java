/*
 * Shows a card holding a vertical RecyclerView of signers, built from a map of identifier to
 * Signer. setSigners copies the map's entries into a list, and sortSigners orders that list and
 * refreshes the adapter. The adapter reads the list and the selected identifier straight from the
 * outer view. When an identifier is selected, row 0 uses a SelectedSignerListViewItem, whose
 * delete button reports onSignerCleared. Clicking any row reports onSignerClicked with that row's
 * identifier and signer.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.signatures.signers.Signer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SignerListView extends CardView {

    // List of signers.
    private List<Map.Entry<String, Signer>> signers;
    private SignersAdapter adapter;

    // Listener for clicking on signers.
    @Nullable private OnSignerClickedListener onSignerClickedListener;
    /**
     * Null means nothing is selected, and then every row is a plain item.
     */
    @Nullable private String selectedSignerIdentifier;

    public interface OnSignerClickedListener {
        void onSignerCleared();

        void onSignerClicked(@NonNull String signerIdentifier, @NonNull Signer signer);
    }

    public SignerListView(Context context) {
        super(context);
        init();
    }

    public SignerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignerListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this, so signers stays null until setSigners runs; until then
     * getItemCount reports 0 rows.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_view_popup, this, true);

        final RecyclerView signerRecyclerList = findViewById(R.id.pspdf__signerRecyclerList);
        adapter = new SignersAdapter();
        signerRecyclerList.setAdapter(adapter);
        signerRecyclerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width size is taken as an exact width whatever its mode, so the card fills
        // the space it is offered. For example, AT_MOST 600px becomes EXACTLY 600px, while the
        // height spec passes through unchanged.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int targetWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);

        super.onMeasure(targetWidthMeasureSpec, heightMeasureSpec);
    }

    /** Holds the name view of a signer list item. */
    private static class SignersViewHolder extends RecyclerView.ViewHolder {

        @NonNull final TextView signerName;

        SignersViewHolder(@NonNull View itemView) {
            super(itemView);
            signerName = itemView.findViewById(R.id.pspdf__signature_list_signer_item_textview);
        }

        /**
         * Only SelectedSignerListViewItem rows have a delete button to wire, so plain rows ignore
         * the listener. Holders are recycled per view type, so a selected row always gets its
         * listener set again on bind.
         */
        public void setOnSignerDeletedListener(final SelectedSignerListViewItem.OnDeleteButtonClickedListener listener) {
            if (itemView instanceof SelectedSignerListViewItem) {
                ((SelectedSignerListViewItem) itemView).setOnDeleteButtonClickedListener(listener);
            }
        }
    }

    private class SignersAdapter extends RecyclerView.Adapter<SignersViewHolder> {

        private static final int TYPE_SELECTED = 0;
        private static final int TYPE_ITEM = 1;

        @Override
        public SignersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_SELECTED) {
                view = new SelectedSignerListViewItem(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__signer_list_item, parent, false);
                // The plain row layout is a TextView, and its compound drawables are tinted gray.
                ViewUtils.tintCompoundDrawablesWithIntrinsicBounds((TextView) view, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
            }

            return new SignersViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SignersViewHolder holder, int position) {
            // Position indexes the sorted list, so row 0 is the selected signer after sortSigners.
            final Map.Entry<String, Signer> item = signers.get(position);
            final Signer signer = item.getValue();
            final String identifier = item.getKey();
            holder.signerName.setText(signer.getDisplayName());

            holder.itemView.setOnClickListener(v -> {
                // The listener field is read at click time, so a listener set later also applies
                // to rows already bound.
                if (onSignerClickedListener != null) {
                    onSignerClickedListener.onSignerClicked(identifier, signer);
                }
            });

            holder.setOnSignerDeletedListener(() -> {
                if (onSignerClickedListener != null) {
                    onSignerClickedListener.onSignerCleared();
                }
            });
        }

        @Override
        public int getItemViewType(final int position) {
            // The selected layout depends only on an identifier being set, not on the key of the
            // entry at row 0.
            if (selectedSignerIdentifier != null && position == 0) return TYPE_SELECTED;
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return signers != null ? signers.size() : 0;
        }
    }

    /**
     * Sets the listener for when an item in the signer list is clicked.
     */
    public void setOnSignerClickedListener(@Nullable OnSignerClickedListener onSignerClickedListener) {
        this.onSignerClickedListener = onSignerClickedListener;
    }

    /**
     * Two nulls, or equal strings, count as no change, so nothing is re-sorted or redrawn.
     */
    public void setSelectedSignerIdentifier(@Nullable String signerIdentifier) {
        // Nothing to do if the selection didn't change.
        if (selectedSignerIdentifier == null && signerIdentifier == null) {
            return;
        } else if (selectedSignerIdentifier != null && selectedSignerIdentifier.equals(signerIdentifier)) {
            return;
        }
        this.selectedSignerIdentifier = signerIdentifier;

        // The new selection moves to position 0; a null selection returns every row to plain
        // alphabetical order.
        sortSigners();
    }

    /**
     * Sets the list of the {@link Signer}s.
     */
    public void setSigners(@NonNull Map<String, Signer> identifiedSigners) {
        // The entries go into an ArrayList that can be sorted in place, so the map's iteration
        // order does not matter.
        signers = new ArrayList<>(identifiedSigners.entrySet());
        sortSigners();
    }

    private void sortSigners() {
        if (signers == null) return;
        // The comparator uses this copy of the selection for every comparison during the sort.
        final String selectedSignerIdentifier = this.selectedSignerIdentifier;

        // Sort the signers, putting the selected signer first and the rest alphabetically.
        Collections.sort(signers, new Comparator<Map.Entry<String, Signer>>() {
            private final Collator collator = Collator.getInstance();

            @Override
            public int compare(final Map.Entry<String, Signer> o1, final Map.Entry<String, Signer> o2) {
                // With "b" selected, compare(b, x) returns -1 and compare(x, b) returns 1, so
                // entry "b" sorts ahead of everything else. The others are ordered by the
                // default-locale Collator, so accented names sort near their unaccented forms
                // rather than after "z".
                if (o1.getKey().equals(selectedSignerIdentifier)) return -1;
                if (o2.getKey().equals(selectedSignerIdentifier)) return 1;
                return collator.compare(o1.getValue().getDisplayName(), o2.getValue().getDisplayName());
            }
        });

        // A full refresh is needed because any row can move, and row 0 can change its view type.
        adapter.notifyDataSetChanged();
    }
}
