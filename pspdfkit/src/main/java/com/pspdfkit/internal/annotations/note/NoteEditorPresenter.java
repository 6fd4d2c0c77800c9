/*
 * Drives the note editor screen for one annotation and its replies. subscribe attaches a view,
 * restores the style box's expanded flag, registers this object as model listener and view
 * callbacks, and starts loading the comment thread into cards. unsubscribe is its counterpart and
 * must follow it; it saves every card and detaches from the model before the view is dropped.
 * Every redraw goes through showCards, which rebuilds menu items, the style box card and an
 * optional add-reply card from the model's current permissions. User actions change the model or
 * the cards and then redraw; while no view is attached, showCards and menu actions do nothing.
 */
package com.pspdfkit.internal.annotations.note;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorState;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAddNewReplyCard;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorStyleBoxCardItem;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Connects the note editor's model to its view: shows the cards of the annotation and its replies,
 * and turns what the user does with them into model changes.
 */
public class NoteEditorPresenter implements NoteEditorContract.AdapterCallbacks, NoteEditorContract.ModelChangeListener {

    private static final String LOG_TAG = "Annotations.NoteEditor";

    @NonNull private final NoteEditorContract.Model model;
    /**
     * Holds the loaded cards plus reply cards added by the user; these are what saveAnnotations
     * receives, while the add-reply card is never stored here.
     */
    @NonNull private final List<NoteEditorContentCard> cards = new ArrayList<>();
    @Nullable private NoteEditorView view;
    /**
     * The running load of the comment thread, kept so that a reload or unsubscribe can stop it.
     */
    @Nullable private Disposable cardsDisposable;
    /**
     * Created on first use and reused, so the picker colors and icons are read from the model once
     * per presenter.
     */
    @Nullable private NoteEditorStyleBoxCardItem styleBoxCard;
    /**
     * Lives in the presenter rather than on the card, so getState can save it and subscribe can
     * restore it.
     */
    private boolean styleBoxExpanded;

    public NoteEditorPresenter(@NonNull NoteEditorContract.Model model) {
        this.model = model;
    }

    public boolean isSubscribed() {
        return view != null;
    }

    /** Shows the model in the view, restoring the given state if there is one. */
    public void subscribe(@NonNull NoteEditorView view, @Nullable NoteEditorContract.State state) {
        this.view = view;
        // Only a NoteEditorState restores the flag; a null or other state keeps the current value,
        // which is false on a new presenter.
        if (state instanceof NoteEditorState) {
            styleBoxExpanded = ((NoteEditorState) state).isStyleBoxExpanded();
        }
        model.setModelChangeListener(this);
        view.setAdapterCallbacks(this);
        view.setTitle(model.getTitle());
        view.setColor(model.getNoteAnnotationColor());
        loadCards();
    }

    @NonNull
    public NoteEditorContract.State getState() {
        return new NoteEditorState(styleBoxExpanded);
    }

    /** Saves the edits and stops showing the model. */
    public void unsubscribe() {
        if (cardsDisposable != null) {
            cardsDisposable.dispose();
            cardsDisposable = null;
        }
        // The model gets a copy, so later changes to cards do not alter the list it was given.
        model.saveAnnotations(new ArrayList<>(cards));
        model.setModelChangeListener(null);
        model.unsubscribeAnnotation();
        view = null;
    }

