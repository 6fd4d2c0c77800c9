/*
 * Binds one note card model to a recycler row that shows author, date, editable text, an options
 * popup and a review-status summary. The two-argument bind does the work, and the three-argument
 * overload only stores a one-shot focus request before delegating to it. Each bind first detaches
 * the text watcher left from the previous bind. It then sets up the row either as an add-reply
 * placeholder or as a full card, whose text edits flow through ContentTextWatcher to the adapter
 * callbacks and toggle the save button. Review counts and author lists are shown per AuthorState,
 * and every bind first resets them to hidden so a recycled row never shows the previous card's
 * states.
 */
package com.pspdfkit.internal.annotations.note.adapter.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorRecyclerViewHolder;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UI that shows the author, creation date and review status of a note card, and a field for entering the text.
 */
public class ContentCardItemViewHolder extends NoteEditorRecyclerViewHolder<NoteEditorContentCard> {

    private final TextView authorNameTextView;
    private final TextView createdDateTextView;
    private final ImageView optionsItem;
    private final EditText itemContentEditText;

    private final LinearLayout explicitEditingControlsLayout;
    private final Button cancelButton;
    private final Button saveButton;

    private final LinearLayout reviewsBoxLayout;
    private final LinearLayout reviewStateListLayout;
    private final LinearLayout statusDetailsLayout;
    private final TextView acceptedCountTextView;
    private final TextView completedCountTextView;
    private final TextView cancelledCountTextView;
    private final TextView rejectedCountTextView;
    private final TextView acceptedAuthorsLabel;
    private final TextView completedAuthorsLabel;
    private final TextView cancelledAuthorsLabel;
    private final TextView rejectedAuthorsLabel;
    private final TextView acceptedAuthorsTextView;
    private final TextView completedAuthorsTextView;
    private final TextView cancelledAuthorsTextView;
    private final TextView rejectedAuthorsTextView;

    private final View bottomPadding;

    /**
     * One-shot flag set by the three-argument bind and cleared only once a full card has used it;
     * placeholder binds leave it set, so it carries over to the next full-card bind of this row.
     */
    private boolean requestFocus = false;

    // Watcher added during the last bind; removed on rebind so recycled views don't update stale cards.
    @Nullable
    private ContentTextWatcher contentTextWatcher;

    /**
     * Looks up every child view once, so later binds reuse the same references; the fields are
     * final and later read without null checks, so each id must exist in the inflated layout.
     */
    public ContentCardItemViewHolder(View itemView) {
        super(itemView);
        authorNameTextView = itemView.findViewById(R.id.pspdf__note_editor_item_author_name);
        createdDateTextView = itemView.findViewById(R.id.pspdf__note_editor_item_created_date);
        optionsItem = itemView.findViewById(R.id.pspdf__note_editor_item_options_item);
        itemContentEditText = itemView.findViewById(R.id.pspdf__note_editor_item_content);

        explicitEditingControlsLayout = itemView.findViewById(R.id.pspdf__note_item_explicit_editing_controls_layout);
        cancelButton = itemView.findViewById(R.id.pspdf__note_editor_item_cancel_button);
        saveButton = itemView.findViewById(R.id.pspdf__note_editor_item_save_button);

        reviewsBoxLayout = itemView.findViewById(R.id.pspdf__note_item_reviews_layout);
        reviewStateListLayout = itemView.findViewById(R.id.pspdf__note_item_review_state_list_layout);
        statusDetailsLayout = itemView.findViewById(R.id.pspdf__note_item_status_details);

        acceptedCountTextView = itemView.findViewById(R.id.pspdf__note_status_accepted_text_view);
        completedCountTextView = itemView.findViewById(R.id.pspdf__note_status_completed_text_view);
        cancelledCountTextView = itemView.findViewById(R.id.pspdf__note_status_cancelled_text_view);
        rejectedCountTextView = itemView.findViewById(R.id.pspdf__note_status_rejected_text_view);

        acceptedAuthorsLabel = itemView.findViewById(R.id.pspdf__accepted_authors_label);
        completedAuthorsLabel = itemView.findViewById(R.id.pspdf__completed_authors_label);
        cancelledAuthorsLabel = itemView.findViewById(R.id.pspdf__cancelled_authors_label);
        rejectedAuthorsLabel = itemView.findViewById(R.id.pspdf__rejected_authors_label);

        acceptedAuthorsTextView = itemView.findViewById(R.id.pspdf__accepted_authors_text_box);
        completedAuthorsTextView = itemView.findViewById(R.id.pspdf__completed_authors_text_box);
        cancelledAuthorsTextView = itemView.findViewById(R.id.pspdf__cancelled_authors_text_box);
        rejectedAuthorsTextView = itemView.findViewById(R.id.pspdf__rejected_authors_text_box);

        bottomPadding = itemView.findViewById(R.id.pspdf__note_item_bottom_padding);
    }

