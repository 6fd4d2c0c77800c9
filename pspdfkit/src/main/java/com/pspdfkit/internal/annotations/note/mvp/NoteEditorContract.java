package com.pspdfkit.internal.annotations.note.mvp;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * The parts of the note editor: the model of an annotation and its replies, the callbacks of the
 * list of cards, and the state kept across recreation.
 */
public interface NoteEditorContract {

    /** The annotation whose note is edited, its replies, and what the user may do with them. */
    interface Model {
        @NonNull
        String getTitle();

        boolean isAnnotationEditingEnabled();

        boolean canDeleteAnnotation();

        boolean canAddNewComments();

        boolean isAnnotationStyleEditingEnabled();

        boolean allowsShowingCommentThreads();

        boolean isAnnotationContentSharingEnabled();

        boolean isAnnotationStyleColorPickerEnabled();

        boolean isAnnotationStyleIconPickerEnabled();

        boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard card);

        boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard card);

        @NonNull
        String getCurrentAuthorName();

        /** The card of the edited annotation itself. */
        @NonNull
        NoteEditorContentCard getEditedAnnotationCardItem();

        @ColorInt
        int getNoteAnnotationColor();

        /** Whether the editor starts with a card that can be edited right away. */
        boolean hasImmediateCardItem();

        void setLastNoteColor(@ColorInt int color);

        void setLastNoteIcon(@NonNull String icon);

        @Nullable
        String getCurrentIconName();

        /** Stops listening to changes of the annotation. */
        void unsubscribeAnnotation();

        void saveCurrentEdits();

        void discardCurrentEdits();

        void setModelChangeListener(@Nullable ModelChangeListener listener);

        /** The cards of the annotation and its replies, emitted again when they change. */
        Observable<List<NoteEditorContentCard>> getCommentThreadObservable();

        @ColorInt
        List<Integer> getStyleBoxPickerColors();

        List<String> getStyleBoxPickerIcons();

        void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard card, @NonNull AnnotationStateChange stateChange);

        void updateAnnotationContents(@NonNull NoteEditorContentCard card, @Nullable String contents);

        void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard card, @NonNull String iconName);

        void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard card, @ColorInt int color);

        /** A card for a new reply, not yet added to the document. */
        @NonNull
        NoteEditorContentCard createNewEmptyReplyAnnotationCardItem();

        void saveAnnotation(@NonNull NoteEditorContentCard card);

        void saveAnnotations(@NonNull List<NoteEditorContentCard> cards);

        /** @return Whether the annotation of the card was deleted. */
        boolean deleteAnnotation(@NonNull NoteEditorContentCard card);

        void deleteAnnotationReplies(@NonNull NoteEditorContentCard card);
    }

    /** Told when the model changes on its own, not through the editor. */
    interface ModelChangeListener {
        /** What the user may do (edit, delete, reply) changed. */
        void onCapabilitiesChanged(@NonNull Model model);

        /** The shown cards are out of date and must be read again. */
        void onExternalInvalidation(@NonNull Model model);
    }

    /** What the editor shows, kept across recreation. */
    interface State {
    }

    /** The list of cards. */
    interface AdapterView {
        /** The items of a card's menu. */
        enum ContextualMenuItem {
            DELETE(R.id.pspdf__note_editor_option_delete_reply),
            SET_STATUS(R.id.pspdf__note_editor_option_set_reply_status),
            SHARE(R.id.pspdf__note_editor_option_share);

            @IdRes private final int menuItemId;

            ContextualMenuItem(@IdRes int menuItemId) {
                this.menuItemId = menuItemId;
            }

            /** Id of the item in the card's options menu. */
            @IdRes
            public int getMenuItemId() {
                return menuItemId;
            }
        }
    }

    /** Told of what the user does in the list of cards. */
    interface AdapterCallbacks {
        /** @return Whether the new reply card should give up the focus. */
        boolean onAddNewReplyCardClicked();

        void onSaveButtonClicked();

        void onCancelButtonClicked();

        void onContentCardItemStatusBarClicked(@NonNull NoteEditorContentCard card);

        void onContextualMenuItemClicked(@NonNull NoteEditorContentCard card, @NonNull AdapterView.ContextualMenuItem item);

        void onContentTextUpdated(@NonNull NoteEditorContentCard card, @NonNull String text);

        void onStyleBoxExpandCollapseButtonClicked();

        void onStyleBoxIconSelected(@NonNull String iconName);

        void onStyleBoxColorSelected(@ColorInt int color);
    }
}
