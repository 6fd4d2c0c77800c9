/*
 * Wraps one existing InstantComment together with its root annotation as a read-only card for the
 * note editor. The author, text and id are read from the comment on each call, while the creation
 * date is formatted once in the constructor and cached. The colour, type and icon come from the
 * root annotation. Setters for text, colour, icon and review state ignore their input. The flags
 * mark the card as not editable, not receiving content changes and not saved, so the enabled
 * contextual menu items are the only state that can change.
 */
package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.instant.internal.annotations.comments.InstantComment;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.Set;

/**
 * A view model for editor card representing a read-only Instant annotation comment.
 */
public class NoteEditorInstantCommentContentCard implements NoteEditorContentCard {
    @NonNull
    private final InstantComment comment;
    @NonNull
    private final Annotation rootAnnotation;
    @NonNull
    private final String creationDateText;
    /**
     * Initialised empty at declaration and only ever cleared and refilled, so the getter's copy
     * works even when no items are enabled.
     */
    @NonNull
    private final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems = EnumSet.noneOf(NoteEditorContract.AdapterView.ContextualMenuItem.class);

    public NoteEditorInstantCommentContentCard(@NonNull InstantComment comment, @NonNull Annotation rootAnnotation) {
        Preconditions.requireArgumentNotNull(comment, "comment");
        Preconditions.requireArgumentNotNull(rootAnnotation, "rootAnnotation");
        this.comment = comment;
        this.rootAnnotation = rootAnnotation;

        // Formatting here, with a medium date and a short time in the default locale, fixes the
        // text at construction. Later calls to getCreationDateText reuse it instead of
        // reformatting.
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        creationDateText = dateFormat.format(comment.getCreationDate());
    }

    @NonNull
    public InstantComment getComment() {
        return comment;
    }

    @Override
    public long getId() {
        // The id is derived from the hash of the comment id, an int widened to long, so the same
        // comment id always yields the same card id.
        return comment.getCommentId().hashCode();
    }

    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return comment.getAuthorName();
    }

    @NonNull
    @Override
    public String getCreationDateText() {
        return creationDateText;
    }

    @Override
    public void setContentText(@Nullable String contentText) {
        // Unused.
    }

    @Nullable
    @Override
    public String getContentText() {
        // The text is read from the comment on every call, because setContentText does not store
        // anything.
        return comment.getText();
    }

    @Override
    public void setEnabledContextualMenuItems(@NonNull Set<NoteEditorContract.AdapterView.ContextualMenuItem> contextualMenuItems) {
        // A null set is rejected here before the current items are cleared, so a failed call
        // leaves the previous items in place.
        Preconditions.requireArgumentNotNull(contextualMenuItems, "contextualMenuItems");
        enabledContextualMenuItems.clear();
        enabledContextualMenuItems.addAll(contextualMenuItems);
    }

    @NonNull
    @Override
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // copyOf(Collection) is chosen from the static Set type and works on an empty set only
        // because the field holds an EnumSet. It returns a copy that callers may change freely.
        return EnumSet.copyOf(enabledContextualMenuItems);
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean isExpanded) {
        // Unused.
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return false;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary reviewSummary) {
        // Unused.
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setColor(int color) {
        // Unused.
    }

    @Override
    public int getColor() {
        return rootAnnotation.getColor();
    }

    @Override
    public void setIconName(@Nullable String iconName) {
        // Unused.
    }

    @Nullable
    @Override
    public String getIconName() {
        // Only note annotations carry an icon name. For any other root annotation type, this
        // returns null.
        if (rootAnnotation instanceof NoteAnnotation) {
            return ((NoteAnnotation) rootAnnotation).getIconName();
        }
        return null;
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return rootAnnotation.getType();
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return rootAnnotation;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        // The card shows the stored comment text only, so the text area stays disabled, and
        // shouldReceiveContentChanges returns false to match.
        return false;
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