    /**
     * The focus request goes into a field rather than a parameter because the core bind reads it
     * from there, and the bind clears it after use.
     */
    public void bind(@NonNull final NoteEditorContentCard noteEditorItemContentCard, @Nullable final NoteEditorContract.AdapterCallbacks adapterCallbacks, boolean requestFocus) {
        this.requestFocus = requestFocus;
        bind(noteEditorItemContentCard, adapterCallbacks);
    }

    @Override
    public void bind(@NonNull final NoteEditorContentCard noteEditorContentCard, final @Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        // The old watcher must come off before setText below: otherwise loading this card's text
        // would fire the watcher of the previously bound card and report that text as an edit of
        // the other card.
        if (contentTextWatcher != null) {
            itemContentEditText.removeTextChangedListener(contentTextWatcher);
            contentTextWatcher = null;
        }
        boolean isEnabled = noteEditorContentCard.isContentEditingTextAreaEnabled();
        itemContentEditText.setEnabled(isEnabled);
        String hintString = LocalizationUtils.getString(itemContentEditText.getContext(), R.string.pspdf__hint_add_your_comment);
        itemContentEditText.setHint(hintString);
        // Only the review branch sets a listener on the status bar, so it is cleared here first;
        // otherwise a recycled row would keep the previous card's click handler.
        reviewStateListLayout.setOnClickListener(null);

        // The placeholder hides all card chrome and shows only an empty field with bottom padding;
        // no text watcher is attached, so typing here never reaches onContentTextUpdated.
        if (noteEditorContentCard.isAddNewReplyPlaceholder()) {
            explicitEditingControlsLayout.setVisibility(View.GONE);
            authorNameTextView.setVisibility(View.GONE);
            reviewsBoxLayout.setVisibility(View.GONE);
            optionsItem.setVisibility(View.GONE);
            createdDateTextView.setVisibility(View.GONE);
            bottomPadding.setVisibility(View.VISIBLE);
            itemContentEditText.setText("");

            // Focusing the add-reply placeholder notifies the callbacks, which may ask to clear the focus again.
            itemContentEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (adapterCallbacks != null && hasFocus) {
                    boolean shouldClearFocus = adapterCallbacks.onAddNewReplyCardClicked();
                    if (shouldClearFocus) {
                        itemContentEditText.clearFocus();
                    }
                }
            });

        } else {
            authorNameTextView.setVisibility(View.VISIBLE);
            authorNameTextView.setText(noteEditorContentCard.getAuthorName());
            createdDateTextView.setVisibility(View.VISIBLE);
            createdDateTextView.setText(noteEditorContentCard.getCreationDateText());

            configureOptionsItem(noteEditorContentCard, adapterCallbacks);
            final String contentText = noteEditorContentCard.getContentText();
            itemContentEditText.setText(contentText);
            // Drops any placeholder focus listener the recycled row still carries, so focusing a
            // real card does not trigger onAddNewReplyCardClicked.
            itemContentEditText.setOnFocusChangeListener(null);

            // The watcher is attached only after setText above, so loading the stored text is not
            // reported as a user edit; its listener changes the save button only when the text
            // crosses between empty and non-empty.
            contentTextWatcher = new ContentTextWatcher(noteEditorContentCard, adapterCallbacks,
                    isEmpty -> saveButton.setEnabled(!isEmpty));
            itemContentEditText.addTextChangedListener(contentTextWatcher);
            // A disabled field is never focused, but the flag is still cleared, so the request
            // cannot fire on a later rebind.
            if (requestFocus) {
                if (isEnabled) {
                    // Focus and keyboard are posted to the view's message queue so they run after
                    // this bind returns, not in the middle of it.
                    itemContentEditText.post(() -> {
                        itemContentEditText.requestFocus();
                        KeyboardUtils.showKeyboard(itemContentEditText);
                    });
                }
                requestFocus = false;
            }

            // Update the savebutton state.
            saveButton.setEnabled(!TextUtils.isEmpty(contentText));

            // In explicit mode the Cancel/Save row is shown and the bottom padding hidden;
            // otherwise the padding takes the place of the button row.
            final boolean prefersExplicitInteractionForCommentCreation = noteEditorContentCard.prefersExplicitInteractionForCommentCreation();
            explicitEditingControlsLayout.setVisibility(prefersExplicitInteractionForCommentCreation ? View.VISIBLE : View.GONE);
            bottomPadding.setVisibility(prefersExplicitInteractionForCommentCreation ? View.GONE : View.VISIBLE);

            // Each button reports its action to the callbacks first and then clears focus from the
            // text field.
            if (adapterCallbacks != null) {
                saveButton.setOnClickListener((v) -> {
                    adapterCallbacks.onSaveButtonClicked();
                    itemContentEditText.clearFocus();
                });
                cancelButton.setOnClickListener((v) -> {
                    adapterCallbacks.onCancelButtonClicked();
                    itemContentEditText.clearFocus();
                });
            }
            final AnnotationReviewSummary reviewSummary = noteEditorContentCard.getAnnotationReviewSummary();
            // A card without a review summary shows no review box at all.
            if (reviewSummary == null) {
                reviewsBoxLayout.setVisibility(View.GONE);
            } else {
                // All twelve count, label and author views are reset to hidden and unselected, so
                // a state missing from this summary cannot show values left by a previously bound
                // card.
                acceptedCountTextView.setVisibility(View.GONE);
                completedCountTextView.setVisibility(View.GONE);
                cancelledCountTextView.setVisibility(View.GONE);
                rejectedCountTextView.setVisibility(View.GONE);

                acceptedCountTextView.setSelected(false);
                completedCountTextView.setSelected(false);
                cancelledCountTextView.setSelected(false);
                rejectedCountTextView.setSelected(false);

                acceptedAuthorsLabel.setVisibility(View.GONE);
                completedAuthorsLabel.setVisibility(View.GONE);
                cancelledAuthorsLabel.setVisibility(View.GONE);
                rejectedAuthorsLabel.setVisibility(View.GONE);

                acceptedAuthorsTextView.setVisibility(View.GONE);
                completedAuthorsTextView.setVisibility(View.GONE);
                cancelledAuthorsTextView.setVisibility(View.GONE);
                rejectedAuthorsTextView.setVisibility(View.GONE);

                reviewsBoxLayout.setVisibility(View.VISIBLE);
                reviewStateListLayout.setClickable(true);
                reviewStateListLayout.setOnClickListener(v -> {
                    if (adapterCallbacks != null) {
                        adapterCallbacks.onContentCardItemStatusBarClicked(noteEditorContentCard);
                    }
                });

                final Map<AuthorState, List<String>> authorStatesMap = reviewSummary.getReviewNames();
                // The box stays hidden when there are no review names, or when the only key is
                // NONE. For example, {NONE=[x]} gives shouldHide true, while {NONE=[x],
                // ACCEPTED=[y]} has size 2 and shows the box.
                final boolean shouldHide = authorStatesMap.isEmpty() || (authorStatesMap.size() == 1 && authorStatesMap.containsKey(AuthorState.NONE));
                reviewsBoxLayout.setVisibility(shouldHide ? View.GONE : View.VISIBLE);

                // Each of the four states follows the same pattern. A null or empty author list
                // keeps the state hidden; otherwise its count is shown, marked selected when it
                // equals the current user's state, and its names are joined. For example,
                // ACCEPTED=[x, y] shows count 2 and "x, y".
                final List<String> acceptedAuthors = authorStatesMap.get(AuthorState.ACCEPTED);
                if (acceptedAuthors != null && !acceptedAuthors.isEmpty()) {
                    acceptedCountTextView.setVisibility(View.VISIBLE);
                    acceptedCountTextView.setText(Integer.toString(acceptedAuthors.size()));
                    acceptedCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.ACCEPTED);

                    acceptedAuthorsTextView.setVisibility(View.VISIBLE);
                    acceptedAuthorsTextView.setText(listToString(acceptedAuthors));
                    acceptedAuthorsLabel.setVisibility(View.VISIBLE);
                }

                final List<String> completedAuthors = authorStatesMap.get(AuthorState.COMPLETED);
                if (completedAuthors != null && !completedAuthors.isEmpty()) {
                    completedCountTextView.setVisibility(View.VISIBLE);
                    completedCountTextView.setText(Integer.toString(completedAuthors.size()));
                    completedCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.COMPLETED);

                    completedAuthorsTextView.setVisibility(View.VISIBLE);
                    completedAuthorsTextView.setText(listToString(completedAuthors));
                    completedAuthorsLabel.setVisibility(View.VISIBLE);
                }

                final List<String> cancelledAuthors = authorStatesMap.get(AuthorState.CANCELLED);
                if (cancelledAuthors != null && !cancelledAuthors.isEmpty()) {
                    cancelledCountTextView.setVisibility(View.VISIBLE);
                    cancelledCountTextView.setText(Integer.toString(cancelledAuthors.size()));
                    cancelledCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.CANCELLED);

                    cancelledAuthorsTextView.setVisibility(View.VISIBLE);
                    cancelledAuthorsTextView.setText(listToString(cancelledAuthors));
                    cancelledAuthorsLabel.setVisibility(View.VISIBLE);
                }

                final List<String> rejectedAuthors = authorStatesMap.get(AuthorState.REJECTED);
                if (rejectedAuthors != null && !rejectedAuthors.isEmpty()) {
                    rejectedCountTextView.setVisibility(View.VISIBLE);
                    rejectedCountTextView.setText(Integer.toString(rejectedAuthors.size()));
                    rejectedCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.REJECTED);

                    rejectedAuthorsTextView.setVisibility(View.VISIBLE);
                    rejectedAuthorsTextView.setText(listToString(rejectedAuthors));
                    rejectedAuthorsLabel.setVisibility(View.VISIBLE);
                }

                // The detail section follows the card's own expanded flag, so expanding or
                // collapsing it needs the card to change and be rebound; the status bar click only
                // reports to the callbacks.
                statusDetailsLayout.setVisibility(noteEditorContentCard.isReviewStatusBoxExpanded() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Hides the options icon when the card enables no menu items. Otherwise each click builds a
     * fresh popup from the menu resource, shows only the enabled entries and reports the chosen
     * one to the callbacks.
     */
    private void configureOptionsItem(@NonNull final NoteEditorContentCard contentCard, @NonNull final NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        Preconditions.requireArgumentNotNull(contentCard, "contentCard");
        Preconditions.requireArgumentNotNull(adapterCallbacks, "adapterCallbacks");

        final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems = contentCard.getEnabledContextualToolbarItems();
        if (enabledContextualMenuItems.isEmpty()) {
            optionsItem.setVisibility(View.GONE);
        } else {
            optionsItem.setVisibility(View.VISIBLE);
            optionsItem.setOnClickListener((v) -> {
                final PopupMenu popupMenu = new PopupMenu(itemView.getContext(), optionsItem);
                final MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.pspdf__menu_note_annotation_editor_options, popupMenu.getMenu());

                // Only the menu items enabled for this card are made visible.
                for (final NoteEditorContract.AdapterView.ContextualMenuItem contextualMenuItem : enabledContextualMenuItems) {
                    // An enabled item whose id is not in the inflated menu is skipped; items
                    // outside the enabled set keep the visibility the menu resource gives them.
                    final MenuItem menuItem = popupMenu.getMenu().findItem(contextualMenuItem.getMenuItemId());
                    if (menuItem != null) {
                        menuItem.setVisible(true);
                    }
                }
                popupMenu.setOnMenuItemClickListener(clickedMenuItem -> {
                    // Focus and keyboard are dropped before the action is dispatched, so the
                    // keyboard does not stay open over whatever the action shows.
                    itemContentEditText.clearFocus();
                    KeyboardUtils.hideKeyboard(itemContentEditText);

                    if (adapterCallbacks != null) {
                        // Delete and set-status report the click and return true to mark it
                        // handled; share reports the click but falls through to return false, as
                        // do unknown ids.
                        if (clickedMenuItem.getItemId() == R.id.pspdf__note_editor_option_delete_reply) {
                            adapterCallbacks.onContextualMenuItemClicked(contentCard, NoteEditorContract.AdapterView.ContextualMenuItem.DELETE);
                            return true;
                        } else if (clickedMenuItem.getItemId() == R.id.pspdf__note_editor_option_set_reply_status) {
                            adapterCallbacks.onContextualMenuItemClicked(contentCard, NoteEditorContract.AdapterView.ContextualMenuItem.SET_STATUS);
                            return true;
                        } else if (clickedMenuItem.getItemId() == R.id.pspdf__note_editor_option_share) {
                            adapterCallbacks.onContextualMenuItemClicked(contentCard, NoteEditorContract.AdapterView.ContextualMenuItem.SHARE);
                        }
                    }
                    return false;
                });
                popupMenu.show();
            });
        }
    }

    /**
     * Lets the adapter drop focus and hide the keyboard for this row outside of a bind.
     */
    public void clearFocus() {
        itemContentEditText.clearFocus();
        KeyboardUtils.hideKeyboard(itemContentEditText);
    }

    /**
     * Joins names with ", " and no trailing separator: [a, b, c] gives "a, b, c", a single item
     * gives itself, and an empty list gives an empty string.
     */
    @NonNull
    private String listToString(@NonNull List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            builder.append(items.get(i));
            if (i < items.size() - 1) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Watcher that emits the current entered text to the adapterCallbacks.
     */
    private static class ContentTextWatcher implements TextWatcher {

        @NonNull
        private final EmptyStateChangeListener emptyStateChangeListener;

        @NonNull
        NoteEditorContentCard noteEditorContentCard;

        @NonNull
        NoteEditorContract.AdapterCallbacks adapterCallbacks;

        /**
         * Captured in beforeTextChanged so that onTextChanged can compare it with the new text and
         * detect a crossing between empty and non-empty.
         */
        private boolean wasEmptyBeforeChange;

        ContentTextWatcher(@NonNull NoteEditorContentCard noteEditorContentCard,
                           @NonNull NoteEditorContract.AdapterCallbacks adapterCallbacks,
                           @NonNull EmptyStateChangeListener emptyStateChangeListener) {
            this.noteEditorContentCard = noteEditorContentCard;
            this.adapterCallbacks = adapterCallbacks;
            this.emptyStateChangeListener = emptyStateChangeListener;
            wasEmptyBeforeChange = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.wasEmptyBeforeChange = TextUtils.isEmpty(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change is forwarded with the full current text, but the listener fires only on
            // a crossing. Typing "a" into an empty field reports false once, and typing "b" after
            // it reports nothing. Deleting "b" then "a" reports true once, on the second deletion.
            final String content = s.toString();
            adapterCallbacks.onContentTextUpdated(noteEditorContentCard, content);
            final boolean isEmptyNow = TextUtils.isEmpty(content);
            if (isEmptyNow != wasEmptyBeforeChange) {
                emptyStateChangeListener.onEmptyStateChanged(isEmptyNow);
            }
        }

        /**
         * Receives the new emptiness only when it differs from the state before the edit.
         */
        interface EmptyStateChangeListener {
            void onEmptyStateChanged(boolean isEmpty);
        }
    }
}
