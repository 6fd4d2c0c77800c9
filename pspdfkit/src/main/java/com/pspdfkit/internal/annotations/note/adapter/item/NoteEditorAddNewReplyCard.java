package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link NoteEditorContentCard} implementation that is used as placeholder to tell user that he
 * can add a new reply. This card doesn't actually contain annotation and can't be modified.
 */
public class NoteEditorAddNewReplyCard implements NoteEditorContentCard {

    /**
     * Returns the same id, 0, for every instance, so two placeholder cards cannot be told apart by
     * id.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Nullable
    @Override
    public String getSubject() {
        return "";
    }

    @NonNull
    @Override
    public String getAuthorName() {
        return "";
    }

    @NonNull
    @Override
    public String getCreationDateText() {
        return "";
    }

    @NonNull
    @Override
    public String getContentText() {
        return "";
    }

    @Override
    public void setContentText(@Nullable final String text) {
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // A new empty set is built on each call, so a caller that adds items to it changes nothing
        // seen by later callers.
        return new HashSet<>();
    }

    @Override
    public void setEnabledContextualMenuItems(@NonNull final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems) {
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return false;
    }

    @Override
    public void setReviewStatusBoxExpanded(final boolean expanded) {
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable final AnnotationReviewSummary annotationReviewSummary) {
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void setColor(final int color) {
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        // NONE is returned because no annotation backs this card, which matches the null from
        // getAnnotation.
        return AnnotationType.NONE;
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return null;
    }

    @Nullable
    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public void setIconName(@Nullable final String iconName) {
    }

    /**
     * This is the only flag in this class that reads true for the placeholder role; the
     * annotation-backed card returns false here.
     */
    @Override
    public boolean isAddNewReplyPlaceholder() {
        return true;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    /**
     * The text area stays enabled so the user can type a reply, even though
     * shouldReceiveContentChanges and shouldBeSaved both return false for this card.
     */
    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return true;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
