/*
 * Feeds the note editor's RecyclerView from one flat list: the style box card first when there is
 * one, then the content cards. The view type is chosen by the item's class, and a matching holder
 * is created whose card view is built entirely in code, each part given the resource id it is
 * known by. A focus request for one card is kept until that card is first bound, then cleared.
 * This way only its first appearance takes focus. setItems replaces everything and rebinds the
 * whole list.
 */
package com.pspdfkit.internal.annotations.note.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.annotations.note.adapter.viewholder.ContentCardItemViewHolder;
import com.pspdfkit.internal.annotations.note.adapter.viewholder.StyleBoxCardItemViewHolder;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;
import com.pspdfkit.internal.annotations.note.ui.NoteEditorStyleBoxDetailsView;

import java.util.ArrayList;
import java.util.List;

/** The list of the note editor: an optional style box card followed by the content cards. */
public class NoteEditorAdapter extends RecyclerView.Adapter<NoteEditorRecyclerViewHolder<?>> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_STYLE_BOX = 0;
    private static final int TYPE_CONTENT_CARD = 1;

    /**
     * Holds both card kinds, so each position equals its index here; index 0 is the style box card
     * whenever one was given.
     */
    @NonNull private final List<Object> items = new ArrayList<>();
    @Nullable private NoteEditorContract.AdapterCallbacks adapterCallbacks;
    /** The card whose text gets the focus when it is shown next. */
    @Nullable private NoteEditorContentCard focusedCard;

    public void setAdapterCallbacks(@Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        this.adapterCallbacks = adapterCallbacks;
    }

    public void setItems(@Nullable NoteEditorStyleBoxCard styleBoxCard, @NonNull List<NoteEditorContentCard> cards,
                         @Nullable NoteEditorContentCard focusedCard) {
        // Clearing first means the style box card from an earlier call is dropped when the new one
        // is null.
        items.clear();
        if (styleBoxCard != null) items.add(styleBoxCard);
        items.addAll(cards);
        this.focusedCard = focusedCard;
        // A full refresh: every visible holder is rebound, which is when the focus request is
        // handed out.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a style box card counts as a content card, which onBindViewHolder
        // relies on when it casts.
        return items.get(position) instanceof NoteEditorStyleBoxCard ? TYPE_STYLE_BOX : TYPE_CONTENT_CARD;
    }

    @NonNull
    @Override
    public NoteEditorRecyclerViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        return viewType == TYPE_STYLE_BOX
            ? new StyleBoxCardItemViewHolder(createStyleBoxCardView(context))
            : new ContentCardItemViewHolder(createContentCardView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull NoteEditorRecyclerViewHolder<?> holder, int position) {
        final Object item = items.get(position);
        // The holder's class is checked rather than the item's; the two agree because the view
        // type and the holder are chosen from the same item class.
        if (holder instanceof ContentCardItemViewHolder) {
            final NoteEditorContentCard card = (NoteEditorContentCard) item;
            // Compared by identity and used once. Example: setItems with focused card C at
            // position 2. The first bind of position 2 sees C, clears the field and requests
            // focus, so later rebinds of C after scrolling do not take focus again. A focused card
            // that is not in the list keeps the request until the next setItems.
            final boolean requestFocus = card == focusedCard;
            if (requestFocus) focusedCard = null;
            ((ContentCardItemViewHolder) holder).bind(card, adapterCallbacks, requestFocus);
        } else {
            ((StyleBoxCardItemViewHolder) holder).bind((NoteEditorStyleBoxCard) item, adapterCallbacks);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    private static View createStyleBoxCardView(@NonNull Context context) {
        // Root with a header row (preview image, style text taking the free width, chevron) and a
        // details container holding the icon and color picker view.
        final LinearLayout root = verticalLayout(context, R.id.pspdf__style_box_card);
        final LinearLayout header = horizontalLayout(context, R.id.pspdf__note_item_style_box_header);
        header.addView(withId(new ImageView(context), R.id.pspdf__note_item_style_box_preview_image));
        header.addView(withId(new TextView(context), R.id.pspdf__note_item_style_box_current_style),
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(withId(new ImageView(context), R.id.pspdf__note_item_style_box_chevron));
        root.addView(header);
        final LinearLayout details = verticalLayout(context, R.id.pspdf__note_item_style_box_detail_view_root);
        details.addView(withId(new NoteEditorStyleBoxDetailsView(context), R.id.pspdf__note_item_style_box_details));
        root.addView(details);
        return root;
    }

    @NonNull
    private static View createContentCardView(@NonNull Context context) {
        // The root and header of a content card need no ids; only their children are given ids.
        final LinearLayout root = verticalLayout(context, View.NO_ID);
        final LinearLayout header = horizontalLayout(context, View.NO_ID);
        header.addView(withId(new TextView(context), R.id.pspdf__note_editor_item_author_name),
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(withId(new TextView(context), R.id.pspdf__note_editor_item_created_date));
        final ImageView optionsItem = withId(new ImageView(context), R.id.pspdf__note_editor_item_options_item);
        optionsItem.setImageResource(android.R.drawable.ic_menu_more);
        header.addView(optionsItem);
        root.addView(header);
        root.addView(withId(new EditText(context), R.id.pspdf__note_editor_item_content));

        // Row with the cancel and save buttons, with the cancel button added first.
        final LinearLayout editingControls = horizontalLayout(context, R.id.pspdf__note_item_explicit_editing_controls_layout);
        final Button cancelButton = withId(new Button(context), R.id.pspdf__note_editor_item_cancel_button);
        cancelButton.setText(R.string.pspdf__cancel);
        editingControls.addView(cancelButton);
        final Button saveButton = withId(new Button(context), R.id.pspdf__note_editor_item_save_button);
        saveButton.setText(R.string.pspdf__save);
        editingControls.addView(saveButton);
        root.addView(editingControls);

        final LinearLayout reviews = verticalLayout(context, R.id.pspdf__note_item_reviews_layout);
        final LinearLayout stateList = horizontalLayout(context, R.id.pspdf__note_item_review_state_list_layout);
        // One status text view per review state, in the order accepted, completed, cancelled,
        // rejected.
        for (int id : new int[] { R.id.pspdf__note_status_accepted_text_view, R.id.pspdf__note_status_completed_text_view,
            R.id.pspdf__note_status_cancelled_text_view, R.id.pspdf__note_status_rejected_text_view }) {
            stateList.addView(withId(new TextView(context), id));
        }
        reviews.addView(stateList);
        final LinearLayout statusDetails = verticalLayout(context, R.id.pspdf__note_item_status_details);
        // A label and a text box for each state, paired in the same order as the status row above.
        for (int id : new int[] { R.id.pspdf__accepted_authors_label, R.id.pspdf__accepted_authors_text_box,
            R.id.pspdf__completed_authors_label, R.id.pspdf__completed_authors_text_box,
            R.id.pspdf__cancelled_authors_label, R.id.pspdf__cancelled_authors_text_box,
            R.id.pspdf__rejected_authors_label, R.id.pspdf__rejected_authors_text_box }) {
            statusDetails.addView(withId(new TextView(context), id));
        }
        reviews.addView(statusDetails);
        root.addView(reviews);
        // An empty view with its own id, added last below all other parts of the card.
        root.addView(withId(new View(context), R.id.pspdf__note_item_bottom_padding));
        // Replaces the plain layout params from verticalLayout with RecyclerView params: full
        // width, height of the content.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @NonNull
    private static LinearLayout verticalLayout(@NonNull Context context, @IdRes int id) {
        final LinearLayout layout = withId(new LinearLayout(context), id);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Every layout made here starts as full width and content height, so addView calls without
        // params keep that size.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @NonNull
    private static LinearLayout horizontalLayout(@NonNull Context context, @IdRes int id) {
        // Built on verticalLayout and then turned horizontal, so it gets the same id handling and
        // layout params.
        final LinearLayout layout = verticalLayout(context, id);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    @NonNull
    private static <V extends View> V withId(@NonNull V view, @IdRes int id) {
        // Returns the same view so creation, id and addView can be nested in one expression.
        view.setId(id);
        return view;
    }
}