    private void loadCards() {
        // An earlier load is stopped first, so its late result cannot replace the cards of the
        // newer one.
        if (cardsDisposable != null) cardsDisposable.dispose();
        // Results arrive on the main thread, where the other methods use cards and the view; each
        // result replaces all cards, including reply cards added since the last load.
        cardsDisposable = model.getCommentThreadObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loadedCards -> {
                cards.clear();
                cards.addAll(loadedCards);
                showCards(null);
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Could not load the replies of the annotation."));
    }

    /** Shows the cards, with a card to add a reply if allowed; the given card gets the focus. */
    private void showCards(@Nullable NoteEditorContentCard focusedCard) {
        final NoteEditorView view = this.view;
        if (view == null) return;
        // Menu items are worked out again on every redraw, so permission changes reported through
        // onCapabilitiesChanged show up at once.
        for (NoteEditorContentCard card : cards) {
            final Set<NoteEditorContract.AdapterView.ContextualMenuItem> menuItems =
                EnumSet.noneOf(NoteEditorContract.AdapterView.ContextualMenuItem.class);
            if (model.allowsDeletingItemOfCard(card)) menuItems.add(NoteEditorContract.AdapterView.ContextualMenuItem.DELETE);
            if (model.allowsSettingStatusForItemOfCard(card)) menuItems.add(NoteEditorContract.AdapterView.ContextualMenuItem.SET_STATUS);
            if (model.isAnnotationContentSharingEnabled()) menuItems.add(NoteEditorContract.AdapterView.ContextualMenuItem.SHARE);
            card.setEnabledContextualMenuItems(menuItems);
        }
        // This is a copy, so the add-reply card is shown but never saved.
        final List<NoteEditorContentCard> shownCards = new ArrayList<>(cards);
        if (model.canAddNewComments()) shownCards.add(new NoteEditorAddNewReplyCard());
        view.showCards(createStyleBoxCard(), shownCards, focusedCard);
    }

    @Nullable
    private NoteEditorStyleBoxCardItem createStyleBoxCard() {
        if (!model.isAnnotationStyleEditingEnabled()) return null;
        if (styleBoxCard == null) {
            styleBoxCard = new NoteEditorStyleBoxCardItem();
            // A disabled picker gets an empty list, not null.
            styleBoxCard.setPickerColors(model.isAnnotationStyleColorPickerEnabled() ? model.getStyleBoxPickerColors() : new ArrayList<>());
            styleBoxCard.setPickerIcons(model.isAnnotationStyleIconPickerEnabled() ? model.getStyleBoxPickerIcons() : new ArrayList<>());
        }
        // The expanded state, icon and color are refreshed on each redraw, even for the reused
        // card.
        styleBoxCard.setExpanded(styleBoxExpanded);
        styleBoxCard.setSelectedIcon(model.getCurrentIconName());
        styleBoxCard.setSelectedColor(model.getNoteAnnotationColor());
        return styleBoxCard;
    }

    @Override
    public boolean onAddNewReplyCardClicked() {
        // The new empty reply joins cards, so it is saved with the others, and it gets the focus.
        final NoteEditorContentCard replyCard = model.createNewEmptyReplyAnnotationCardItem();
        cards.add(replyCard);
        showCards(replyCard);
        return true;
    }

    @Override
    public void onSaveButtonClicked() {
        model.saveAnnotations(new ArrayList<>(cards));
        model.saveCurrentEdits();
    }

    @Override
    public void onCancelButtonClicked() {
        // Edits are thrown away first, then the thread reloads so the cards show the model's state
        // again.
        model.discardCurrentEdits();
        loadCards();
    }

    @Override
    public void onContentCardItemStatusBarClicked(@NonNull NoteEditorContentCard card) {
        card.setReviewStatusBoxExpanded(!card.isReviewStatusBoxExpanded());
        showCards(null);
    }

    @Override
    public void onContextualMenuItemClicked(@NonNull NoteEditorContentCard card, @NonNull NoteEditorContract.AdapterView.ContextualMenuItem item) {
        final NoteEditorView view = this.view;
        if (view == null) return;
        switch (item) {
            case DELETE:
                // Deleting the edited annotation's card removes its replies first and closes the
                // editor if the model reports the deletion; a reply card leaves the list only when
                // its deletion succeeds.
                if (card == model.getEditedAnnotationCardItem()) {
                    model.deleteAnnotationReplies(card);
                    if (model.deleteAnnotation(card)) view.dismiss();
                } else if (model.deleteAnnotation(card)) {
                    cards.remove(card);
                    showCards(null);
                }
                break;
            case SET_STATUS:
                // Only annotation content cards take a status; the picked state is recorded under
                // the current author with the present time.
                if (card instanceof NoteEditorAnnotationContentCard) {
                    view.showReviewStatePicker(state -> {
                        model.appendAnnotationStateChange((NoteEditorAnnotationContentCard) card,
                            new AnnotationStateChange(model.getCurrentAuthorName(), state, new Date()));
                        showCards(null);
                    });
                }
                break;
            case SHARE:
                final String text = card.getContentText();
                if (text != null && !text.isEmpty()) view.shareText(text);
                break;
        }
    }

    @Override
    public void onContentTextUpdated(@NonNull NoteEditorContentCard card, @NonNull String text) {
        // The card decides whether typing updates the annotation in the model or only the card's
        // own text.
        if (card.shouldReceiveContentChanges()) {
            model.updateAnnotationContents(card, text);
        } else {
            card.setContentText(text);
        }
    }

    @Override
    public void onStyleBoxExpandCollapseButtonClicked() {
        styleBoxExpanded = !styleBoxExpanded;
        showCards(null);
    }

    @Override
    public void onStyleBoxIconSelected(@NonNull String iconName) {
        // The icon changes the edited annotation only when its card is an annotation content card,
        // but it is remembered as the last note icon either way; onStyleBoxColorSelected does the
        // same for color.
        final NoteEditorContentCard card = model.getEditedAnnotationCardItem();
        if (card instanceof NoteEditorAnnotationContentCard) {
            model.updateAnnotationIconName((NoteEditorAnnotationContentCard) card, iconName);
        }
        model.setLastNoteIcon(iconName);
        showCards(null);
    }

    @Override
    public void onStyleBoxColorSelected(@ColorInt int color) {
        final NoteEditorContentCard card = model.getEditedAnnotationCardItem();
        if (card instanceof NoteEditorAnnotationContentCard) {
            model.updateAnnotationColor((NoteEditorAnnotationContentCard) card, color);
        }
        model.setLastNoteColor(color);
        if (view != null) view.setColor(color);
        showCards(null);
    }

    @Override
    public void onCapabilitiesChanged(@NonNull NoteEditorContract.Model model) {
        showCards(null);
    }

    @Override
    public void onExternalInvalidation(@NonNull NoteEditorContract.Model model) {
        // A change made outside the editor reloads the whole thread.
        loadCards();
    }

    /** Told which review state the user picked. */
    public interface OnReviewStatePickedListener {
        void onReviewStatePicked(@NonNull AuthorState state);
    }
}
